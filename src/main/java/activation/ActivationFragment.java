/*
 * Base screen for activation: it shows a pager of content, a toolbar and a header control with a
 * content view below it. Subclasses supply the content, the configuration and the callbacks.
 * onCreate picks the layout type once, and onCreateView and onViewCreated both depend on it. In
 * the Default layout the header and content go into an animated bottom sheet, and in the
 * Accessibility layout they go into fixed containers. The header button first runs a requirements
 * check, and only a success result reaches onActivated. The showLoading, showError and showFailure
 * methods set the header state and remember it in currentState, so they can show or hide the title
 * when the state changes.
 */
package activation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalsavel.android.qrc.ui.activation.ActivationBottomSheetView;
import com.zalsavel.android.qrc.ui.activation.ActivationPagerView;

import activation2.ActivationError;
import net.ixrino.TransactionType;
import app.requirements.Permission;
import app.requirements.RequirementsFragment;
import resources.Anims;
import resources.Dimens;
import app.resources.ids.Ids;
import app.resources.ids.Layouts;
import ui.SelectControlViewUtil;

public abstract class ActivationFragment extends Fragment {
  private SelectControlView bottomSheetHeaderView;
  private View bottomSheetContentView;
  private ActivationBottomSheetView bottomSheetView;
  private ActivationPagerView pagerView;
  private Toolbar toolbar;
  /**
   * Last state passed to the header by a show method; starts as null, so the first call never
   * changes the title.
   */
  private SelectControlView.ScreenState currentState;
  /**
   * Set in onCreate; onCreateView needs it, so it must be resolved before any view is built.
   */
  private ActivationLayoutType activationLayoutType;

  /**
   * The toggle passes its checked value straight to onActivationResult; the button runs
   * onActivated only after the requirements check succeeds.
   */
  private final SelectControlView.OnActionListener headerListener = new SelectControlView.OnActionListener() {
    @Override
    public void onCheckedChanged(boolean isChecked) {
      onActivationResult(isChecked);
    }

    @Override
    public void onButtonClick() {
      requestRequirements(() -> {
        onActivated();
        return kotlin.Unit.INSTANCE;
      });
    }
  };

  private final ActivationBottomSheetView.OnActionListener bottomSheetListener = new ActivationBottomSheetView.OnActionListener() {
    @Override
    public void onAction() {
      onContinue();
    }
  };

  /**
   * Every use of bottomSheetView checks for null, because the layout may not contain
   * Ids.bottomSheet; in that case only the animation is loaded and nothing is shown.
   */
  private void setupBottomSheet(View view) {
    bottomSheetView = view.findViewById(Ids.bottomSheet);

    if (bottomSheetView != null) {
      bottomSheetView.setOnActionListener(this, bottomSheetListener);
    }

    if (bottomSheetView != null) {
      bottomSheetView.setHeaderView(bottomSheetHeaderView);
    }

    if (bottomSheetView != null) {
      bottomSheetView.setContentView(bottomSheetContentView);
    }

    final Animation anim = AnimationUtils.loadAnimation(requireContext(), Anims.bottom_sheet_enter);
    // A tension of 2.5 makes the sheet move past its end position and then settle back.
    anim.setInterpolator(new OvershootInterpolator(2.5f));

    if (bottomSheetView != null) {
      bottomSheetView.startAnimation(anim);
    }
  }

  /**
   * Adds a RequirementsFragment on top of android.R.id.content and puts it on the back stack; the
   * result listener is registered before the commit, so the result cannot arrive before the
   * listener is in place.
   */
  private void requestRequirements(kotlin.jvm.functions.Function0<kotlin.Unit> onSuccess) {
    final FragmentManager fragmentManager = getParentFragmentManager();
    final String tag = RequirementsFragment.class.getName();

    final RequirementsFragment requirementsFragment = new RequirementsFragment.Builder()
        .addRequirement(Permission.FineLocationPermission)
        .addRequirement(Permission.LocationEnabled)
        .setScopes(TransactionType.Payment)
        .build();

    // Only one listener can exist per request key, so clicking the button again replaces the
    // earlier callback. The listener is tied to this fragment's lifecycle.
    fragmentManager.setFragmentResultListener(
        "RequirementsFragment:RESULT_TAG",
        this,
        (requestKey, bundle) -> {
          // A result without a code reads as 0 and is treated as failure; only code 1 runs
          // onSuccess. The requirements fragment is popped off the back stack whatever the
          // outcome.
          int resultCode = bundle.getInt("RequirementsFragment:RESULT_EXTRA_CODE", 0);
          final Fragment fragment = fragmentManager.findFragmentByTag(tag);
          if (fragment != null) {
            fragmentManager.popBackStack();
          }

          if (resultCode == 1) {
            onSuccess.invoke();
          }
        }
    );

    fragmentManager
        .beginTransaction()
        .add(android.R.id.content, requirementsFragment, tag)
        .addToBackStack(null)
        .commit();
  }

  /**
   * Uses the configuration's layout resource as the title text.
   */
  private void showHeaderTitle() {
    SelectControlViewUtil.setTitle(
        bottomSheetHeaderView,
        getString(getConfig().getLayoutRes()),
        true
    );
  }

  private void hideHeaderTitle() {
    // The mask 1 leaves the second argument at its default value.
    SelectControlViewUtil.clearTitle(
        bottomSheetHeaderView,
        null,
        true
    );
  }

  private SelectControlView createHeaderView() {
    return SelectControlView.FACTORY.create(requireContext(), getConfig());
  }

  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState
  ) {
    // If activationLayoutType is null, the switch throws before the default branch is reached; the
    // default branch only runs for an enum constant not listed here.
    final int layout;
    switch (activationLayoutType) {
      case Default:
        layout = Layouts.activation_default;
        break;
      case Accessibility:
        layout = Layouts.activation_accessibility;
        break;
      default:
        throw new kotlin.NoWhenBranchMatchedException();
    }

    return inflater.inflate(layout, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The pager gets its content and page callback before the header and content views are built,
    // so subclass callbacks can fire from here on.
    pagerView = view.findViewById(Ids.pagerView);
    pagerView.setContent(createContent());
    pagerView.setOnPageChangeListener(this, new ActivationPagerView.OnPageChangeListener() {
      @Override
      public void onPageChanged(int page, boolean isLast) {
        onPageSelected(page, isLast);
      }
    });

    toolbar = view.findViewById(Ids.toolbar);
    toolbar.setTitle(getString(getConfig().getTitle()));
    // The navigation button finishes the whole activity, not just this fragment.
    toolbar.setNavigationOnClickListener(v -> {
      requireActivity().finish();
    });

    // The header and content views must exist before the switch below, which places them into the
    // layout.
    bottomSheetHeaderView = createHeaderView();
    bottomSheetHeaderView.bindLifecycle(this, headerListener);

    bottomSheetContentView = createBottomSheetContentView();

    switch (activationLayoutType) {
      case Accessibility:
        attachViews(view);
        break;
      case Default:
        setupBottomSheet(view);
        break;
    }
  }

  /**
   * The header and content go into fixed containers; the pager's height is set only after layout,
   * because the container's height is 0 until it has been measured.
   */
  private void attachViews(@NonNull View view) {
    final ViewGroup headerContainer = view.findViewById(Ids.headerContainer);
    headerContainer.addView(bottomSheetHeaderView);

    final ViewGroup contentContainer = view.findViewById(Ids.contentContainer);
    contentContainer.addView(bottomSheetContentView);

    final ViewGroup pagerViewContainer = view.findViewById(Ids.pagerViewContainer);
    pagerViewContainer.post(() -> {
      final int bottomPadding = getResources().getDimensionPixelSize(Dimens.pager_bottom_spacing);
      final ViewGroup.LayoutParams layoutParams = pagerView.getLayoutParams();
      // For example, a container height of 1200 px with 48 px of spacing gives the pager a height
      // of 1152 px.
      layoutParams.height = pagerViewContainer.getHeight() - bottomPadding;
      pagerView.setLayoutParams(layoutParams);
    });
  }

  /**
   * Called once from each onViewCreated; the returned view is placed below the header.
   */
  public abstract View createBottomSheetContentView();

  public abstract SpanList createContent();

  public abstract ActivationConfig getConfig();

  /**
   * Runs only after the requirements fragment reports result code 1.
   */
  public abstract void onActivated();

  /**
   * Receives the header toggle's checked value unchanged.
   */
  public abstract void onActivationResult(boolean isDisabled);

  /**
   * Called when the bottom sheet reports its action; only the Default layout installs that
   * listener.
   */
  public abstract void onContinue();

  /**
   * Moving from a StepState to this state brings the title back; the change is posted to the
   * header's queue, so it runs after setScreenState.
   */
  public final void showLoading(boolean isLoading) {
    final SelectControlView.ScreenState.CheckedState newState = new SelectControlView.ScreenState.CheckedState(isLoading);
    bottomSheetHeaderView.setScreenState(newState);
    if (currentState instanceof SelectControlView.ScreenState.StepState) {
      bottomSheetHeaderView.post(() -> showHeaderTitle());
    }
    currentState = newState;
  }

  /**
   * Moving from an ErrorState to this state clears the title, also posted; from any other state
   * the title is left as it is.
   */
  public final void showError(int step) {
    final SelectControlView.ScreenState.StepState newState = new SelectControlView.ScreenState.StepState(step);
    bottomSheetHeaderView.setScreenState(newState);
    if (currentState instanceof SelectControlView.ScreenState.ErrorState) {
      bottomSheetHeaderView.post(() -> hideHeaderTitle());
    }
    currentState = newState;
  }

  /**
   * Leaves the title unchanged, whatever the previous state was.
   */
  public final void showFailure(ActivationError result) {
    final SelectControlView.ScreenState.ErrorState newState = new SelectControlView.ScreenState.ErrorState(result);
    bottomSheetHeaderView.setScreenState(newState);
    currentState = newState;
  }

  /**
   * A null intent is ignored rather than passed to startActivity.
   */
  public final void launchIntent(Intent intent) {
    if (intent != null) {
      startActivity(intent);
    }
  }

  /**
   * Forwarded from the pager, with isLast telling whether the page is the final one.
   */
  public abstract void onPageSelected(int page, boolean isLast);

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Resolved here, before onCreateView, so the layout and the attach path both follow the same
    // choice.
    activationLayoutType = ActivationLayoutResolver.resolveLayoutType(requireContext());
  }
}
