package com.zalsavel.payments.android.ui.transition;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.transition.Slide;
import androidx.transition.TransitionValues;

import org.jetbrains.annotations.NotNull;

import resources.StyleableAttrs;

/**
 * A slide transition that can use a different screen edge for views coming in and views going out.
 * Both edges are read from XML attributes, and when the class is built in code both default to
 * bottom. Before each appear or disappear call, the matching edge is set on the inherited Slide,
 * which supports only one edge at a time.
 */
public final class SlideInOut extends Slide {

    private int slideInEdge = Gravity.BOTTOM;

    private int slideOutEdge = Gravity.BOTTOM;

    public SlideInOut() {
        super();
    }

    public SlideInOut(Context context, @NotNull AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.SlideInOut);
        try {
            // If an attribute is missing, 0 is passed to convertSlideEdge, which maps it to START,
            // not BOTTOM.
            slideInEdge = convertSlideEdge(typedArray.getInteger(StyleableAttrs.SlideInOut_slideInEdge, 0));
            slideOutEdge = convertSlideEdge(typedArray.getInteger(StyleableAttrs.SlideInOut_slideOutEdge, 0));
        } finally {
            typedArray.recycle();
        }
    }

    /** Maps the attribute's enum value to a gravity edge. */
    private final int convertSlideEdge(int value) {
        switch (value) {
            case 0: {
                return Gravity.START;
            }

            case 1: {
                return Gravity.END;
            }

            case 2: {
                return Gravity.TOP;
            }

            case 3: {
                return Gravity.BOTTOM;
            }

            default: {
                // Any value other than 0 to 3 throws when the transition is inflated.
                throw new AssertionError("Unknown value " + value);
            }
        }
    }

    @org.jetbrains.annotations.Nullable
    @Override
    public Animator onAppear(@NotNull ViewGroup sceneRoot, @NotNull View view, TransitionValues startValues, TransitionValues endValues) {
        // The single inherited edge is switched on each call, so it must be set right before
        // delegating to Slide.
        this.setSlideEdge(slideInEdge);
        return super.onAppear(sceneRoot, view, startValues, endValues);
    }

    @org.jetbrains.annotations.Nullable
    @Override
    public Animator onDisappear(@NotNull ViewGroup sceneRoot, @NotNull View view, TransitionValues startValues, TransitionValues endValues) {
        this.setSlideEdge(slideOutEdge);
        return super.onDisappear(sceneRoot, view, startValues, endValues);
    }
}
