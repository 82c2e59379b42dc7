/*
 * Walks the user through readying a card reader for pairing by swapping between two scenes, a
 * power-on scene and a pair-mode scene, inside one scene container. onCreate inflates the
 * transitions and onViewCreated looks up the views and builds both scenes; it then observes the
 * activity-scoped PairingViewModel. Each emitted State goes through onStateChanged to
 * showReaderScene or showPowerOnScene, which restyle the shared reader image, start one animated
 * drawable and stop the other, and then switch scenes. Each scene's enter action fills in its
 * instruction views and wires a continue button that dispatches Continue back to the view model.
 * Every view and scene field is null until onViewCreated, and reading one while null throws
 * UninitializedPropertyAccessException.
 */
package app.reader;

import android.animation.Animator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.text.HtmlCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.transition.Scene;
import androidx.transition.Transition;
import androidx.transition.TransitionInflater;
import androidx.transition.TransitionManager;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;
import androidx.vectordrawable.graphics.drawable.AnimatorInflaterCompat;

import app.cardreader.DeviceColor;
import app.layoutspec.LayoutSpec;
import app.layoutspec.SpecFactory;
import app.livedata.LiveDataBridge;
import app.settings.ReadersSettingsViewModel.Action.Continue;
import app.settings.ReadersSettingsViewModel.State;
import app.settings.ReadersSettingsViewModel.State.ShowPairingModeInstructions;
import app.settings.ReadersSettingsViewModel.State.ShowPowerOnInstructions;
import app.settings2.ViewUtils;

import resources.CardSchemeConstants;
import resources.IconIds;
import resources.IntegerIds;
import resources.LayoutIds;
import resources.StringIds;
import resources.TransitionIds;
import resources.ViewIds;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Handles logic to pair reader to device.
 *
 */
public final class ReaderFragment2 extends Fragment implements ReaderHost {

    /**
     * Singleton companion whose only public member is newInstance, used to create the fragment.
     */
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

    @Nullable
    private ImageView readerImage;

    @Nullable
    private ImageView readerImageOverlay;

    @Nullable
    private ImageView readerImageBluetoothIcon;

    @Nullable
    private AnimatedVectorDrawableCompat readerImageDrawable;

    @Nullable
    private AnimatedVectorDrawableCompat powerOnAnimDrawable;

    @Nullable
    private Animator powerOnAnimator;

    @Nullable
    private ImageView powerOnAnimTop;

    @Nullable
    private ImageView powerOnAnimSide;

    @Nullable
    private ViewGroup sceneContainer;

    @Nullable
    private Scene scenePowerOn;

    @Nullable
    private Scene scenePairMode;

    @Nullable
    private Transition powerOnTransition;

    @Nullable
    private Transition pairModeTransition;
    /**
     * Holds the transition names "readerImage-<instructions>" given to readerImage each time a
     * scene is shown, and is exposed through getImageIds. It is a LinkedHashSet, so showing the
     * same instructions twice keeps one entry, and names stay in the order they were first added.
     */
    @NotNull
    private final Set<String> readerImageNames;
    /**
     * Lazily resolved PairingViewModel built in the constructor; the first getViewModel call
     * creates or fetches it and needs the fragment to be attached to an activity.
     */
    @NotNull
    private final Lazy viewModel$delegate;

    @Nullable
    private Toolbar toolbar;
    /**
     * Kept in a field so the same observer instance is registered; it forwards each State to
     * onStateChanged.
     */
    @NotNull
    private final Observer<State> stateObserver = state -> onStateChanged(this, state);

    /**
     * Stops the power-on animator and the reader image drawable, cancelling and detaching
     * listeners or callbacks before stopping so no callback fires afterwards. Each field is
     * null-checked because it is only set in onViewCreated.
     */
    private final void stopReaderImageAnimations() {
        Animator animator = this.powerOnAnimator;
        if (animator != null) {
            animator.cancel();
        }
        Animator animator2 = this.powerOnAnimator;
        if (animator2 != null) {
            animator2.removeAllListeners();
        }
        AnimatedVectorDrawableCompat animatedVectorDrawableCompat = this.readerImageDrawable;
        if (animatedVectorDrawableCompat != null) {
            animatedVectorDrawableCompat.clearAnimationCallbacks();
        }
        AnimatedVectorDrawableCompat animatedVectorDrawableCompat2 = this.readerImageDrawable;
        if (animatedVectorDrawableCompat2 != null) {
            animatedVectorDrawableCompat2.stop();
        }
    }

    /**
     * Clears the power-on drawable's callbacks, then stops it; a null drawable is skipped.
     */
    private final void stopPowerOnAnimation() {
        AnimatedVectorDrawableCompat animatedVectorDrawableCompat = this.powerOnAnimDrawable;
        if (animatedVectorDrawableCompat != null) {
            animatedVectorDrawableCompat.clearAnimationCallbacks();
        }
        AnimatedVectorDrawableCompat animatedVectorDrawableCompat2 = this.powerOnAnimDrawable;
        if (animatedVectorDrawableCompat2 != null) {
            animatedVectorDrawableCompat2.stop();
        }
    }

    private final PairingViewModel getViewModel() {
        return (PairingViewModel) this.viewModel$delegate.getValue();
    }

    /**
     * ShowPowerOnInstructions goes to showReaderScene and ShowPairingModeInstructions to
     * showPowerOnScene; any other State is ignored and leaves the screen as it is.
     */
    private static final void onStateChanged(ReaderFragment2 fragment, State state) {
        if (state instanceof ShowPowerOnInstructions) {
            fragment.showReaderScene((ShowPowerOnInstructions) state);
        } else if (state instanceof ShowPairingModeInstructions) {
            fragment.showPowerOnScene((ShowPairingModeInstructions) state);
        }
    }

    /**
     * Puts the reader animation on the overlay and the bluetooth icon on its view, starts the
     * animation, then fades both views in from whatever alpha they have.
     */
    private final void showReaderImage(long duration) {
        ImageView imageView4 = this.readerImageOverlay;
        View imageView5 = null;
        if (imageView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("readerImageOverlay");
            imageView4 = null;
        }
        imageView4.setImageDrawable(this.readerImageDrawable);
        ImageView imageView6 = readerImageBluetoothIcon;
        if (imageView6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("readerImageBluetoothIcon");
            imageView6 = null;
        }
        imageView6.setImageResource(CardSchemeConstants.bluetoothIcon);
        AnimatedVectorDrawableCompat animatedVectorDrawableCompat = this.readerImageDrawable;
        if (animatedVectorDrawableCompat != null) {
            // A drawable that is already running is set to null so it is not restarted from its
            // first frame when the same state arrives again.
            if (animatedVectorDrawableCompat.isRunning()) {
                animatedVectorDrawableCompat = null;
            }
            if (animatedVectorDrawableCompat != null) {
                animatedVectorDrawableCompat.start();
            }
        }
        View imageView7 = readerImageBluetoothIcon;
        if (imageView7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("readerImageBluetoothIcon");
            imageView7 = null;
        }
        // The fade waits duration and then lasts duration, so with a 300 ms resource value the
        // icon starts fading at 300 ms and is fully shown at 600 ms.
        imageView7.animate().alpha(1.0f).setStartDelay(duration).setDuration(duration);
        View imageView8 = this.readerImageOverlay;
        if (imageView8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("readerImageOverlay");
        } else {
            imageView5 = imageView8;
        }
        imageView5.animate().alpha(1.0f).setStartDelay(duration).setDuration(duration);
    }

    /**
     * Power-on counterpart of showReaderImage: attaches the power-on drawable to powerOnAnimTop,
     * starts it unless it is already running, and fades that view in after a delay of duration
     * over duration. powerOnAnimSide is not faded in here.
     */
    private final void showPowerOnAnimation(long duration) {
        ImageView imageView = this.powerOnAnimTop;
        View imageView2 = null;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("powerOnAnimTop");
            imageView = null;
        }
        imageView.setImageDrawable(this.powerOnAnimDrawable);
        AnimatedVectorDrawableCompat drawable = this.powerOnAnimDrawable;
        if (drawable != null) {
            if (drawable.isRunning()) {
                drawable = null;
            }
            if (drawable != null) {
                drawable.start();
            }
        }
        View imageView3 = this.powerOnAnimTop;
        if (imageView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("powerOnAnimTop");
        } else {
            imageView2 = imageView3;
        }
        imageView2.animate().alpha(1.0f).setStartDelay(duration).setDuration(duration);
    }

    /**
     * Switches to the pairing mode scene.
     */
    private final void showPowerOnScene(ShowPairingModeInstructions state) {
        // The name is "readerImage-" followed by the instructions value, e.g.
        // "readerImage-MirivoV1", so it differs for each instructions value.
        String imageTransition = Intrinsics.stringPlus("readerImage-", state.getInstructions());
        // Records the name so getImageIds reports it; a name already in the set is not added
        // again.
        getImageIds().add(imageTransition);
        Transition transition = null;
        Scene lastScene = null;

        ImageView imageView = this.readerImage;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("readerImage");
            imageView = null;
        }
        // The shared element is matched by this name, so readerImage must carry it before any
        // enter transition runs.
        ViewCompat.setTransitionName(imageView, imageTransition);
        // The integer resource is widened to long, and the same value is used both as delay and as
        // length of the fades.
        long duration = getResources().getInteger(IntegerIds.animationDuration);

        // The spec depends only on the instructions value, since the color is always
        // DeviceColor.Unknown here; it supplies the title string and the reader image resource.
        LayoutSpec layout = SpecFactory.selectSpec(state.getInstructions(), DeviceColor.Unknown);
        // Only MirivoV1 is handled. Any other value throws AssertionError after the transition
        // name has already been added to the set.
        switch (state.getInstructions()) {
            case MirivoV1: {
                // Starts the reader image animation and then stops the power-on drawable, so only
                // this scene's animation runs.
                showReaderImage(duration);
                stopPowerOnAnimation();

                View view = this.powerOnAnimTop;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("powerOnAnimTop");
                    view = null;
                }
                // The power-on views are hidden at once by setting alpha to 0 with no animation,
                // in contrast with the delayed fade-in of the reader views.
                view.setAlpha(0.0f);
                View view2 = this.powerOnAnimSide;
                if (view2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("powerOnAnimSide");
                    view2 = null;
                }
                view2.setAlpha(0.0f);
                Toolbar toolbar = this.toolbar;
                if (toolbar == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("toolbar");
                    toolbar = null;
                }
                // getWidth() supplies the string resource used for both the toolbar title and the
                // image content description, and getHeight() supplies the image resource.
                toolbar.setTitle(layout.getWidth());
                ImageView imageView3 = this.readerImage;
                if (imageView3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("readerImage");
                    imageView3 = null;
                }
                imageView3.setImageResource(layout.getHeight());
                View view3 = this.readerImage;
                if (view3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("readerImage");
                    view3 = null;
                }
                view3.setContentDescription(getString(layout.getWidth()));
                View view4 = this.readerImage;
                if (view4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("readerImage");
                    view4 = null;
                }
                // Posting defers the call until the view has handled its pending work, so the
                // postponed enter transition starts only after the new image is set; the
                // one-second limit set in onViewCreated applies if this never runs.
                view4.post(() -> onPowerOnSceneImageReady(this));

                Scene scene = this.scenePairMode;
                if (scene == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("scenePairMode");
                    scene = null;
                }
                // The enter action is replaced on every call so it captures the latest state; it
                // runs each time scenePairMode is entered.
                scene.setEnterAction(() -> onPowerOnSceneEntered(this, state));
                ViewGroup viewGroup2 = this.sceneContainer;
                if (viewGroup2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sceneContainer");
                    viewGroup2 = null;
                }

                // The scene currently in the container decides how to switch: animated from the
                // other scene, unanimated if already here, or with the default transition
                // otherwise.
                Scene currentScene = Scene.getCurrentScene(viewGroup2);
                Scene scene2 = this.scenePowerOn;
                if (scene2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("scenePowerOn");
                    scene2 = null;
                }
                // Coming from the power-on scene, the switch uses pairModeTransition inflated in
                // onCreate.
                if (Intrinsics.areEqual(currentScene, scene2)) {
                    Scene scene3 = this.scenePairMode;
                    if (scene3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("scenePairMode");
                        scene3 = null;
                    }
                    Transition transition2 = this.pairModeTransition;
                    if (transition2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("pairModeTransition");
                    } else {
                        transition = transition2;
                    }
                    TransitionManager.go(scene3, transition);
                    return;
                }
                Scene scene4 = this.scenePairMode;
                if (scene4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("scenePairMode");
                    scene4 = null;
                }
                // Already on the pair-mode scene, passing a null transition re-enters it without
                // animation, which still reruns the enter action with the new state.
                if (Intrinsics.areEqual(currentScene, scene4)) {
                    Scene scene5 = this.scenePairMode;
                    if (scene5 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("scenePairMode");
                        scene5 = null;
                    }
                    TransitionManager.go(scene5, (Transition) null);
                    return;
                }
                // No known scene is showing, as on the first state, so the default transition is
                // used.
                Scene scene6 = this.scenePairMode;
                if (scene6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("scenePairMode");
                } else {
                    lastScene = scene6;
                }
                TransitionManager.go(lastScene);
                return;
            }
            default:
                // Reached for any instructions value other than MirivoV1, after the transition
                // name has been set on readerImage.
                throw new AssertionError(Intrinsics.stringPlus("Not supported model ", state.getInstructions()));
        }
    }

    private static final void onPowerOnSceneImageReady(ReaderFragment2 fragment) {
        fragment.startPostponedEnterTransition();
    }

    /**
     * Enter action of the pair-mode scene. Both scenes were built on sceneContainer, so
     * getSceneRoot() on either returns that container, and each lookup here finds views of the
     * layout just entered.
     */
    private static final void onPowerOnSceneEntered(ReaderFragment2 fragment, ShowPairingModeInstructions state) {
        Scene scene = fragment.scenePowerOn;
        Scene scene2 = null;
        if (scene == null) {
            Intrinsics.throwUninitializedPropertyAccessException("scenePowerOn");
            scene = null;
        }
        View sceneRoot = scene.getSceneRoot();
        // The instruction text is set from the power-on message string rendered as HTML.
        TextView instruction = sceneRoot.findViewById(ViewIds.instructionText);
        switch (state.getInstructions()) {
            case MirivoV1: {
                instruction.setText(HtmlCompat.fromHtml(fragment.getString(StringIds.powerOnMessage), 63));
                Scene scene3 = fragment.scenePowerOn;
                if (scene3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("scenePowerOn");
                    scene3 = null;
                }
                View sceneRoot2 = scene3.getSceneRoot();
                ViewUtils.show(sceneRoot2.findViewById(ViewIds.instructionDetails));
                // Wires the continue button of the entered layout; the listener is set again on
                // each entry, replacing the previous one.
                Scene scene4 = fragment.scenePairMode;
                if (scene4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("scenePairMode");
                } else {
                    scene2 = scene4;
                }
                ((Button) scene2.getSceneRoot().findViewById(ViewIds.continueButton)).setOnClickListener(view -> onPowerOnSceneContinueClicked(fragment, view));
                return;
            }
            default:
                throw new AssertionError(Intrinsics.stringPlus("Not supported model ", state.getInstructions()));
        }
    }

    /**
     * Continue handler for the pair-mode scene; the view model decides the next State.
     */
    private static final void onPowerOnSceneContinueClicked(ReaderFragment2 fragment, View view) {
        fragment.getViewModel().dispatch(Continue.INSTANCE);
    }

    /**
     * Mirror of showPowerOnScene for the power-on scene: same naming, spec and image setup, but it
     * starts the power-on animation, stops the reader animations and switches to scenePowerOn.
     */
    private final void showReaderScene(ShowPowerOnInstructions state) {
        String imageTransition = Intrinsics.stringPlus("readerImage-", state.getInstructions());
        getImageIds().add(imageTransition);
        Transition transition = null;
        Scene lastScene = null;

        ImageView imageView = this.readerImage;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("readerImage");
            imageView = null;
        }
        ViewCompat.setTransitionName(imageView, imageTransition);
        long duration = getResources().getInteger(IntegerIds.animationDuration);

        LayoutSpec layout = SpecFactory.selectSpec(state.getInstructions(), DeviceColor.Unknown);
        switch (state.getInstructions()) {
            case MirivoV1: {
                // The power-on animation is started first and the reader animations are stopped
                // after, which also cancels powerOnAnimator and removes its listeners.
                showPowerOnAnimation(duration);

                stopReaderImageAnimations();

                View view = this.readerImageOverlay;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("readerImageOverlay");
                    view = null;
                }
                // Overlay and bluetooth icon are hidden at once so they can fade in again the next
                // time showReaderImage runs.
                view.setAlpha(0.0f);
                View view2 = readerImageBluetoothIcon;
                if (view2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("readerImageBluetoothIcon");
                    view2 = null;
                }
                view2.setAlpha(0.0f);

                Toolbar toolbar = this.toolbar;
                if (toolbar == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("toolbar");
                    toolbar = null;
                }
                toolbar.setTitle(layout.getWidth());
                ImageView imageView2 = this.readerImage;
                if (imageView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("readerImage");
                    imageView2 = null;
                }
                imageView2.setImageResource(layout.getHeight());
                View view3 = this.readerImage;
                if (view3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("readerImage");
                    view3 = null;
                }
                view3.setContentDescription(getString(layout.getWidth()));
                View view4 = this.readerImage;
                if (view4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("readerImage");
                    view4 = null;
                }
                // Releases the postponed enter transition once readerImage has its new image, as
                // in the pair-mode path.
                view4.post(() -> onReaderSceneImageReady(this));

                Scene scene = this.scenePowerOn;
                if (scene == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("scenePowerOn");
                    scene = null;
                }
                // Replaced on each call; runs onReaderSceneEntered every time scenePowerOn is
                // entered.
                scene.setEnterAction(() -> onReaderSceneEntered(this));
                ViewGroup viewGroup3 = this.sceneContainer;
                if (viewGroup3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sceneContainer");
                    viewGroup3 = null;
                }
                Scene currentScene = Scene.getCurrentScene(viewGroup3);
                Scene scene2 = this.scenePairMode;
                if (scene2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("scenePairMode");
                    scene2 = null;
                }

                // Coming from the pair-mode scene, the switch uses powerOnTransition.
                if (Intrinsics.areEqual(currentScene, scene2)) {

                    Scene scene4 = this.scenePowerOn;
                    if (scene4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("scenePowerOn");
                        scene4 = null;
                    }
                    Transition transition2 = this.powerOnTransition;
                    if (transition2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("powerOnTransition");
                    } else {
                        transition = transition2;
                    }
                    TransitionManager.go(scene4, transition);
                    return;
                }
                Scene scene5 = this.scenePowerOn;
                if (scene5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("scenePowerOn");
                    scene5 = null;
                }
                // Already on the power-on scene: switch again with no animation, which reruns the
                // enter action.
                if (Intrinsics.areEqual(currentScene, scene5)) {
                    Scene scene6 = this.scenePowerOn;
                    if (scene6 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("scenePowerOn");
                        scene6 = null;
                    }
                    TransitionManager.go(scene6, (Transition) null);
                    return;
                }
                // First switch, or an unknown current scene, uses the default transition.
                Scene scene7 = this.scenePowerOn;
                if (scene7 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("scenePowerOn");
                } else {
                    lastScene = scene7;
                }
                TransitionManager.go(lastScene);
                return;
            }
            default:
                throw new AssertionError(Intrinsics.stringPlus("Not supported model ", state.getInstructions()));
        }
    }

    /**
     * Starts the enter transition that onViewCreated postponed; called from the posted runnable.
     */
    private static final void onReaderSceneImageReady(ReaderFragment2 fragment) {
        fragment.startPostponedEnterTransition();
    }

    /**
     * Enter action of the power-on scene: hides the instruction text and wires the continue button
     * of the layout now in the shared container.
     */
    private static final void onReaderSceneEntered(ReaderFragment2 fragment) {
        TextView instruction;
        Scene button = null;
        Scene scene = fragment.scenePowerOn;
        if (scene == null) {
            Intrinsics.throwUninitializedPropertyAccessException("scenePowerOn");
            scene = null;
        }
        View sceneRoot = scene.getSceneRoot();
        instruction = sceneRoot.findViewById(ViewIds.instructionText);
        // The view is made invisible first, then passed to ViewUtils.hide.
        instruction.setVisibility(View.INVISIBLE);
        ViewUtils.hide(instruction);
        Scene scene3 = fragment.scenePowerOn;
        if (scene3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("scenePowerOn");
        } else {
            button = scene3;
        }
        ((Button) button.getSceneRoot().findViewById(ViewIds.continueButton)).setOnClickListener(view -> onReaderSceneContinueClicked(fragment, view));
    }

    /**
     * Continue handler for the power-on scene; like the other continue handlers it only dispatches
     * Continue.
     */
    private static final void onReaderSceneContinueClicked(ReaderFragment2 fragment, View view) {
        fragment.getViewModel().dispatch(Continue.INSTANCE);
    }

    /**
     * Toolbar navigation goes back through the activity; nothing happens when the fragment has no
     * activity.
     */
    private static final void onNavigationClicked(ReaderFragment2 fragment, View view) {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * Listener for the continue button inflated for the power-on layout in onViewCreated.
     */
    private static final void onPowerOnContinueClicked(ReaderFragment2 fragment, View view) {
        fragment.getViewModel().dispatch(Continue.INSTANCE);
    }

    /**
     * Listener for the continue button inflated for the pair-mode layout in onViewCreated.
     */
    private static final void onPairModeContinueClicked(ReaderFragment2 fragment, View view) {
        fragment.getViewModel().dispatch(Continue.INSTANCE);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(LayoutIds.readerFragment, container, false);
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        // Stops both drawables and the animator when the view goes away, so their callbacks do not
        // outlive it.
        super.onDestroyView();
        stopReaderImageAnimations();
        stopPowerOnAnimation();
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Delays the shared-element enter transition until startPostponedEnterTransition is called
        // after an image update, or for at most one second.
        postponeEnterTransition(1L, TimeUnit.SECONDS);
        this.readerImage = view.findViewById(ViewIds.readerImage);
        this.readerImageOverlay = view.findViewById(ViewIds.readerImageOverlay);
        readerImageBluetoothIcon = view.findViewById(ViewIds.readerImageBluetoothIcon);
        this.toolbar = view.findViewById(ViewIds.toolbar);
        Toolbar toolbar = this.toolbar;
        if (toolbar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toolbar");
            toolbar = null;
        }
        // The navigation icon acts as back.
        toolbar.setNavigationOnClickListener(clicked -> onNavigationClicked(this, clicked));
        this.powerOnAnimTop = view.findViewById(ViewIds.powerOnAnimTop);
        this.powerOnAnimSide = view.findViewById(ViewIds.powerOnAnimSide);
        this.sceneContainer = view.findViewById(ViewIds.sceneContainer);
        // Each scene layout is inflated with attachToRoot false, and its continue button is given
        // a listener that dispatches Continue.
        ViewGroup container = this.sceneContainer;
        if (container == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sceneContainer");
            container = null;
        }
        ((Button) getLayoutInflater().inflate(LayoutIds.powerOnScene, container, false).findViewById(ViewIds.continueButton)).setOnClickListener(clicked -> onPowerOnContinueClicked(this, clicked));
        ViewGroup container2 = this.sceneContainer;
        if (container2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sceneContainer");
            container2 = null;
        }
        ((Button) getLayoutInflater().inflate(LayoutIds.pairModeScene, container2, false).findViewById(ViewIds.continueButton)).setOnClickListener(clicked -> onPairModeContinueClicked(this, clicked));
        ViewGroup sceneRoot = this.sceneContainer;
        if (sceneRoot == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sceneContainer");
            sceneRoot = null;
        }
        // Both scenes share sceneContainer as their root, which is why getSceneRoot() returns the
        // same container for either scene.
        this.scenePowerOn = Scene.getSceneForLayout(sceneRoot, LayoutIds.powerOnScene, requireContext());
        ViewGroup sceneRoot2 = this.sceneContainer;
        if (sceneRoot2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sceneContainer");
            sceneRoot2 = null;
        }
        this.scenePairMode = Scene.getSceneForLayout(sceneRoot2, LayoutIds.pairModeScene, requireContext());
        // The animator and both drawables are created once per view; the stop methods cancel or
        // stop them.
        Animator animator = AnimatorInflaterCompat.loadAnimator(requireContext(), IconIds.powerOnAnimator);
        this.powerOnAnimator = animator;
        this.readerImageDrawable = AnimatedVectorDrawableCompat.create(requireContext(), CardSchemeConstants.readerImageAnimation);
        this.powerOnAnimDrawable = AnimatedVectorDrawableCompat.create(requireContext(), CardSchemeConstants.powerOnAnimation);
        View imageView = this.powerOnAnimTop;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("powerOnAnimTop");
            imageView = null;
        }
        // All four animated views start transparent; the show methods fade in only the views for
        // the current scene.
        imageView.setAlpha(0.0f);
        View imageView2 = this.powerOnAnimSide;
        if (imageView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("powerOnAnimSide");
            imageView2 = null;
        }
        imageView2.setAlpha(0.0f);
        View imageView3 = this.readerImageOverlay;
        if (imageView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("readerImageOverlay");
            imageView3 = null;
        }
        imageView3.setAlpha(0.0f);
        View imageView4 = readerImageBluetoothIcon;
        if (imageView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("readerImageBluetoothIcon");
            imageView4 = null;
        }
        imageView4.setAlpha(0.0f);
        // Observing with the view lifecycle owner ends delivery when the view is destroyed, so no
        // State arrives while the view fields are stale. This is also where the view model is
        // first resolved.
        LiveDataBridge.toLiveData(getViewModel().getState()).observe(getViewLifecycleOwner(), this.stateObserver);
    }

    @Override
    public void navigateForward(Class<? extends Fragment> fragment) {
        ReaderHost.Defaults.defaultNavigateForward(this, fragment);
    }

    @Override
    public Set<String> getImageIds() {
        // Returns the live set itself, so callers see names added later.
        return this.readerImageNames;
    }

    @Override
    public void hideConfirmation(Class<? extends Fragment> fragment) {
        ReaderHost.Defaults.defaultHideConfirmation(this, fragment);
    }

    /**
     * Set up the transitions.
     */
    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared-element enter transition and the two scene transitions come from one
        // inflater. powerOnTransition is used when going from pair mode to power-on, and
        // pairModeTransition for the reverse.
        TransitionInflater from = TransitionInflater.from(requireContext());
        int i = TransitionIds.sharedElementEnter;
        setSharedElementEnterTransition(from.inflateTransition(i));
        this.powerOnTransition = from.inflateTransition(TransitionIds.powerOnTransition);
        this.pairModeTransition = from.inflateTransition(TransitionIds.pairModeTransition);
    }

    public ReaderFragment2() {
        // Insertion-ordered so the image names keep the order the scenes were shown in.
        this.readerImageNames = new LinkedHashSet<>();
        // The view model is scoped to the hosting activity.
        Function0<ViewModelStoreOwner> ownerProducer = () -> requireActivity();
        this.viewModel$delegate = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(PairingViewModel.class), new ViewModelStoreSupplier(ownerProducer), this::getDefaultViewModelCreationExtras, null);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Returns a new fragment with no arguments; all state comes from the shared view model.
         */
        public final Fragment newInstance() {
            return new ReaderFragment2();
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
