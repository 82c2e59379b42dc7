package ui;

import android.transition.TransitionManager;
import android.view.View;
import android.widget.TextView;

import activation.SelectControlView;
import app.resources.ids.Ids;

/** Shows or hides the title line of the activation screen's header control. */
public final class SelectControlViewUtil {
    public static void setTitle(SelectControlView view, String title, boolean animate) {
        TextView titleView = view.findViewById(Ids.title);
        if (animate) {
            TransitionManager.beginDelayedTransition(view);
        }
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public static void clearTitle(SelectControlView view, String title, boolean animate) {
        TextView titleView = view.findViewById(Ids.title);
        if (animate) {
            TransitionManager.beginDelayedTransition(view);
        }
        titleView.setText(title);
        titleView.setVisibility(View.GONE);
    }

    private SelectControlViewUtil() {
    }
}
