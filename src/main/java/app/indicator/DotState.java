/*
 * Four display states for one indicator dot: VisibleWindow assigns one to each dot index, and
 * PagerIndicatorView switches on their ordinals to choose an animation.
 */
package app.indicator;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum DotState {
   NORMAL(0),
   SELECTED(1),
   EDGE(2),
   HIDDEN(3);

   public static final DotState.Companion Companion = new DotState.Companion((DefaultConstructorMarker)null);
   private final int index;

   private DotState(int index) {
      this.index = index;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
