package util;

import android.content.res.TypedArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

/**
 * View helpers shared by the UI components: visibility, the item background, and switching the
 * copy/paste menu of a text field off and on.
 */
public final class CopyPasteHelper {

    private CopyPasteHelper() {
    }

    /** VISIBLE when true, GONE when false. */
    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Gives an interactive item the theme's selectable item background. */
    public static void applyItemStyle(View view) {
        TypedArray array = view.getContext().obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        try {
            view.setBackground(array.getDrawable(0));
        } finally {
            array.recycle();
        }
    }

    /** No selection, no long press and no copy/cut/paste action mode. */
    public static void disableCopyPaste(EditText editText) {
        editText.setLongClickable(false);
        editText.setTextIsSelectable(false);
        editText.setCustomSelectionActionModeCallback(NO_ACTION_MODE);
        editText.setCustomInsertionActionModeCallback(NO_ACTION_MODE);
    }

    public static void enableCopyPaste(EditText editText) {
        editText.setLongClickable(true);
        editText.setCustomSelectionActionModeCallback(null);
        editText.setCustomInsertionActionModeCallback(null);
    }

    /** A control that is not text: a long press starts no copy menu. */
    public static void install(View view) {
        view.setLongClickable(false);
    }

    private static final ActionMode.Callback NO_ACTION_MODE = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    };
}
