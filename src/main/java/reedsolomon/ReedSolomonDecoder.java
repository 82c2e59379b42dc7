/*
 * Corrects errors in a received Reed–Solomon code word in place. decode evaluates the received
 * polynomial at twoS field powers to form syndromes and returns 0 when all are zero. Otherwise
 * runEuclid, applied to x^twoS and the syndrome polynomial, yields an error locator and an error
 * evaluator. findErrorLocators searches the field for the locator's roots, and computeErrorValues
 * applies Forney's formula at each. Each position is then corrected by subtraction, and any
 * inconsistency surfaces as ChecksumException.
 */
package reedsolomon;

import com.google.zxing.ChecksumException;

public final class ReedSolomonDecoder {
    private final FiniteField field;

    public ReedSolomonDecoder() {
        // Every decoder works over the shared FiniteField.DEFAULT.
        FiniteField finiteField = FiniteField.DEFAULT;
        this.field = finiteField;
    }

    private final int[] findErrorLocators(Polynomial errorLocator) throws ChecksumException {
        // A locator of degree d must have exactly d roots. Each nonzero element from 1 to size-1
        // is tried, stopping once d are found, and the inverse of each root is stored as an error
        // location.
        int count = errorLocator.getDegree();
        int[] result = new int[count];
        int r = 0;

        for(int j = 1; j < this.field.getSize() && r < count; ++j) {
            if (errorLocator.evaluateAt(j) == 0) {
                result[r++] = this.field.inverse(j);
            }
        }

        // Finding fewer roots than the degree means the errors cannot be located; for example,
        // degree 2 with only one root throws.
        if (r != count) {
            throw ChecksumException.getChecksumInstance();
        } else {
            return result;
        }
    }

    private final int[] computeErrorValues(Polynomial errorEvaluator, Polynomial errorLocator, int[] errorLocations) {
        int errorLocatorDegree = errorLocator.getDegree();
        // Index errorLocatorDegree - i holds the degree i-1 term, i times coefficient i, so the
        // array runs from the highest degree down.
        int[] formalDerivativeCoefficients = new int[errorLocatorDegree];

        for(int i = 1; i <= errorLocatorDegree; ++i) {
            formalDerivativeCoefficients[errorLocatorDegree - i] = this.field.multiply(i, errorLocator.getCoefficient(i));
        }

        Polynomial formalDerivative = new Polynomial(this.field, formalDerivativeCoefficients);
        int s = errorLocations.length;
        int[] errorValues = new int[s];

        for(int i = 0; i < s; ++i) {
            int xiInverse = this.field.inverse(errorLocations[i]);
            // Subtracting from 0 negates, so each value is -omega(Xi^-1) / sigma'(Xi^-1).
            int numerator = this.field.subtract(0, errorEvaluator.evaluateAt(xiInverse));
            int denominator = this.field.inverse(formalDerivative.evaluateAt(xiInverse));
            errorValues[i] = this.field.multiply(numerator, denominator);
        }

        return errorValues;
    }

    // Extended Euclidean algorithm; returns the error locator and error evaluator, both normalized.
    private final Polynomial[] runEuclid(Polynomial a, Polynomial b, int R) throws ChecksumException {
        // The swap ensures a has the larger degree, so it is divided first.
        if (a.getDegree() < b.getDegree()) {
            Polynomial temp = b;
            b = a;
            a = temp;
        }

        Polynomial rLast = a;
        Polynomial r = b;
        Polynomial tLast = this.field.getZero();
        Polynomial t = this.field.getOne();

        // Each round shifts the remainders and the t-sequence down one step. The loop stops once
        // the latest remainder's degree drops below R/2; with R = 4, that is at degree 1 or less.
        while (true) {
            Polynomial rLastLast = rLast;
            Polynomial tLastLast = tLast;
            rLast = r;
            tLast = t;
            // r takes the older remainder, which is the dividend for this round.
            r = rLastLast;
            if (rLast.getDegree() < R / 2) {
                break;
            }

            // A zero remainder before reaching that degree means the syndromes are inconsistent.
            if (rLast.isZero()) {
                throw ChecksumException.getChecksumInstance();
            }

            Polynomial q = this.field.getZero();
            int denominatorLeadingTerm = rLast.getCoefficient(rLast.getDegree());
            int dltInverse = this.field.inverse(denominatorLeadingTerm);

            // Long division removes r's leading term each pass, adds the matching monomial to q,
            // and leaves r as the remainder.
            while (r.getDegree() >= rLast.getDegree() && !r.isZero()) {
                int degreeDiff = r.getDegree() - rLast.getDegree();
                int scale = this.field.multiply(r.getCoefficient(r.getDegree()), dltInverse);
                q = q.add(this.field.buildMonomial(degreeDiff, scale));
                r = r.subtract(rLast.multiplyByMonomial(degreeDiff, scale));
            }

            // This computes tLastLast - q * tLast.
            t = q.multiply(tLast).subtract(tLastLast).negative();
        }

        // The locator must have a nonzero constant term. Scaling both polynomials by its inverse
        // makes that term 1.
        int sigmaTildeAtZero = tLast.getCoefficient(0);
        if (sigmaTildeAtZero == 0) {
            throw ChecksumException.getChecksumInstance();
        }

        int inverse = this.field.inverse(sigmaTildeAtZero);
        return new Polynomial[]{tLast.multiplyByScalar(inverse), rLast.multiplyByScalar(inverse)};
    }

    public final int decode(int[] received, int twoS, int[] erasures) throws ChecksumException {
        Polynomial receivedPoly = new Polynomial(this.field, received);
        int[] syndromeCoefficients = new int[twoS];
        int j = twoS;
        boolean hasError = false;

        int syndrome;
        int i;
        // For j from twoS down to 1, the value at exp(j) goes to index twoS - j, so the value for
        // exp(twoS) lands at index 0.
        for(i = twoS; j > 0; --j) {
            syndrome = receivedPoly.evaluateAt(this.field.exp(j));
            syndromeCoefficients[i - j] = syndrome;
            if (syndrome != 0) {
                hasError = true;
            }
        }

        // All syndromes zero means no errors are detected; received is left untouched.
        if (!hasError) {
            return 0;
        } else {
            // Built from the erasures but not used further.
            Polynomial knownErrors = this.field.getOne();
            if (erasures != null) {
                i = erasures.length;
                j = 0;

                while(true) {
                    if (j >= i) {
                        break;
                    }

                    syndrome = erasures[j];
                    // Each erasure index p maps to exp(length - 1 - p), counting from the word's
                    // end, and adds a factor (x - b).
                    int b = this.field.exp(received.length - 1 - syndrome);
                    knownErrors = knownErrors.multiply(new Polynomial(this.field, new int[]{this.field.subtract(0, b), 1}));
                    ++j;
                }
            }

            Polynomial syndromePoly = new Polynomial(this.field, syndromeCoefficients);
            Polynomial[] euclidAlgorithm = this.runEuclid(this.field.buildMonomial(twoS, 1), syndromePoly, twoS);
            Polynomial sigma = euclidAlgorithm[0];
            Polynomial omega = euclidAlgorithm[1];
            int[] errorLocations = this.findErrorLocators(sigma);
            int[] errorMagnitudes = this.computeErrorValues(omega, sigma, errorLocations);
            i = errorLocations.length;

            for(j = 0; j < i; ++j) {
                // The log of a location gives its distance from the last index. For example,
                // length 10 and log 3 give position 6; a negative position lies outside the word.
                int position = received.length - 1 - this.field.log(errorLocations[j]);
                if (position < 0) {
                    throw ChecksumException.getChecksumInstance();
                }

                // The caller's array is corrected in place.
                received[position] = this.field.subtract(received[position], errorMagnitudes[j]);
            }

            // The return value is the number of corrected positions.
            return errorLocations.length;
        }
    }
}
