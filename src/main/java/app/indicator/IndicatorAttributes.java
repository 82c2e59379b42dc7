/*
 * Reads the indicator's styled XML attributes once at construction and keeps them as plain fields.
 * The TypedArray is recycled at the end of the constructor, so the getters only return the copied
 * values. Equality, hashing and toString use only the array reference.
 */
package app.indicator;

import androidx.core.content.res.ResourcesCompat;

import android.content.res.TypedArray;

import res.ColorRes;
import res.StyleableRes;

import kotlin.jvm.internal.Intrinsics;

public final class IndicatorAttributes {
   private final TypedArray typedArray;
   private int maxVisibleDots;
   private int unselectedDotColor;
   private int selectedDotColor;
   private boolean animated;
   private String primaryText;
   private String secondaryText;

   public IndicatorAttributes(TypedArray attrsTypedArray) {
      Intrinsics.checkNotNullParameter(attrsTypedArray, "attrsTypedArray");
      this.typedArray = attrsTypedArray;
      // The field holds 5 before the read, and 5 is also the fallback that getInt uses when the
      // attribute is absent.
      this.maxVisibleDots = 5;

      try {
         this.maxVisibleDots = attrsTypedArray.getInt(StyleableRes.indicatorMaxVisibleDots, 5);
         // When the attribute is absent, the fallback colour is resolved from a colour resource
         // with a null theme, so theme attributes in that resource are not applied.
         this.unselectedDotColor = attrsTypedArray.getColor(StyleableRes.indicatorUnselectedDotColor, ResourcesCompat.getColor(attrsTypedArray.getResources(), ColorRes.indicatorUnselectedDot, null));
         this.selectedDotColor = attrsTypedArray.getColor(StyleableRes.indicatorSelectedDotColor, ResourcesCompat.getColor(attrsTypedArray.getResources(), ColorRes.indicatorSelectedDot, null));
         this.animated = attrsTypedArray.getBoolean(StyleableRes.indicatorAnimated, false);
         // getString returns null for an absent attribute, so both text fields may be null.
         this.primaryText = attrsTypedArray.getString(StyleableRes.indicatorPrimaryText);
         this.secondaryText = attrsTypedArray.getString(StyleableRes.indicatorSecondaryText);
      } finally {
         // Recycling in finally returns the array even if a read throws; after this the array must
         // not be read again, which is why every value is copied above.
         this.typedArray.recycle();
      }

   }

   public final boolean isAnimated() {
      return this.animated;
   }

   public final int getMaxVisibleDots() {
      return this.maxVisibleDots;
   }

   public final String getPrimaryText() {
      return this.primaryText;
   }

   public final String getSecondaryText() {
      return this.secondaryText;
   }

   public final int getSelectedDotColor() {
      return this.selectedDotColor;
   }

   @Override
   public boolean equals(Object o) {
      if (this != o) {
         if (o instanceof IndicatorAttributes) {
            IndicatorAttributes other = (IndicatorAttributes)o;
            // Only the TypedArray reference is compared, so two instances with equal colours and
            // counts but built from different arrays are not equal.
            if (Intrinsics.areEqual(this.typedArray, other.typedArray)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public final int getUnselectedDotColor() {
      return this.unselectedDotColor;
   }

   @Override
   public int hashCode() {
      // The hash is built from the same single field that equals compares, which keeps the two
      // consistent.
      TypedArray array = this.typedArray;
      int hash;
      if (array != null) {
         hash = array.hashCode();
      } else {
         hash = 0;
      }

      return hash;
   }

   @Override
   public String toString() {
      return "OttoPagerIndicatorAttributes(attrsTypedArray=" + this.typedArray + ")";
   }
}
