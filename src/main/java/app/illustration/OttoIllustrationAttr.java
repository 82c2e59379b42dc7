/*
 * Resolves an illustration and its color from a view's styled attributes once, at construction,
 * and keeps only the two enum values. The TypedArray is consumed: the constructor recycles it
 * whether or not reading succeeds, and any read error propagates after the recycle.
 */
package app.illustration;

import android.content.res.TypedArray;
import sa.StyleableRes;
import kotlin.jvm.internal.Intrinsics;

public final class OttoIllustrationAttr {
    private OttoIllustration illustration;
    private OttoColor color;
    private final TypedArray attrsTypedArray;

    public OttoIllustrationAttr(TypedArray typedArray) {
        Intrinsics.checkNotNullParameter(typedArray, "attrsTypedArray");
        attrsTypedArray = typedArray;
        illustration = OttoIllustration.CERTIFICATES;
        color = OttoColor.DEFAULT;
        try {
            // The current defaults are passed as fallbacks, so a missing attribute yields
            // CERTIFICATES or DEFAULT. An unknown id gives the same result through fromId.
            illustration = OttoIllustration.Companion.fromId(typedArray.getInt(StyleableRes.illustration, illustration.getId()));
            color = OttoColor.Companion.fromId(typedArray.getInt(StyleableRes.illustrationColor, color.getId()));
        } finally {
            attrsTypedArray.recycle();
        }
    }

    public final OttoIllustration getIllustration() {
        return illustration;
    }

    public final OttoColor getColor() {
        return color;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof OttoIllustrationAttr) && Intrinsics.areEqual(attrsTypedArray, ((OttoIllustrationAttr) obj).attrsTypedArray);
        }
        return true;
    }

    @Override
    public int hashCode() {
        TypedArray typedArray = attrsTypedArray;
        return typedArray != null ? typedArray.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "OttoIllustrationAttr(attrsTypedArray=" + attrsTypedArray + ")";
    }
}
