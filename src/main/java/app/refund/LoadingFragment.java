/*
 * Shows a spinning circular progress indicator in the layout's image view. The drawable is built
 * and started when the view is created and stopped when the view is destroyed, so its animation
 * does not run on after the view is gone.
 */
package app.refund;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.resources.ids.Colors;
import app.resources.ids.Dimens;
import app.resources.ids.Ids;
import app.resources.ids.Layouts;

public final class LoadingFragment extends Fragment {

    /**
     * Null until the first view is created.
     */
    private androidx.swiperefreshlayout.widget.CircularProgressDrawable progressDrawable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(Layouts.loadingFragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.progressDrawable != null) {
            this.progressDrawable.stop();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ImageView imageView = view.findViewById(Ids.loadingImage);
        androidx.swiperefreshlayout.widget.CircularProgressDrawable drawable = new androidx.swiperefreshlayout.widget.CircularProgressDrawable(this.requireContext());
        // getDimension converts the dimension resource into pixels, and that value is used as the
        // stroke width.
        drawable.setStrokeWidth(this.getResources().getDimension(Dimens.loadingIndicatorSize));
        drawable.setColorSchemeColors(androidx.core.content.res.ResourcesCompat.getColor(getResources(), Colors.loadingIndicatorColor, null));
        this.progressDrawable = drawable;
        drawable.start();
        imageView.setImageDrawable(this.progressDrawable);
    }
}
