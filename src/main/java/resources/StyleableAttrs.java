package resources;

import com.telrirex.vendeya.R;

/**
 * Resource holder (transition attributes of the readers screens): the names the transitions read,
 * pointing at the generated R.
 */
public final class StyleableAttrs {
    public static final int[] ChangeBoundsByTarget = R.styleable.ChangeBoundsByTarget;
    public static final int ChangeBoundsByTarget_startTargetId = R.styleable.ChangeBoundsByTarget_startTargetId;
    public static final int ChangeBoundsByTarget_endTargetId = R.styleable.ChangeBoundsByTarget_endTargetId;
    public static final int[] Scale = R.styleable.Scale;
    public static final int Scale_startScale = R.styleable.Scale_startScale;
    public static final int Scale_endScale = R.styleable.Scale_endScale;
    public static final int[] SlideInOut = R.styleable.SlideInOut;
    public static final int SlideInOut_slideInEdge = R.styleable.SlideInOut_slideInEdge;
    public static final int SlideInOut_slideOutEdge = R.styleable.SlideInOut_slideOutEdge;
}
