/*
 * Rejects any edit to a text field whose resulting text would not parse as an integer between the
 * two bounds, inclusive, whichever of the two is larger.
 */
package app.common;

import android.text.InputFilter;
import android.text.Spanned;

/** Input filter that only accepts numbers within a range */
public class NumberRangeFilter implements InputFilter {
    private int min;
    private int max;

    public NumberRangeFilter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    private boolean inRange(int a, int b, int c) {
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Rebuilds the text as it would look after the edit; e.g. with range 1 to 12, text "1"
            // plus a typed "5" gives 15, so "" is returned and the keystroke is dropped, while
            // null keeps the edit.
            int input = Integer.parseInt(dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
            if (inRange(min, max, input))
                return null;
        } catch (NumberFormatException nfe) {
        }

        return "";
    }
}
