package app.cardreader;

import com.telrirex.vendeya.R;

/**
 * Resource holder (reader images by model and colour): the names the layout specs read, pointing
 * at the generated R.
 */
public final class TextColors {
    public static final int primaryHeight = R.drawable.readers_reader_primary;
    public static final int secondaryHeight = R.drawable.readers_reader_secondary;
    public static final int tertiaryHeight = R.drawable.readers_reader_tertiary;
    public static final int quaternaryHeight = R.drawable.readers_reader_quaternary;
    public static final int quinaryHeight = R.drawable.readers_reader_quinary;
}
