/*
 * Builds a list of screen rectangles for an ExclusionRectSource from an XML resource whose id is
 * stored in the bundle metadata. read gets a parser for that id from the injected provider and
 * streams the document through a lazy sequence of start tags. A viewport tag sets width and height
 * scale factors from the display metrics. Each valid area tag then becomes a Rect resized around
 * its centre by those factors. The two factors are mutable state shared between pipeline stages,
 * so tag order in the document matters. A missing id or a parse failure yields an empty list.
 */
package app.card.session;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import kotlin.TuplesKt;
import logging.Logger;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.FloatRef;

public final class TouchAreasReader implements ExclusionRectSource {

    private final Bundle metadata;
    /**
     * Maps a resource id to an open parser; read closes the parser it receives.
     */
    private final kotlin.jvm.functions.Function1<Integer, XmlResourceParser> parserProvider;
    /**
     * Supplies the screen width and height in pixels, the numerators of the viewport scale.
     */
    private final DisplayMetrics displayMetrics;


    public TouchAreasReader(DisplayMetrics displayMetrics,
                            Bundle metadata,
                            kotlin.jvm.functions.Function1<? super Integer, ? extends XmlResourceParser> parserProvider) {
        this.displayMetrics = displayMetrics;
        this.metadata = metadata;
        this.parserProvider = (kotlin.jvm.functions.Function1<Integer, XmlResourceParser>) parserProvider;
    }

    @Override
    public List<Rect> read() {
        // -1 serves as the not-set default, so a missing key and an explicit -1 both mean no touch
        // areas.
        int touchAreasResId = metadata.getInt("com.zalsavel.payments.sdk.touch_areas", -1);
        if (touchAreasResId == -1)
            return kotlin.collections.CollectionsKt.emptyList();

        try {
            // The token generator rethrows parser exceptions unchecked; these lines let the catch below name them.
            if (false) {
                throw (XmlPullParserException) null;
            }
            if (false) {
                throw (IOException) null;
            }
            // If the provider throws Resources.NotFoundException, the catch below turns it into an
            // empty list.
            XmlResourceParser parser = parserProvider.invoke(touchAreasResId);
            try {

            // The FloatRef boxes let the lambdas below change the scale. Both start at 1, so areas
            // met before any viewport tag, or in a document without one, keep their size.
            FloatRef widthScale = new FloatRef();
            widthScale.element = 1;
            FloatRef heightScale = new FloatRef();
            heightScale.element = 1;

            // The sequence is lazy and runs each token through every stage before reading the
            // next, so a viewport tag affects only the area tags after it. toList forces the whole
            // pass here, inside the try, before the parser is closed.
            return kotlin.sequences.SequencesKt.toList(
                kotlin.sequences.SequencesKt.mapNotNull(
                    kotlin.sequences.SequencesKt.filter(
                        kotlin.sequences.SequencesKt.mapNotNull(
                            kotlin.sequences.SequencesKt.generateSequence(() -> {
                                try {
                                    int type = parser.nextToken();
                                    // Returning null at END_DOCUMENT ends generateSequence.
                                    return (type == XmlPullParser.END_DOCUMENT) ? null : TuplesKt.to(type, parser);
                                } catch (Throwable throwable) {
                                    // The helper always throws; the throw keyword lets the lambda
                                    // compile without a return value.
                                    throw rethrowUnchecked(throwable);
                                }
                            }),
                            item -> {
                                int type = item.getFirst();
                                XmlResourceParser parser1 = item.getSecond();
                                // Every token other than a start tag maps to null and is dropped
                                // by mapNotNull.
                                return (type == XmlPullParser.START_TAG) ? TuplesKt.to(parser1.getName(), parser1) : null;
                            }),
                        item -> {
                            String xmlName = item.getFirst();
                            if (Intrinsics.areEqual(xmlName, "viewport")) {
                                // Reads from parser, the same object as item.getSecond(). If
                                // either attribute is missing it reads as -1, and the previous
                                // scale stays in place.
                                int width = parser.getAttributeIntValue(null, "width", -1);
                                int height = parser.getAttributeIntValue(null, "height", -1);
                                if (!(width == -1 || height == -1)) {
                                    // A screen 1080 pixels wide with a viewport width of 360 gives
                                    // widthScale 3.0.
                                    widthScale.element = (float) displayMetrics.widthPixels / (float) width;
                                    heightScale.element = (float) displayMetrics.heightPixels / (float) height;
                                }
                            }

                            // Viewport tags are filtered out after their side effect; only area
                            // tags reach the mapping stage.
                            return Intrinsics.areEqual(xmlName, "area");
                        }),
                    item ->  {
                        XmlResourceParser parser1 = item.getSecond();

                        int left = parser1.getAttributeIntValue(null, "left", -1);
                        int right = parser1.getAttributeIntValue(null, "right", -1);
                        int top = parser1.getAttributeIntValue(null, "top", -1);
                        int bottom = parser1.getAttributeIntValue(null, "bottom", -1);

                        // Missing attributes read as -1 and fail these checks. An absent left or
                        // top is negative, and an absent right or bottom falls below a start that
                        // is at least 0. Zero-size areas pass.
                        if (!(left < 0 || right < left || top < 0 || bottom < top)) {
                            int rectWidth = right - left;
                            int rectHeight = bottom - top;

                            // Grow the area around its centre by the viewport-to-screen scale
                            int rectWidthDiff = (int) ((float) rectWidth * widthScale.element) - rectWidth;
                            // With left 100, right 200 and widthScale 3, rectWidth is 100 and
                            // scales to 300, so the diff is 200 and the result spans 0 to 300.
                            // Integer division rounds toward zero, so a diff of 5 adds 2 on each
                            // side. A scale below 1 gives a negative diff and shrinks the area.
                            int rectHeightDiff = (int) ((float) rectHeight * heightScale.element) - rectHeight;

                            return new Rect(
                                left - rectWidthDiff / 2,
                                top - rectHeightDiff / 2,
                                right + rectWidthDiff / 2,
                                bottom + rectHeightDiff / 2);
                        }

                        // A null result drops the invalid area from the list.
                        return null;
                    }));
            } finally {
                // Runs after toList has consumed the sequence, or when parsing throws partway
                // through.
                parser.close();
            }
        }
        catch (Resources.NotFoundException | XmlPullParserException | IOException exception) {
            // Logs the failure and falls back to no areas; exception types not listed here
            // propagate to the caller.
            Logger.Companion.create("AreasReader").error("Error parsing touch areas metadata", exception);
            return kotlin.collections.CollectionsKt.emptyList();
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original checked exception propagates as is. The RuntimeException return type exists
        // only so callers can write throw.
        throw (T) thrown;
    }
}
