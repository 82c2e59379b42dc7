package resources;

import com.telrirex.vendeya.R;

/**
 * Resource holder (images): the names the readers screens read, pointing at the generated R.
 */
public final class DrawableIds {
    public static final int mirivo_v2_code_animation = R.drawable.readers_mirivo_v2_code_animation;
    public static final int readerConfirmIcon = R.drawable.readers_readerconfirmicon;
    public static final int readerOverlayBlack = R.drawable.readers_readeroverlayblack;
    public static final int readerOverlayDefault = R.drawable.readers_readeroverlaydefault;
    public static final int readerOverlayOcean = R.drawable.readers_readeroverlayocean;
}
