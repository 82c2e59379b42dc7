package app.indicator;

import sb.j_2;

/**
 * Declaration order matters: PagerIndicatorView.setState switches on ordinal().
 */
public enum DotState {
   NORMAL(0),
   SELECTED(1),
   EDGE(2),
   HIDDEN(3);

   public static final DotState.Companion Companion = new DotState.Companion((j_2)null);
   private final int index;

   private DotState(int index) {
      this.index = index;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(j_2 marker) {
         this();
      }
   }
}
