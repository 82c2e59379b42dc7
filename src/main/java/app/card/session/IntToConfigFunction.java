/*
 * Maps native colour-scheme codes to ContrastScheme values: 1 is white on black, 2 black on
 * yellow, 3 black on white and 4 white on blue. Any other code gives null, which mapNotNull
 * callers drop. These codes match the ones prepare sends.
 */
package app.card.session;

import app.cardreader.ContrastScheme;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class IntToConfigFunction extends Lambda implements Function1 {
    public static final IntToConfigFunction INSTANCE = new IntToConfigFunction();

    public IntToConfigFunction() {
        super(1);
    }

    public final ContrastScheme mapConfig(int num) {
        ContrastScheme scheme;
        switch(num) {
            case 1:
                scheme = ContrastScheme.HighContrastWhiteOnBlack;
                break;
            case 2:
                scheme = ContrastScheme.HighContrastBlackOnYellow;
                break;
            case 3:
                scheme = ContrastScheme.HighContrastBlackOnWhite;
                break;
            case 4:
                scheme = ContrastScheme.HighContrastWhiteOnBlue;
                break;
            default:
                scheme = (ContrastScheme)null;
        }

        return scheme;
    }
    @Override
    public Object invoke(Object obj) {
        // Function1 entry; the argument must be a Number, such as a boxed int taken from the
        // native array.
        return this.mapConfig(((Number)obj).intValue());
    }
}
