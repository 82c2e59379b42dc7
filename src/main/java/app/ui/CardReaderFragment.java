/*
 * Drives the card-presentation screen of a payment flow. The flow pushes one of three states into
 * showCardReadStatus, showCardPresentedState or showPaymentAppsListState. Each of these binds the
 * amount, installments label, present-card prompt and reader image, then picks an animation.
 * Animation work shares the front, background and pulse drawables held in fields:
 * applyFrontAnimation and applyColorThemeLayout loop the reader artwork, startBackgroundAnimation
 * swaps it for a spinning ring, and clearAnimations stops it all. Because onCreate postpones the
 * enter transition, states arriving before that transition ends store their animation in
 * pendingCallback, and it runs when the transition finishes. A RecyclerView adapter lists payment
 * apps and reports the chosen row back to the flow.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.widget.TextViewCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import androidx.transition.TransitionListenerAdapter;
import androidx.transition.TransitionSet;

import com.zalsavel.ui.components.totalamount.OttoTotalAmountComponent;

import app.cardreader.Translator;

import app.layoutspec.SpecFactory;

import app.payment.flow.PaymentFlowEvents;

import kotlin.NoWhenBranchMatchedException;

import kotlin.collections.CollectionsKt;

import helpers.ToolbarHelper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.payment.CardPrompt;
import app.payment.ChargingStatus;
import app.payment.PaymentTransaction;
import app.payment.ReaderInfo;

import resources.CardSchemeConstants;
import resources.ColorIds;
import resources.IntegerIds;
import resources.LayoutIds;
import resources.StringIds;
import resources.StyleIds;
import resources.TextIds;
import resources.ViewIds;

import kotlin.jvm.internal.Intrinsics;

import app.login.SdkContext;

import logging.Logger;

import app.ui.util.CurrencyFormatter;
import app.ui.util.RestartingAnimationCallback;

public final class CardReaderFragment extends BasePaymentFragment {
  /**
   * Companion is a Creator whose invoke builds a new fragment, so callers can pass it wherever a
   * no-argument factory function is expected.
   */
  public static final Creator Companion = new Creator(null);

  /**
   * Every view field below stays null until onViewCreated looks it up. Each use goes through a
   * null check that throws UninitializedPropertyAccessException naming the field, so a show method
   * called before the view exists fails with that named error rather than a plain
   * NullPointerException.
   */
  private View appListDialog;
  private View accessibilityGroup;
  private ImageView frontAnimationView;
  private ImageView backgroundAnimationView;
  private AppListAdapter appListAdapter;
  private View appListOverlay;
  private TextView installmentsOptionView;
  private TextView cardPresentType;
  private ConstraintLayout paymentRoot;
  private ImageView readerImage;
  private ImageView readerPreviousBackground;
  private ImageView readerBackground;
  private OttoTotalAmountComponent viewAmount;
  private View groupedContactlessProviders;
  private ImageView batteryIcon;
  private View readerDeprecationBanner;
  private View footer;
  /**
   * Ring drawable built fresh by each startBackgroundAnimation call. clearAnimations and all three
   * show methods stop it, so a previous pulse does not keep spinning under a new state.
   */
  private androidx.swiperefreshlayout.widget.CircularProgressDrawable pulseAnimation;
  /**
   * Animation work deferred while the enter transition is postponed. The enter transition's end
   * listener invokes it, and clearAnimations sets it to null, so a view teardown that runs
   * clearAnimations also cancels it.
   */
  private kotlin.jvm.functions.Function0<kotlin.Unit> pendingCallback;
  /**
   * True from onCreate until the enter transition ends. While it is true, the card-read and
   * card-presented methods store their animation in pendingCallback and call
   * startPostponedEnterTransition instead of animating directly.
   */
  private boolean readyToAnimate;
  /**
   * Looping drawables shown in backgroundAnimationView and frontAnimationView. They are kept in
   * fields so clearAnimations and the layout switches can remove their callbacks and stop them.
   */
  private androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat backgroundAnimationDrawable;
  private androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat frontAnimationDrawable;

  /**
   * Shows the label from formatAmountLabel when it returns text, with VISIBLE (0). When it returns
   * null, the view is set GONE (8) so it takes no space instead of leaving an empty line.
   */
  private final void bindInstallments(PaymentTransaction transaction) {
    TextView textView;

    String installmentsOption = formatAmountLabel(transaction);
    TextView view;
    int n;
    if (installmentsOption != null) {
      view = installmentsOptionView;
      if (view == null) {
        Intrinsics.throwUninitializedPropertyAccessException("installmentsOptionView");
      }
      view.setText(installmentsOption);
      textView = installmentsOptionView;
      if (textView == null) {
        Intrinsics.throwUninitializedPropertyAccessException("installmentsOptionView");
      }
      textView.setVisibility(0);
    } else {
      view = installmentsOptionView;
      if (view == null) {
        Intrinsics.throwUninitializedPropertyAccessException("installmentsOptionView");
      }
      n = 8;
      view.setVisibility(n);
    }
  }

  /**
   * Chooses the prompt text by checking the card prompt before the reader's capabilities, so
   * ScaChallenge and PresentChip override whatever the reader supports. Example: a reader with
   * contactless true and magstripe false under an ordinary prompt gets presentCardContactless,
   * while the same reader under PresentChip gets presentCardDefault.
   */
  private final void bindPresentType(ReaderInfo reader, PaymentTransaction transaction) {
    int resId;

    boolean isContactless = reader.getCapabilities().getContactless();
    // The magstripe capability is what this method holds as isSmartCard. Only its combination with
    // contactless reaches the contactless-and-chip text; magstripe alone falls to the default
    // text.
    boolean isSmartCard = reader.getCapabilities().getMagstripe();

    if (transaction.getCardPrompt() == CardPrompt.ScaChallenge) {
      resId = TextIds.presentCardScaChallenge;
    } else if (transaction.getCardPrompt() == CardPrompt.PresentChip) {
      resId = TextIds.presentCardDefault;
    } else if (isContactless && isSmartCard) {
      resId = TextIds.presentCardContactlessAndChip;
    } else if (isContactless && !isSmartCard) {
      resId = TextIds.presentCardContactless;
    } else {
      resId = TextIds.presentCardDefault;
    }

    TextView textView = cardPresentType;
    if (textView == null) {
      Intrinsics.throwUninitializedPropertyAccessException("cardPresentType");
    }
    textView.setText(resId);

    View cardPresentTypeText = cardPresentType;
    if (cardPresentTypeText == null) {
      Intrinsics.throwUninitializedPropertyAccessException("cardPresentType");
    }

    // The content description is set to the same string, so screen readers announce exactly the
    // prompt that is shown.
    cardPresentTypeText.setContentDescription(getString(resId));
    // Only the ScaChallenge prompt gets the distinct text appearance; every other prompt,
    // PresentChip included, uses the regular one.
    int style = (transaction.getCardPrompt() == CardPrompt.ScaChallenge) ? StyleIds.scaChallengeText : StyleIds.presentCardText;
    TextView styledView = cardPresentType;
    if (styledView == null) {
      Intrinsics.throwUninitializedPropertyAccessException("cardPresentType");
    }
    TextViewCompat.setTextAppearance(styledView, style);

    View view = accessibilityGroup;
    if (view == null) {
      Intrinsics.throwUninitializedPropertyAccessException("accessibilityGroup");
    }
    ToolbarHelper.applyAccessibility(view);
  }

  /**
   * Shows the battery icon only when the reader reports LowLevel, fading it in over
   * animationDuration. For every other charging status the icon is set GONE (8).
   */
  private final void updateBatteryIcon(ReaderInfo reader) {
    float[] values;
    String str;
    View view4;

    if (reader.getBatteryState() != ChargingStatus.LowLevel) {
      view4 = batteryIcon;
      if (view4 == null) {
        Intrinsics.throwUninitializedPropertyAccessException("batteryIcon");
      }
      view4.setVisibility(8);
    } else {
      view4 = batteryIcon;
      if (view4 == null) {
        Intrinsics.throwUninitializedPropertyAccessException("batteryIcon");
      }
      // Alpha is set to 0 before the view becomes visible, so the icon does not appear at full
      // opacity for a frame before the animator's first step.
      view4.setAlpha(0f);
      view4 = batteryIcon;
      if (view4 == null) {
        Intrinsics.throwUninitializedPropertyAccessException("batteryIcon");
      }

      view4.setVisibility(0);
      view4 = batteryIcon;
      if (view4 == null) {
        Intrinsics.throwUninitializedPropertyAccessException("batteryIcon");
      }
      str = "alpha";
      values = new float[2];
      values[0] = 0f;
      values[1] = 1f;
      ObjectAnimator animator = ObjectAnimator.ofFloat(view4, str, values);
      // ObjectAnimatorListener pins alpha at 1 when the fade ends, whatever value the animator
      // stopped on.
      animator.setDuration(getResources().getInteger(IntegerIds.animationDuration));
      animator.addListener(new ObjectAnimatorListener());
      animator.start();
    }
  }

  /**
   * Replaces the looping background artwork with a pulse. It stops the background drawable and
   * moves readerImage between the pulse anchors with a ChangeBounds transition. When that
   * transition ends, it fades out the front animation and puts the spinning ring in its place. If
   * the fragment is no longer resumed at that point, nothing past the layout change happens.
   */
  private final void startBackgroundAnimation() {
    androidx.swiperefreshlayout.widget.CircularProgressDrawable pulseDrawable = new androidx.swiperefreshlayout.widget.CircularProgressDrawable(requireContext());
    pulseDrawable.setStrokeWidth(getResources().getDimension(StringIds.pulseStrokeWidth));
    pulseDrawable.setColorSchemeColors(new int[]{androidx.core.content.res.ResourcesCompat.getColor(getResources(), ColorIds.pulseColor, null)});

    // Stored in the field before the transition begins, because the fade-out listener further down
    // reads pulseAnimation rather than this local.
    pulseAnimation = pulseDrawable;

    // Callbacks are removed before stop, so the RestartingAnimationCallback registered on this
    // drawable is no longer notified when it stops.
    androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat drawable = backgroundAnimationDrawable;
    if (drawable != null) {
      drawable.clearAnimationCallbacks();
    }
    androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat drawable2 = backgroundAnimationDrawable;
    if (drawable2 != null) {
      drawable2.stop();
    }

    ImageView imageView = backgroundAnimationView;
    if (imageView == null) {
      Intrinsics.throwUninitializedPropertyAccessException("backgroundAnimationView");
    }
    imageView.setImageDrawable(null);

    ConstraintSet constraintSet = new ConstraintSet();
    ConstraintLayout layout = paymentRoot;
    if (layout == null) {
      Intrinsics.throwUninitializedPropertyAccessException("paymentRoot");
    }
    constraintSet.clone(layout);

    int presentCardFrontContainerId = ViewIds.readerImage;
    int presentCardTextContainerId = ViewIds.pulseLowerAnchor;
    // Side constants follow ConstraintSet, where 3 is TOP and 4 is BOTTOM. readerImage's bottom is
    // tied to the top of pulseLowerAnchor and its top to the bottom of pulseUpperAnchor, which
    // places it between the two anchors.
    constraintSet.connect(presentCardFrontContainerId, 4, presentCardTextContainerId, 3, 0);
    presentCardTextContainerId = ViewIds.pulseUpperAnchor;
    constraintSet.connect(presentCardFrontContainerId, 3, presentCardTextContainerId, 4, 0);

    layout = paymentRoot;
    if (layout == null) {
      Intrinsics.throwUninitializedPropertyAccessException("paymentRoot");
    }
    constraintSet.applyTo(layout);

    // The ChangeBounds inside targets only readerImage, so that view alone animates to its new
    // constraints over animationDuration.
    TransitionSet constraintTransition = new TransitionSet();

    androidx.transition.Transition fadeOut = new androidx.transition.ChangeBounds();
    ImageView image = readerImage;
    if (image == null) {
      Intrinsics.throwUninitializedPropertyAccessException("readerImage");
    }
    fadeOut.addTarget(image);
    constraintTransition.addTransition(fadeOut);

    constraintTransition.setDuration(getResources().getInteger(IntegerIds.animationDuration));
    constraintTransition.addListener(new TransitionListenerAdapter() {
      @Override
      public void onTransitionEnd(androidx.transition.Transition transition) {
        // Skips all drawable work unless the fragment is at least RESUMED when the transition
        // ends, so a transition finishing after the user left the screen starts nothing.
        if (CardReaderFragment.this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
          // This local is set on readerBackground and started only after the fade-out animator has
          // been started. It shadows the field of the same name, which keeps whatever
          // applyFrontAnimation stored.
          androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat frontAnimationDrawable =
              androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat.create(CardReaderFragment.this.requireContext(), CardSchemeConstants.readerBackgroundPulse);
          ImageView image = readerBackground;
          if (image == null) {
            Intrinsics.throwUninitializedPropertyAccessException("readerBackground");
          }
          image.setImageDrawable(frontAnimationDrawable);

          ImageView frontView = frontAnimationView;
          if (frontView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("frontAnimationView");
          }

          ObjectAnimator animator = ObjectAnimator.ofFloat(frontView, "alpha", 1f, 0f);
          animator.setDuration(CardReaderFragment.this.getResources().getInteger(IntegerIds.animationDuration));

          // Once the front animation has faded out, show the pulse in its place
          animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              // clearAnimations stops the front, background and pulse drawables, empties both
              // animation views and drops pendingCallback. The pulse is restarted right after, so
              // the ring becomes the only thing running in frontAnimationView.
              clearAnimations();
              ImageView front = frontAnimationView;
              if (front == null) {
                Intrinsics.throwUninitializedPropertyAccessException("frontAnimationView");
              }
              // Alpha goes back to 1 because the fade left the view transparent; without this the
              // ring would be drawn invisible.
              front.setAlpha(1f);
              ImageView pulseView = frontAnimationView;
              if (pulseView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("frontAnimationView");
              }
              pulseView.setImageDrawable(pulseAnimation);
              androidx.swiperefreshlayout.widget.CircularProgressDrawable pulse = pulseAnimation;
              if (pulse != null) {
                pulse.start();
              }
            }
          });

          animator.start();
          if (frontAnimationDrawable != null) {
            frontAnimationDrawable.start();
          }
        }
      }
    });

    layout = paymentRoot;
    if (layout == null) {
      Intrinsics.throwUninitializedPropertyAccessException("paymentRoot");
    }
    // Runs the transition set built above against the constraint change already applied to
    // paymentRoot; its end listener is what continues the pulse sequence.
    androidx.transition.TransitionManager.beginDelayedTransition(layout, constraintTransition);
  }

  /**
   * Starts the looping front animation chosen by the reader's connection value, plus the shared
   * background loop. White and Unknown share the white artwork, and a value outside the listed
   * cases throws NoWhenBranchMatchedException. When create returns null, the view is given no
   * drawable and nothing is started for it.
   */
  private final void applyFrontAnimation(ReaderInfo reader) {
    int xmlResourceId;
    switch (reader.getConnection()) {
      case White:
      case Unknown:
        xmlResourceId = CardSchemeConstants.frontAnimationWhite;
        break;
      case Black:
        xmlResourceId = CardSchemeConstants.frontAnimationBlack;
        break;
      case Ocean:
        xmlResourceId = CardSchemeConstants.frontAnimationOcean;
        break;
      default:
        throw new NoWhenBranchMatchedException();
    }
    frontAnimationDrawable = androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat.create(requireContext(), xmlResourceId);
    ImageView imageView = frontAnimationView;
    if (imageView == null) {
      Intrinsics.throwUninitializedPropertyAccessException("frontAnimationView");
    }
    imageView.setImageDrawable(frontAnimationDrawable);

    androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat drawable = frontAnimationDrawable;
    if (drawable != null) {
      drawable.start();

      ImageView image = frontAnimationView;
      if (image == null) {
        Intrinsics.throwUninitializedPropertyAccessException("frontAnimationView");
      }
      // RestartingAnimationCallback receives the view and the drawable it watches. clearAnimations
      // and the layout switches remove it again with clearAnimationCallbacks.
      drawable.registerAnimationCallback(new RestartingAnimationCallback(image, drawable));
    }

    backgroundAnimationDrawable = androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat.create(requireContext(),
        CardSchemeConstants.backgroundAnimation);

    ImageView image = backgroundAnimationView;
    if (image == null) {
      Intrinsics.throwUninitializedPropertyAccessException("backgroundAnimationView");
    }

    image.setImageDrawable(backgroundAnimationDrawable);
    androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat backgroundDrawable = backgroundAnimationDrawable;
    if (backgroundDrawable != null) {
      ImageView backgroundView = backgroundAnimationView;
      if (backgroundView == null) {
        Intrinsics.throwUninitializedPropertyAccessException("backgroundAnimationView");
      }

      backgroundDrawable.registerAnimationCallback(new RestartingAnimationCallback(backgroundView, backgroundDrawable));
      backgroundDrawable.start();
    }
  }

  /**
   * Switches to the loop-stop layout. It moves readerImage between the loop anchors and stops both
   * running drawables. When the ChangeBounds transition ends, if the fragment is still resumed, it
   * replaces backgroundAnimationDrawable with the connection's loop-stop drawable. The connection
   * mapping matches applyFrontAnimation: White and Unknown share one resource.
   */
  private final void applyColorThemeLayout(ReaderInfo reader) {
    int xmlRes;
    switch (reader.getConnection()) {
      case White:
      case Unknown:
        xmlRes = CardSchemeConstants.loopStopAnimationWhite;
        break;
      case Black:
        xmlRes = CardSchemeConstants.loopStopAnimationBlack;
        break;
      case Ocean:
        xmlRes = CardSchemeConstants.loopStopAnimationOcean;
        break;
      default:
        throw new NoWhenBranchMatchedException();
    }

    ConstraintSet constraintSet = new ConstraintSet();
    ConstraintLayout constraintLayout = paymentRoot;
    if (constraintLayout == null) {
      Intrinsics.throwUninitializedPropertyAccessException("paymentRoot");
    }

    constraintSet.clone(constraintLayout);
    // Same TOP (3) and BOTTOM (4) wiring as startBackgroundAnimation, but against loopUpperAnchor
    // and loopLowerAnchor.
    constraintSet.connect(ViewIds.readerImage, 4, ViewIds.loopLowerAnchor, 3, 0);
    constraintSet.connect(ViewIds.readerImage, 3, ViewIds.loopUpperAnchor, 4, 0);

    constraintLayout = paymentRoot;
    if (constraintLayout == null) {
      Intrinsics.throwUninitializedPropertyAccessException("paymentRoot");
    }
    constraintSet.applyTo(constraintLayout);

    androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat backgroundDrawable = backgroundAnimationDrawable;
    if (backgroundDrawable != null) {
      backgroundDrawable.clearAnimationCallbacks();
    }
    androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat backgroundDrawable2 = backgroundAnimationDrawable;
    if (backgroundDrawable2 != null) {
      backgroundDrawable2.stop();
    }

    androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat frontDrawable = frontAnimationDrawable;
    if (frontDrawable != null) {
      frontDrawable.clearAnimationCallbacks();
    }
    androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat frontDrawable2 = frontAnimationDrawable;
    if (frontDrawable2 != null) {
      frontDrawable2.stop();
    }

    TransitionSet transitionSet = new TransitionSet();
    transitionSet.addTransition(new androidx.transition.ChangeBounds());

    transitionSet.setDuration(getResources().getInteger(IntegerIds.animationDuration));
    ImageView image = readerImage;
    if (image == null) {
      Intrinsics.throwUninitializedPropertyAccessException("readerImage");
    }

    transitionSet.addTarget(image);
    transitionSet.addListener(new TransitionListenerAdapter() {
      @Override
      public void onTransitionEnd(androidx.transition.Transition transition) {
        if (CardReaderFragment.this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
          // The field is reassigned here, so a later clearAnimations stops this loop-stop drawable
          // instead of the background loop stopped above.
          backgroundAnimationDrawable = androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat.create(CardReaderFragment.this.requireContext(), xmlRes);

          ImageView imageView = backgroundAnimationView;
          if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("backgroundAnimationView");
          }
          imageView.setImageDrawable(backgroundAnimationDrawable);

          androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat drawable = backgroundAnimationDrawable;
          if (drawable != null) {
            ImageView backgroundView = backgroundAnimationView;
            if (backgroundView == null) {
              Intrinsics.throwUninitializedPropertyAccessException("backgroundAnimationView");
            }

            drawable.registerAnimationCallback(new RestartingAnimationCallback(backgroundView, drawable));
            drawable.start();
          }
        }
      }
    });

    ConstraintLayout layout = paymentRoot;
    if (layout == null) {
      Intrinsics.throwUninitializedPropertyAccessException("paymentRoot");
    }

    androidx.transition.TransitionManager.beginDelayedTransition(layout, transitionSet);
  }

  /**
   * Stops every drawable this fragment keeps in fields and empties both animation views, removing
   * callbacks before each stop so no registered callback reacts to it. It also drops
   * pendingCallback so a deferred animation cannot start afterwards. Null checks on each drawable
   * let it run before any animation has been created. readerBackground is left as it is.
   */
  private final void clearAnimations() {
    androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat frontDrawable = frontAnimationDrawable;
    if (frontDrawable != null) {
      frontDrawable.clearAnimationCallbacks();
    }

    androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat backgroundDrawable = backgroundAnimationDrawable;
    if (backgroundDrawable != null) {
      backgroundDrawable.clearAnimationCallbacks();
    }

    androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat frontDrawable2 = frontAnimationDrawable;
    if (frontDrawable2 != null) {
      frontDrawable2.stop();
    }

    androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat backgroundDrawable2 = backgroundAnimationDrawable;
    if (backgroundDrawable2 != null) {
      backgroundDrawable2.stop();
    }

    androidx.swiperefreshlayout.widget.CircularProgressDrawable pulseDrawable = pulseAnimation;
    if (pulseDrawable != null) {
      pulseDrawable.stop();
    }

    ImageView backgroundView = backgroundAnimationView;
    if (backgroundView == null) {
      Intrinsics.throwUninitializedPropertyAccessException("backgroundAnimationView");
    }
    backgroundView.setImageDrawable(null);

    ImageView frontView = frontAnimationView;
    if (frontView == null) {
      Intrinsics.throwUninitializedPropertyAccessException("frontAnimationView");
    }
    frontView.setImageDrawable(null);

    pendingCallback = null;
  }

  /**
   * Opens the account URL read from the SDK storage in the Account translation scope, using
   * ACTION_VIEW. When no installed app handles it, the ActivityNotFoundException is logged and the
   * screen stays as it is.
   */
  private final void openAccountPage() {
    String accountPageUrl = SdkContext.Companion.getSdk().getStorage()
        .getString(Translator.TranslationScope.Account, TextIds.accountUrl);
    try {
      Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse(accountPageUrl));
      startActivity(intent2);
    } catch (ActivityNotFoundException e) {
      String error = Intrinsics.stringPlus("Error, no activity found to handle ", accountPageUrl);
      PresentCardFragmentProvider.getPresentCardFragment(Logger.Companion).error(error, e);
    }
  }

  private static final void onAccountLinkClick(CardReaderFragment fragment, View view) {
    fragment.openAccountPage();
  }

  /**
   * Target of the back button's click listener; it sends CancelEvent to the payment flow through
   * handleAction.
   */
  private static final void onReaderBackClick(CardReaderFragment fragment, View view) {
    fragment.handleAction(PaymentFlowEvents.FlowEvent.CancelEvent.INSTANCE);
  }

  @Override
  public int getBackgroundResource() {
    return 4;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Object value = getEnterTransition();
    androidx.transition.Transition transition = null;
    if (value instanceof androidx.transition.Transition) {
      transition = (androidx.transition.Transition) value;
    }

    if (transition != null) {
      // Run the pending animation once the postponed enter transition has finished
      transition.addListener(new TransitionListenerAdapter() {
        @Override
        public void onTransitionEnd(androidx.transition.Transition transition) {
          readyToAnimate = false;
          kotlin.jvm.functions.Function0<kotlin.Unit> callback = pendingCallback;
          if (callback != null) {
            callback.invoke();
          }
        }
      });
    }

    readyToAnimate = true;
    // With a timeout, the fragment framework starts the transition on its own if
    // startPostponedEnterTransition has not been called within one second, so the end listener
    // still fires.
    postponeEnterTransition(1L, TimeUnit.SECONDS);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    View root = inflater.inflate(LayoutIds.cardReaderFragment, container, false);
    return root;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // View teardown clears animations and pendingCallback, so looping drawables and a deferred
    // animation do not outlive the view.
    clearAnimations();
  }

  @Override
  public void onDetached() {
    super.onDetached();
    // The same cleanup runs on this detach callback.
    clearAnimations();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ToolbarHelper.setTitle(ToolbarHelper.getToolbar(requireContext()), getString(TextIds.paymentTitle));

    View view4 = view.findViewById(ViewIds.paymentRoot);
    paymentRoot = (ConstraintLayout) view4;
    view4 = view.findViewById(ViewIds.readerImage);
    readerImage = (ImageView) view4;
    view4 = view.findViewById(ViewIds.viewAmount);
    viewAmount = (OttoTotalAmountComponent) view4;
    view4 = view.findViewById(ViewIds.frontAnimationView);
    frontAnimationView = (ImageView) view4;
    view4 = view.findViewById(ViewIds.backgroundAnimationView);
    backgroundAnimationView = (ImageView) view4;
    view4 = view.findViewById(ViewIds.installmentsOption);
    installmentsOptionView = (TextView) view4;
    view4 = view.findViewById(ViewIds.cardPresentType);
    cardPresentType = (TextView) view4;
    view4 = view.findViewById(ViewIds.contactlessProviders);
    groupedContactlessProviders = view4;
    view4 = view.findViewById(ViewIds.batteryIcon);
    batteryIcon = (ImageView) view4;
    view4 = view.findViewById(ViewIds.accessibilityGroup);
    accessibilityGroup = view4;
    view4 = view.findViewById(ViewIds.readerBackground);
    readerBackground = (ImageView) view4;
    view4 = view.findViewById(ViewIds.readerPreviousBackground);
    readerPreviousBackground = (ImageView) view4;

    view4 = view.findViewById(ViewIds.readerDeprecationBanner);
    readerDeprecationBanner = view4;
    View deprecationBanner = readerDeprecationBanner;
    if (deprecationBanner == null) {
      Intrinsics.throwUninitializedPropertyAccessException("readerDeprecationBanner");
    }
    deprecationBanner.setVisibility(8);

    CardReaderFragment self = this;
    view4 = readerDeprecationBanner;
    if (view4 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("readerDeprecationBanner");
    }
    // A banner click opens the account page. The banner starts hidden here, and showCardReadStatus
    // hides it again.
    view4.setOnClickListener(v -> onAccountLinkClick(self, v));

    view4 = view.findViewById(ViewIds.footer);
    footer = view4;
    // getPreviousBackground values 2, 3 and 5 each pick their own drawable. The value 1 and every
    // other value fall back to previousBackgroundDefault; for example, 4 gets the default.
    int previousBackground = getPreviousBackground();
    int backgroundId;
    if (previousBackground != 1) {
      if (previousBackground != 2) {
        if (previousBackground != 3) {
          if (previousBackground != 5) {
            backgroundId = CardSchemeConstants.previousBackgroundDefault;
          } else {
            backgroundId = CardSchemeConstants.previousBackgroundFive;
          }
        } else {
          backgroundId = CardSchemeConstants.previousBackgroundThree;
        }
      } else {
        backgroundId = CardSchemeConstants.previousBackgroundTwo;
      }
    } else {
      backgroundId = CardSchemeConstants.previousBackgroundDefault;
    }
    ImageView previousBackgroundView = readerPreviousBackground;
    if (previousBackgroundView == null) {
      Intrinsics.throwUninitializedPropertyAccessException("readerPreviousBackground");
    }
    Resources resources = getResources();
    Drawable drawable = VectorDrawableCompat.create(resources, backgroundId, null);
    previousBackgroundView.setImageDrawable(drawable);

    View view5 = view.findViewById(ViewIds.backButton);
    view5.setOnClickListener(v -> onReaderBackClick(self, v));
    view5 = view.findViewById(ViewIds.appListDialog);
    appListDialog = view5;
    view5 = view.findViewById(ViewIds.appListOverlay);
    appListOverlay = view5;

    LayoutInflater inflater = getLayoutInflater();
    appListAdapter = new AppListAdapter(inflater);
    RecyclerView recycler = (RecyclerView) view.findViewById(ViewIds.appList);
    // Orientation 1 is VERTICAL and the layout is not reversed, so rows stack top to bottom in
    // list order.
    recycler.setLayoutManager(new LinearLayoutManager(requireContext(), 1, false));
    AppListAdapter adapter2 = appListAdapter;
    if (adapter2 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("appListAdapter");
    }
    recycler.setAdapter(adapter2);
  }

  @Override
  public void showCardReadStatus(PaymentFlowEvents.PaymentFlowState.PresentCardState status) {
    View deprecationBanner = readerDeprecationBanner;
    if (deprecationBanner == null) {
      Intrinsics.throwUninitializedPropertyAccessException("readerDeprecationBanner");
    }

    deprecationBanner.setVisibility(8);
    View appOverlay = appListOverlay;
    if (appOverlay == null) {
      Intrinsics.throwUninitializedPropertyAccessException("appListOverlay");
    }
    appOverlay.setVisibility(8);
    View dialog = appListDialog;
    if (dialog == null) {
      Intrinsics.throwUninitializedPropertyAccessException("appListDialog");
    }

    dialog.setVisibility(8);
    ImageView view4 = readerImage;
    if (view4 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("readerImage");
    }
    // The reader image resource comes from the spec that SpecFactory selects for the reader's
    // model and connection.
    view4.setImageResource(SpecFactory.selectSpec(status.getStatus().getModel(), status.getStatus().getConnection()).getHeight());
    view4 = readerPreviousBackground;
    if (view4 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("readerPreviousBackground");
    }
    view4.setVisibility(0);
    OttoTotalAmountComponent amountView = viewAmount;
    if (amountView == null) {
      Intrinsics.throwUninitializedPropertyAccessException("viewAmount");
    }

    amountView.setOttoAmount(CurrencyFormatter.toMoney(status.getContext().getCurrency(), status.getContext().getAmount()));
    bindInstallments(status.getContext());
    bindPresentType(status.getStatus(), status.getContext());
    // Providers show only for a contactless reader whose prompt is neither ScaChallenge nor
    // PresentChip. Example: a contactless reader under PresentChip gives false, so the providers
    // are hidden and applyColorThemeLayout runs instead of applyFrontAnimation.
    boolean showProviders = status.getStatus().getCapabilities().getContactless() &&
        status.getContext().getCardPrompt() != CardPrompt.ScaChallenge &&
        status.getContext().getCardPrompt() != CardPrompt.PresentChip;

    View contactlessView = groupedContactlessProviders;
    if (contactlessView == null) {
      Intrinsics.throwUninitializedPropertyAccessException("groupdConaclessProviders");
    }
    // INVISIBLE (4) rather than GONE keeps the providers' space in the layout, so nearby views
    // keep their positions when the providers toggle.
    contactlessView.setVisibility(showProviders ? 0 : 4);
    int backgroundId = status.getContext().getCardPrompt() == CardPrompt.ScaChallenge ?
        CardSchemeConstants.readerBackgroundSca : CardSchemeConstants.readerBackgroundDefault;

    view4 = readerBackground;
    if (view4 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("readerBackground");
    }
    Resources resources = getResources();
    Drawable drawable = VectorDrawableCompat.create(resources, backgroundId, null);
    view4.setImageDrawable(drawable);

    androidx.swiperefreshlayout.widget.CircularProgressDrawable pulseDrawable = pulseAnimation;
    if (pulseDrawable != null) {
      pulseDrawable.stop();
    }

    // In the deferred branch, the lambda captures status and showProviders.
    // startPostponedEnterTransition starts the transition right away, so the callback runs as soon
    // as it finishes instead of after the one-second timeout.
    if (readyToAnimate) {
      pendingCallback = () -> {
        updateBatteryIcon(status.getStatus());
        if (showProviders) {
          applyFrontAnimation(status.getStatus());
        } else {
          applyColorThemeLayout(status.getStatus());
        }
        return kotlin.Unit.INSTANCE;
      };
      startPostponedEnterTransition();
    } else {
      updateBatteryIcon(status.getStatus());
      if (showProviders) {
        applyFrontAnimation(status.getStatus());
      } else {
        applyColorThemeLayout(status.getStatus());
      }
    }
  }

  @Override
  public void showCardPresentedState(PaymentFlowEvents.PaymentFlowState.CardPresented state) {
    View appOverlay2 = appListOverlay;
    if (appOverlay2 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("appListOverlay");
    }
    appOverlay2.setVisibility(8);

    View dialog2 = appListDialog;
    if (dialog2 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("appListDialog");
    }
    dialog2.setVisibility(8);

    ImageView imageView2 = readerImage;
    if (imageView2 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("readerImage");
    }

    imageView2.setImageResource(SpecFactory.selectSpec(state.getFlowStep().getModel(), state.getFlowStep().getConnection()).getHeight());
    imageView2 = readerPreviousBackground;
    if (imageView2 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("readerPreviousBackground");
    }
    imageView2.setVisibility(0);

    OttoTotalAmountComponent amountView = viewAmount;
    if (amountView == null) {
      Intrinsics.throwUninitializedPropertyAccessException("viewAmount");
    }
    amountView.setOttoAmount(CurrencyFormatter.toMoney(state.getSession().getCurrency(), state.getSession().getAmount()));

    bindInstallments(state.getSession());
    bindPresentType(state.getFlowStep(), state.getSession());

    View providers2 = groupedContactlessProviders;
    if (providers2 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("groupdConaclessProviders");
    }
    providers2.setVisibility(4);

    ImageView imageView3;
    // While postponed, readerBackground is emptied and the pulse is deferred. The pulse transition
    // later puts readerBackgroundPulse on that view.
    if (readyToAnimate) {
      imageView3 = readerBackground;
      if (imageView3 == null) {
        Intrinsics.throwUninitializedPropertyAccessException("readerBackground");
      }
      imageView3.setImageDrawable(null);
      pendingCallback = () -> {
        updateBatteryIcon(state.getFlowStep());
        startBackgroundAnimation();
        return kotlin.Unit.INSTANCE;
      };
      startPostponedEnterTransition();
    } else {
      // Outside the postponed window, any stored callback is discarded and the background, pulse
      // and battery icon are applied directly. The background follows the same ScaChallenge rule
      // as showCardReadStatus.
      pendingCallback = null;
      int backgroundRes2 = (state.getSession().getCardPrompt() == CardPrompt.ScaChallenge) ?
          CardSchemeConstants.readerBackgroundSca : CardSchemeConstants.readerBackgroundDefault;
      imageView3 = readerBackground;
      if (imageView3 == null) {
        Intrinsics.throwUninitializedPropertyAccessException("readerBackground");
      }
      Resources backgroundRes = getResources();
      Drawable backgroundDrawable = VectorDrawableCompat.create(backgroundRes, backgroundRes2, null);
      imageView3.setImageDrawable(backgroundDrawable);
      startBackgroundAnimation();

      updateBatteryIcon(state.getFlowStep());
    }
  }

  @Override
  public void showPaymentAppsListState(PaymentFlowEvents.PaymentFlowState.PaymentAppsListState state) {
    ImageView imageView2 = readerImage;
    if (imageView2 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("readerImage");
    }
    imageView2.setImageResource(SpecFactory.selectSpec(state.getFlowStep().getModel(), state.getFlowStep().getConnection()).getHeight());

    ImageView previousBackground = readerPreviousBackground;
    if (previousBackground == null) {
      Intrinsics.throwUninitializedPropertyAccessException("readerPreviousBackground");
    }
    previousBackground.setVisibility(0);

    ImageView frontAnimation = frontAnimationView;
    if (frontAnimation == null) {
      Intrinsics.throwUninitializedPropertyAccessException("frontAnimationView");
    }
    frontAnimation.setImageDrawable(null);

    androidx.swiperefreshlayout.widget.CircularProgressDrawable pulse = pulseAnimation;
    if (pulse != null) {
      pulse.stop();
    }

    OttoTotalAmountComponent amountView = viewAmount;
    if (amountView == null) {
      Intrinsics.throwUninitializedPropertyAccessException("viewAmount");
    }
    amountView.setOttoAmount(CurrencyFormatter.toMoney(state.getSession().getCurrency(), state.getSession().getAmount()));

    bindInstallments(state.getSession());
    bindPresentType(state.getFlowStep(), state.getSession());

    View overlay = appListOverlay;
    if (overlay == null) {
      Intrinsics.throwUninitializedPropertyAccessException("appListOverlay");
    }
    overlay.setVisibility(0);

    View dialogOverlay = appListDialog;
    if (dialogOverlay == null) {
      Intrinsics.throwUninitializedPropertyAccessException("appListDialog");
    }
    dialogOverlay.setVisibility(0);

    AppListAdapter appsAdapter = appListAdapter;
    if (appsAdapter == null) {
      Intrinsics.throwUninitializedPropertyAccessException("appListAdapter");
    }
    // Each string in this list becomes one row, and a click on row n sends SelectAppEvent with n.
    appsAdapter.setApps(state.getWarnings());
  }

  /**
   * Factory companion: invoke returns a new fragment on each call. The constructor taking
   * DefaultConstructorMarker only delegates to the private one, which is how Companion is built.
   */
  public static final class Creator
      implements kotlin.jvm.functions.Function0<CardReaderFragment> {
    private Creator() {
    }

    public Creator(kotlin.jvm.internal.DefaultConstructorMarker marker) {
      this();
    }

    @Override
    public CardReaderFragment invoke() {
      return new CardReaderFragment();
    }
  }

  /**
   * Holds the list last given to setApps. It starts empty, so getItemCount is 0 until a
   * payment-apps state arrives.
   */
  public final class AppListAdapter extends RecyclerView.Adapter<AppViewHolder> {
    private final LayoutInflater inflater;
    private List<String> apps;

    public AppListAdapter(LayoutInflater inflater) {
      this.inflater = inflater;
      this.apps = CollectionsKt.emptyList();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater2 = inflater;
      int layoutRes = LayoutIds.appListItem;
      View view = inflater2.inflate(layoutRes, parent, false);

      return new AppViewHolder(view);
    }

    public final void setApps(List<String> v) {
      apps = v;
      // notifyDataSetChanged rebinds every row, since no difference between the old and new lists
      // is computed.
      notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
      // RecyclerView passes a position below getItemCount, so get stays within the current list.
      holder.bind(apps.get(position));
    }

    @Override
    public int getItemCount() {
      return apps.size();
    }
  }

  public final class AppViewHolder extends RecyclerView.ViewHolder {
    private final TextView titleView;

    public AppViewHolder(View itemView) {
      super(itemView);
      titleView = (TextView) itemView.findViewById(ViewIds.appName);
      final AppViewHolder self = this;

      // A row click reports the holder's adapter position to the payment flow.
      itemView.setOnClickListener(v -> handleAction(new PaymentFlowEvents.FlowEvent.SelectAppEvent(self.getAdapterPosition())));
    }

    public final void bind(String title) {
      titleView.setText(title);
    }
  }

  /**
   * Listener for the battery fade that sets alpha to 1 on end. This also covers an animator
   * cancelled midway, because Android calls onAnimationEnd after onAnimationCancel.
   */
  private final class ObjectAnimatorListener
      extends AnimatorListenerAdapter {
    @Override
    public void onAnimationEnd(Animator animator) {
      ImageView imageView = batteryIcon;
      if (imageView == null) {
        Intrinsics.throwUninitializedPropertyAccessException("batteryIcon");
      }

      imageView.setAlpha(1f);
    }
  }
}
