package text;

import com.telrirex.vendeya.R;

/**
 * String resources of the reader's error messages, read through Translator.getString.
 */
public final class ErrorMessages {
    public static final int DEFAULT = R.string.reader_error_default;

    private ErrorMessages() {
    }
}
