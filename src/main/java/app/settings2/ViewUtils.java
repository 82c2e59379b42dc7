package app.settings2;

import android.view.View;

/**
 * Shows and hides views of the readers screens; a hidden view takes no space.
 */
public final class ViewUtils {
    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void hide(View view) {
        view.setVisibility(View.GONE);
    }

    private ViewUtils() {
    }
}
