package app.settings2;

import android.view.View;

/**
 * Shows and hides views of the readers and QR payment screens; a hidden view takes no space.
 */
public final class ViewUtils {
    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void hide(View view) {
        view.setVisibility(View.GONE);
    }

    /** Shows a view by fading it in from transparent. */
    public static void fadeIn(View view) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(300L).start();
    }

    private ViewUtils() {
    }
}
