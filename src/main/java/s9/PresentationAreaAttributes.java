package s9;

import android.content.res.TypedArray;

import com.telrirex.vendeya.R;

/**
 * Reads the presentation area's styleable attributes once and recycles the array. An override
 * padding that is not set stays null, so the component falls back to its density default.
 */
public final class PresentationAreaAttributes {
    private final PresentationAreaStyle style;
    private final int basePaddingLeft;
    private final int basePaddingTop;
    private final int basePaddingRight;
    private final int basePaddingBottom;
    private final Integer overridePaddingLeft;
    private final Integer overridePaddingTop;
    private final Integer overridePaddingRight;
    private final Integer overridePaddingBottom;

    public PresentationAreaAttributes(TypedArray array) {
        try {
            style = PresentationAreaStyle.fromValue(array.getInt(R.styleable.OttoPresentationAreaComponent_presentationAreaStyle, 0));
            basePaddingLeft = array.getDimensionPixelSize(R.styleable.OttoPresentationAreaComponent_presentationAreaBasePaddingLeft, 0);
            basePaddingTop = array.getDimensionPixelSize(R.styleable.OttoPresentationAreaComponent_presentationAreaBasePaddingTop, 0);
            basePaddingRight = array.getDimensionPixelSize(R.styleable.OttoPresentationAreaComponent_presentationAreaBasePaddingRight, 0);
            basePaddingBottom = array.getDimensionPixelSize(R.styleable.OttoPresentationAreaComponent_presentationAreaBasePaddingBottom, 0);
            overridePaddingLeft = optional(array, R.styleable.OttoPresentationAreaComponent_presentationAreaOverridePaddingLeft);
            overridePaddingTop = optional(array, R.styleable.OttoPresentationAreaComponent_presentationAreaOverridePaddingTop);
            overridePaddingRight = optional(array, R.styleable.OttoPresentationAreaComponent_presentationAreaOverridePaddingRight);
            overridePaddingBottom = optional(array, R.styleable.OttoPresentationAreaComponent_presentationAreaOverridePaddingBottom);
        } finally {
            array.recycle();
        }
    }

    private static Integer optional(TypedArray array, int index) {
        return array.hasValue(index) ? array.getDimensionPixelSize(index, 0) : null;
    }

    public PresentationAreaStyle getStyle() {
        return style;
    }

    public int getBasePaddingLeft() {
        return basePaddingLeft;
    }

    public int getBasePaddingTop() {
        return basePaddingTop;
    }

    public int getBasePaddingRight() {
        return basePaddingRight;
    }

    public int getBasePaddingBottom() {
        return basePaddingBottom;
    }

    public Integer getOverridePaddingLeft() {
        return overridePaddingLeft;
    }

    public Integer getOverridePaddingTop() {
        return overridePaddingTop;
    }

    public Integer getOverridePaddingRight() {
        return overridePaddingRight;
    }

    public Integer getOverridePaddingBottom() {
        return overridePaddingBottom;
    }
}
