/*
 * Draws one pager dot as the single child of a horizontal LinearLayoutCompat and animates it
 * between the four DotState values. Three animator resources are each inflated twice: the "in"
 * copy gets an accelerate-decelerate interpolator and the "out" copy gets SmoothInterpolator.
 * setState cancels every animator, then picks what to play from the pair (stored state, new state)
 * and stores the new state. The colour and diameter setters only update fields, which are read the
 * next time a drawable or the dot is created.
 */
package app.indicator;

import androidx.core.content.res.ResourcesCompat;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.appcompat.widget.LinearLayoutCompat;

import res.AnimatorRes;
import res.ColorRes;
import res.DimenRes;
import res.IntegerRes;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import animation.AnimatorUtils;

import interpolator.SmoothInterpolator;

public final class PagerIndicatorView extends LinearLayoutCompat {
   /**
    * The "from" state that setState switches on. It starts as NORMAL, and setDotStates can
    * overwrite it without playing any animation.
    */
   private DotState dotStates;
   private final Animator normalOutAnimator;
   private final Animator normalInAnimator;
   private final Animator selectedOutAnimator;
   private final Animator selectedInAnimator;
   private final Animator edgeOutAnimator;
   private final Animator edgeInAnimator;
   /**
    * The integer resource is widened to long. It is applied as a start delay to the edge animators
    * and the normal "in" animator in some transitions.
    */
   private final long startDelay;
   private int unselectedDotDiameterPx;
   private int selectedDotColor;
   private int unselectedDotColor;

   public PagerIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.dotStates = DotState.NORMAL;
      // Read only by initDots when the dot is created. Changing it later through the setter does
      // not resize the dot that already exists.
      this.unselectedDotDiameterPx = this.getResources().getDimensionPixelSize(DimenRes.indicatorDotDiameter);
      this.selectedDotColor = ResourcesCompat.getColor(this.getResources(), ColorRes.indicatorSelectedDot, context.getTheme());
      this.unselectedDotColor = ResourcesCompat.getColor(this.getResources(), ColorRes.indicatorUnselectedDot, context.getTheme());
      this.startDelay = this.getResources().getInteger(IntegerRes.indicatorAnimationDelay);
      int animatorResId = AnimatorRes.indicatorNormal;
      // Inflating each resource twice gives two independent Animator objects, so the "in" and
      // "out" copies can run and be cancelled separately with different interpolators.
      this.normalInAnimator = this.createAccelerateAnimator(animatorResId);
      this.normalOutAnimator = this.createCustomAnimator(animatorResId);
      animatorResId = AnimatorRes.indicatorSelected;
      this.selectedInAnimator = this.createAccelerateAnimator(animatorResId);
      this.selectedOutAnimator = this.createCustomAnimator(animatorResId);
      animatorResId = AnimatorRes.indicatorEdge;
      this.edgeInAnimator = this.createAccelerateAnimator(animatorResId);
      this.edgeOutAnimator = this.createCustomAnimator(animatorResId);
      // Must run after the colours and diameter are set, because it reads them. Its
      // setState(NORMAL) call, made while the stored state is already NORMAL, takes the NORMAL to
      // NORMAL path: it sets the unselected drawable and starts selectedOutAnimator.
      this.initDots();
   }

   // Default-arguments constructor: a set bit in mask replaces that parameter with its default.
   public PagerIndicatorView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
      this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
   }

   private final void showUnselectedDot() {
      // A new drawable is built on every call, so a colour changed through the setters takes
      // effect here.
      this.getDotView().setBackground(this.createDotDrawable(false));
      AnimatorUtils.start(this.selectedOutAnimator, this.getDotView());
   }

   /**
    * Cancelling all six stops any animator left over from an earlier transition before the next
    * one starts on the same dot view.
    */
   private final void cancelAnimators() {
      AnimatorUtils.cancel(this.selectedOutAnimator);
      AnimatorUtils.cancel(this.selectedInAnimator);
      AnimatorUtils.cancel(this.edgeInAnimator);
      AnimatorUtils.cancel(this.edgeOutAnimator);
      AnimatorUtils.cancel(this.normalInAnimator);
      AnimatorUtils.cancel(this.normalOutAnimator);
   }

   private final Animator createAccelerateAnimator(int animatorResId) {
      Animator animator = AnimatorInflater.loadAnimator(this.getContext(), animatorResId);
      // Throws if loadAnimator returned null instead of handing back a null animator.
      Intrinsics.checkNotNullExpressionValue(animator, "animator");
      animator.setInterpolator(new AccelerateDecelerateInterpolator());
      return animator;
   }

   private final Animator createCustomAnimator(int animatorResId) {
      Animator animator = AnimatorInflater.loadAnimator(this.getContext(), animatorResId);
      Intrinsics.checkNotNullExpressionValue(animator, "AnimatorInflater.loadAni\u2026r(context, animatorResId)");
      animator.setInterpolator(new SmoothInterpolator(null, 1, null));
      return animator;
   }

   private final Drawable createDotDrawable(boolean isSelected) {
      GradientDrawable drawable = new GradientDrawable();
      // 1 is GradientDrawable.OVAL, so the dot is a filled oval that fits the view's bounds; it is
      // a circle when the view is square.
      drawable.setShape(1);
      int color;
      if (isSelected) {
         color = this.selectedDotColor;
      } else {
         color = this.unselectedDotColor;
      }

      drawable.setColor(color);
      return drawable;
   }

   private final void initDots() {
      this.setOrientation(HORIZONTAL);
      this.setGravity(Gravity.CENTER);
      View dot = new View(this.getContext());
      // Inside this subclass, LayoutParams resolves to LinearLayoutCompat.LayoutParams. The dot is
      // sized unselectedDotDiameterPx on both sides.
      LayoutParams layoutParams = new LayoutParams(this.unselectedDotDiameterPx, this.unselectedDotDiameterPx);
      dot.setLayoutParams(layoutParams);
      dot.setBackground(this.createDotDrawable(false));
      // The dot must be child 0, because getDotView reads that index on every transition.
      this.addView(dot);
      this.setState(this.dotStates);
   }

   private final View getDotView() {
      View child = this.getChildAt(0);
      // If the dot has been removed, getChildAt returns null and this check throws.
      Intrinsics.checkNotNullExpressionValue(child, "getChildAt(0)");
      return child;
   }

   private final void showSelectedDot() {
      this.getDotView().setBackground(this.createDotDrawable(true));
      AnimatorUtils.start(this.selectedInAnimator, this.getDotView());
   }

   public final DotState getDotStates() {
      return this.dotStates;
   }

   public final void setDotStates(DotState dotStates) {
      Intrinsics.checkNotNullParameter(dotStates, "<set-?>");
      // Stores the state without animating, so the next setState chooses its transition from this
      // value.
      this.dotStates = dotStates;
   }

   public final void setSelectedDotColor(int selectedDotColor) {
      this.selectedDotColor = selectedDotColor;
   }

   public final void setSize(int size) {
      // Resizes this container to size by size. The dot child keeps the diameter it was created
      // with.
      LayoutParams layoutParams = new LayoutParams(size, size);
      this.setLayoutParams(layoutParams);
   }

   // Cancels running animations and animates the dot from its current state into newState.
   public final void setState(DotState newState) {
      Intrinsics.checkNotNullParameter(newState, "newState");
      this.cancelAnimators();
      Animator animator;
      // Ordinals 0 to 3 are NORMAL, SELECTED, EDGE and HIDDEN, in declaration order. Example:
      // NORMAL to EDGE sets the start delay on edgeInAnimator and starts it with the dot's
      // drawable unchanged.
      switch(this.dotStates.ordinal()) {
      case 0:
         switch(newState.ordinal()) {
         case 0:
            this.showUnselectedDot();
            break;
         case 1:
            this.showSelectedDot();
            break;
         case 2:
            this.edgeInAnimator.setStartDelay(this.startDelay);
            AnimatorUtils.start(this.edgeInAnimator, this.getDotView());
            break;
         case 3:
            AnimatorUtils.start(this.normalOutAnimator, this.getDotView());
         }
         break;
      case 1:
         // Every target from SELECTED first gets the unselected drawable and starts
         // selectedOutAnimator. For EDGE, that animator is cancelled straight away and
         // edgeInAnimator is restarted instead.
         this.showUnselectedDot();
         if (newState == DotState.EDGE) {
            AnimatorUtils.cancel(this.selectedOutAnimator);
            AnimatorUtils.restart(this.edgeInAnimator, this.getDotView());
         }
         break;
      case 2:
         switch(newState.ordinal()) {
         case 0:
            this.edgeOutAnimator.setStartDelay(this.startDelay);
            AnimatorUtils.start(this.edgeOutAnimator, this.getDotView());
            break;
         case 1:
            this.showSelectedDot();
            break;
         // EDGE to EDGE plays nothing. Because cancelAnimators already ran, any animator that was
         // running stops where it was.
         case 2:
         default:
            break;
         case 3:
            AnimatorUtils.start(this.normalOutAnimator, this.getDotView());
         }
         break;
      case 3:
         // Leaving HIDDEN for NORMAL or EDGE restarts the matching edge animator, then starts
         // normalInAnimator with the delay. A start delay stays on an Animator once set, so HIDDEN
         // to SELECTED restarts normalInAnimator with whatever delay it was last given.
         switch(newState.ordinal()) {
         case 0:
            animator = this.edgeOutAnimator;
            break;
         case 1:
            AnimatorUtils.restart(this.normalInAnimator, this.getDotView());
            this.showSelectedDot();
            // The HIDDEN branches that return early store the new state themselves, because they
            // skip the assignment at the end.
            this.dotStates = newState;
            return;
         case 2:
            this.edgeInAnimator.setStartDelay(this.startDelay);
            animator = this.edgeInAnimator;
            break;
         default:
            this.dotStates = newState;
            return;
         }

         AnimatorUtils.restart(animator, this.getDotView());
         this.normalInAnimator.setStartDelay(this.startDelay);
         AnimatorUtils.start(this.normalInAnimator, this.getDotView());
      }

      // Stored last, so the transitions above still see the old state.
      this.dotStates = newState;
   }

   public final void setUnSelectedDotColor(int unselectedDotColor) {
      this.unselectedDotColor = unselectedDotColor;
   }

   public final void setUnselectedDotDiameterPx(int unselectedDotDiameterPx) {
      this.unselectedDotDiameterPx = unselectedDotDiameterPx;
   }
}
