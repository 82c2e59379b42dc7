package printer.link;

import com.telrirex.vendeya.R;

/**
 * String resources of the prompts a reader session shows on the reader's display.
 */
public final class ReaderTexts {
    public static final int DEFAULT_PROMPT = R.string.reader_prompt_default;
    public static final int ENABLED_PROMPT = R.string.reader_prompt_enabled;

    private ReaderTexts() {
    }
}
