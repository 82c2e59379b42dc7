/*
 * Holds flags that outlive a fragment's view because the model lives in a ViewModelStore.
 * BaseInfoFragment reads and sets animationStarted so that the title fade runs once. firstLaunch
 * and subtitleShown are only stored and returned here.
 */
package app.checkout2;

import androidx.lifecycle.ViewModel;

public final class InfoViewModel extends ViewModel {

    private boolean firstLaunch;
    private boolean subtitleShown;
    private boolean animationStarted;

    public final boolean getAnimationStarted() {
        return this.animationStarted;
    }

    public final boolean getFirstLaunch() {
        return this.firstLaunch;
    }

    public final boolean getSubtitleShown() {
        return this.subtitleShown;
    }

    public final void setAnimationStarted(boolean animationStarted) {
        this.animationStarted = animationStarted;
    }

    public final void setFirstLaunch(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
    }

    public final void setSubtitleShown(boolean subtitleShown) {
        this.subtitleShown = subtitleShown;
    }
}
