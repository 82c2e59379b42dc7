/*
 * Decides which dot indexes out of totalDots fall in a window of at most maxVisibleDots, and
 * writes a DotState for each index. The constructor calls computeWindow to place the first window
 * around the selected index. setCurrentSelectedDotIndex later slides the window when the selection
 * reaches or passes an end. Both paths rebuild the state map with updateDotStates. The caller
 * supplies the map's keys; the code only overwrites their values and never adds or removes keys.
 */
package app.indicator;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class VisibleWindow {
   private int maxVisibleDots;
   /**
    * Only the keys already present are given states. Its size is also used as the total dot count.
    */
   private Map<Integer, DotState> totalDots;
   private int lastSelectedDotIndex;
   private ArrayList<Integer> lastVisibleDotsIndexes;
   private int currentSelectedDotIndex;
   private ArrayList<Integer> currentVisibleDotsIndexes;

   public VisibleWindow() {
      // 63 sets all six mask bits, so every parameter takes its default. Example: with max 0 and
      // an empty map, computeWindow gets endIndex -1 and startIndex 0, which leaves the visible
      // list empty.
      this(0, (Map)null, 0, (ArrayList)null, 0, (ArrayList)null, 63, (DefaultConstructorMarker)null);
   }

   public VisibleWindow(int maxVisibleDots, Map<Integer, DotState> totalDots, int lastSelectedDotIndex, ArrayList<Integer> lastVisibleDotsIndexes, int currentSelectedDotIndex, ArrayList<Integer> currentVisibleDotsIndexes) {
      Intrinsics.checkNotNullParameter(totalDots, "totalDots");
      Intrinsics.checkNotNullParameter(lastVisibleDotsIndexes, "lastVisibleDotsIndexes");
      Intrinsics.checkNotNullParameter(currentVisibleDotsIndexes, "currentVisibleDotsIndexes");
      this.maxVisibleDots = maxVisibleDots;
      this.totalDots = totalDots;
      this.lastSelectedDotIndex = lastSelectedDotIndex;
      this.lastVisibleDotsIndexes = lastVisibleDotsIndexes;
      this.currentSelectedDotIndex = currentSelectedDotIndex;
      this.currentVisibleDotsIndexes = currentVisibleDotsIndexes;
      this.computeWindow();
   }

   // Default-arguments constructor: a set bit in mask replaces that parameter with its default.
   public VisibleWindow(int maxVisibleDots, Map totalDots, int lastSelectedDotIndex, ArrayList lastVisibleDotsIndexes, int currentSelectedDotIndex, ArrayList currentVisibleDotsIndexes, int mask, DefaultConstructorMarker marker) {
      this((mask & 1) != 0 ? 0 : maxVisibleDots,
              (mask & 2) != 0 ? new LinkedHashMap() : totalDots,
              (mask & 4) != 0 ? 0 : lastSelectedDotIndex,
              (mask & 8) != 0 ? new ArrayList() : lastVisibleDotsIndexes,
              (mask & 16) == 0 ? currentSelectedDotIndex : 0,
              (mask & 32) != 0 ? new ArrayList() : currentVisibleDotsIndexes);
   }

   // Picks the visible range so that the dot after the selected one is still shown.
   private final void computeWindow() {
      int selectedIndex = this.currentSelectedDotIndex;
      // Example with max 5 and 10 dots: selection 2 is below 4, so the window is 0..4. Selection 6
      // gives endIndex min(7, 9) = 7 and start 3, so the window is 3..7. Selection 9 gives end 9
      // and start 5.
      int endIndex = this.maxVisibleDots - 1;
      int startIndex;
      if (selectedIndex >= endIndex) {
         selectedIndex++;
         endIndex = Math.min(selectedIndex, this.totalDots.size() - 1);
         startIndex = endIndex - this.maxVisibleDots + 1;
      } else {
         startIndex = 0;
      }

      this.setVisibleRange(startIndex, endIndex);
      this.updateDotStates();
   }

   // Range ends that are not the first or last dot overall are drawn as edge dots.
   private final void updateDotStates() {
      for (Map.Entry<Integer, DotState> entry : this.totalDots.entrySet()) {
         int index = ((Number)entry.getKey()).intValue();
         DotState state;
         if (index == this.currentSelectedDotIndex) {
            state = DotState.SELECTED;
         } else if (index == ((Number)CollectionsKt.first(this.currentVisibleDotsIndexes)).intValue() && ((Number)CollectionsKt.first(this.currentVisibleDotsIndexes)).intValue() != 0
                 || index == ((Number)CollectionsKt.last(this.currentVisibleDotsIndexes)).intValue() && ((Number)CollectionsKt.last(this.currentVisibleDotsIndexes)).intValue() != this.totalDots.size() - 1) {
            state = DotState.EDGE;
         } else if (index >= ((Number)CollectionsKt.first(this.currentVisibleDotsIndexes)).intValue() && index <= ((Number)CollectionsKt.last(this.currentVisibleDotsIndexes)).intValue()) {
            state = DotState.NORMAL;
         } else {
            state = DotState.HIDDEN;
         }

         // Replacing the value of an existing key is not a structural change to the map, so
         // writing during this iteration does not break the iterator.
         this.totalDots.put(index, state);
      }

   }

   private final void setVisibleRange(int startIndex, int endIndex) {
      this.currentVisibleDotsIndexes.clear();
      // Fills the inclusive range in ascending order; when startIndex is greater than endIndex the
      // list is left empty.
      if (startIndex <= endIndex) {
         while(true) {
            this.currentVisibleDotsIndexes.add(startIndex);
            if (startIndex == endIndex) {
               break;
            }

            ++startIndex;
         }
      }

      // After this line both fields refer to the same list object, so the "last" window read by
      // setCurrentSelectedDotIndex is the current one, and the next clear empties both.
      this.lastVisibleDotsIndexes = this.currentVisibleDotsIndexes;
   }

   public final int getFirstVisibleDotIndex() {
      // Requires a non-empty window, because first throws on an empty list.
      return Math.max(0, ((Number)CollectionsKt.first(this.currentVisibleDotsIndexes)).intValue());
   }

   public final Map<Integer, DotState> getTotalDots() {
      return this.totalDots;
   }

   // Shifts the visible range when the selection reaches or passes one of its ends.
   public final void setCurrentSelectedDotIndex(int index) {
      this.currentSelectedDotIndex = index;
      // Example with window 3..7 of 10 dots and max 5. Selecting 7 moves forward: end min(8, 9) =
      // 8, so the window becomes 4..8. Selecting 3 moves backward: start 2, so the window becomes
      // 2..6. Selecting the last dot, 9, while the window is 5..9 triggers neither case, so the
      // window stays.
      boolean scrollsForward = index != this.totalDots.size() - 1 && index == ((Number)CollectionsKt.last(this.lastVisibleDotsIndexes)).intValue()
              || index > ((Number)CollectionsKt.last(this.lastVisibleDotsIndexes)).intValue();
      boolean scrollsBackward = index != 0 && index == ((Number)CollectionsKt.first(this.lastVisibleDotsIndexes)).intValue()
              || index < ((Number)CollectionsKt.first(this.lastVisibleDotsIndexes)).intValue();
      if (scrollsForward) {
         int endIndex = Math.min(index + 1, this.totalDots.size() - 1);
         this.setVisibleRange(endIndex - (this.maxVisibleDots - 1), endIndex);
      } else if (scrollsBackward) {
         // A jump far before the window also ends here. Example: selecting 0 while the window is
         // 5..9 gives start max(-1, 0) = 0, so the window becomes 0..4.
         int startIndex = Math.max(index - 1, 0);
         this.setVisibleRange(startIndex, this.maxVisibleDots - 1 + startIndex);
      }

      this.updateDotStates();
      this.lastSelectedDotIndex = this.currentSelectedDotIndex;
   }

   @Override
   public boolean equals(Object o) {
      if (this != o) {
         if (o instanceof VisibleWindow) {
            VisibleWindow other = (VisibleWindow)o;
            // All six fields take part, including both index lists, which after setVisibleRange
            // refer to the same list.
            if (this.maxVisibleDots == other.maxVisibleDots && Intrinsics.areEqual(this.totalDots, other.totalDots) && this.lastSelectedDotIndex == other.lastSelectedDotIndex && Intrinsics.areEqual(this.lastVisibleDotsIndexes, other.lastVisibleDotsIndexes) && this.currentSelectedDotIndex == other.currentSelectedDotIndex && Intrinsics.areEqual(this.currentVisibleDotsIndexes, other.currentVisibleDotsIndexes)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   @Override
   public int hashCode() {
      int result = this.maxVisibleDots;
      Map dots = this.totalDots;
      int currentVisibleHash = 0;
      int totalDotsHash;
      if (dots != null) {
         totalDotsHash = dots.hashCode();
      } else {
         totalDotsHash = 0;
      }

      // Standard 31-multiplier combination in field order, matching the fields that equals
      // compares.
      result = (result * 31 + totalDotsHash) * 31 + this.lastSelectedDotIndex;
      ArrayList indexes = this.lastVisibleDotsIndexes;
      int lastVisibleHash;
      if (indexes != null) {
         lastVisibleHash = indexes.hashCode();
      } else {
         lastVisibleHash = 0;
      }

      indexes = this.currentVisibleDotsIndexes;
      if (indexes != null) {
         currentVisibleHash = indexes.hashCode();
      }

      result = ((result * 31 + lastVisibleHash) * 31 + this.currentSelectedDotIndex) * 31 + currentVisibleHash;
      return result;
   }

   @Override
   public String toString() {
      return "OttoPagerIndicatorVisibleWindow(maxVisibleDots=" + this.maxVisibleDots + ", totalDots=" + this.totalDots + ", lastSelectedDotIndex=" + this.lastSelectedDotIndex + ", lastVisibleDotsIndexes=" + this.lastVisibleDotsIndexes + ", currentSelectedDotIndex=" + this.currentSelectedDotIndex + ", currentVisibleDotsIndexes=" + this.currentVisibleDotsIndexes + ")";
   }
}
