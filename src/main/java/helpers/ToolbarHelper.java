package helpers;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Title bar and accessibility helpers of the card screen: the hosting activity's action bar, its
 * title, and a view group that a screen reader reads as one item.
 */
public final class ToolbarHelper {
    private ToolbarHelper() {
    }

    /** The action bar of the activity behind the context, or null when it has none. */
    public static ActionBar getToolbar(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof AppCompatActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof AppCompatActivity ? ((AppCompatActivity) context).getSupportActionBar() : null;
    }

    public static void setTitle(ActionBar toolbar, CharSequence title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    /** The group takes the focus of a screen reader, which then reads its texts together. */
    public static void applyAccessibility(View view) {
        view.setFocusable(true);
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }
}
