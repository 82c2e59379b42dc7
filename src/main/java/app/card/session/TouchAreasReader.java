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

import gb.t_2;
import logging.Logger;
import sb.o_2;
import sb.u_2;

/**
 * Reads touch areas from the XML resource whose id is stored in the metadata bundle. It returns an
 * empty list when the key is absent or parsing fails.
 */
public final class TouchAreasReader implements ExclusionRectSource {

    private final Bundle metadata;
    private final rb.l_2<Integer, XmlResourceParser> parserProvider;
    private final DisplayMetrics displayMetrics;


    public TouchAreasReader(DisplayMetrics displayMetrics,
                            Bundle metadata,
                            rb.l_2<? super Integer, ? extends XmlResourceParser> parserProvider) {
        this.displayMetrics = displayMetrics;
        this.metadata = metadata;
        this.parserProvider = (rb.l_2<Integer, XmlResourceParser>) parserProvider;
    }

    @Override
    public List<Rect> read() {
        // A result of -1 means the key is missing, and no resource lookup is attempted.
        int touchAreasResId = metadata.getInt("com.zalsavel.payments.sdk.touch_areas", -1);
        if (touchAreasResId == -1)
            return hb.m_2.g();

        try {
            // The token generator rethrows parser exceptions unchecked; these lines let the catch below name them.
            if (false) {
                throw (XmlPullParserException) null;
            }
            if (false) {
                throw (IOException) null;
            }
            XmlResourceParser parser = parserProvider.g(touchAreasResId);

            // Both scales start at 1, so areas come back unchanged without a viewport tag that
            // sets both width and height. They live in holders because the lambdas below assign to
            // them.
            u_2 widthScale = new u_2();
            widthScale.a = 1;
            u_2 heightScale = new u_2();
            heightScale.a = 1;

            return xb.l_2.A(
                xb.l_2.u(
                    xb.l_2.l(
                        xb.l_2.u(
                            xb.l_2.h(() -> {
                                try {
                                    int type = parser.nextToken();
                                    // Returning null at END_DOCUMENT ends the sequence. Other
                                    // token kinds from nextToken are filtered out below, leaving
                                    // only START_TAG.
                                    return (type == XmlPullParser.END_DOCUMENT) ? null : t_2.a(type, parser);
                                } catch (Throwable throwable) {
                                    // Checked parser exceptions escape the lambda unchanged and
                                    // reach the catch below.
                                    throw rethrowUnchecked(throwable);
                                }
                            }),
                            item -> {
                                int type = item.a();
                                XmlResourceParser parser1 = item.b();
                                return (type == XmlPullParser.START_TAG) ? t_2.a(parser1.getName(), parser1) : null;
                            }),
                        item -> {
                            String xmlName = item.a();
                            // A viewport that lacks width or height keeps the current scale.
                            // Example: widthPixels 1080 and width 360 give widthScale 3.
                            if (o_2.a(xmlName, "viewport")) {
                                int width = parser.getAttributeIntValue(null, "width", -1);
                                int height = parser.getAttributeIntValue(null, "height", -1);
                                if (!(width == -1 || height == -1)) {
                                    widthScale.a = (float) displayMetrics.widthPixels / (float) width;
                                    heightScale.a = (float) displayMetrics.heightPixels / (float) height;
                                }
                            }

                            // Only area tags go on to become rectangles. A viewport tag is
                            // consumed here for its side effect.
                            return o_2.a(xmlName, "area");
                        }),
                    item ->  {
                        XmlResourceParser parser1 = item.b();

                        int left = parser1.getAttributeIntValue(null, "left", -1);
                        int right = parser1.getAttributeIntValue(null, "right", -1);
                        int top = parser1.getAttributeIntValue(null, "top", -1);
                        int bottom = parser1.getAttributeIntValue(null, "bottom", -1);

                        // Rule: left and top are at least 0, right is at least left, and bottom is
                        // at least top. An absent attribute reads as -1, so the area is dropped.
                        if (!(left < 0 || right < left || top < 0 || bottom < top)) {
                            int rectWidth = right - left;
                            int rectHeight = bottom - top;

                            // Grow the area around its centre by the viewport-to-screen scale
                            int rectWidthDiff = (int) ((float) rectWidth * widthScale.a) - rectWidth;
                            int rectHeightDiff = (int) ((float) rectHeight * heightScale.a) - rectHeight;

                            // Example: left 10, right 110, widthScale 3 gives rectWidthDiff 200
                            // and a span of -90 to 210. An odd diff loses one pixel to integer
                            // halving.
                            return new Rect(
                                left - rectWidthDiff / 2,
                                top - rectHeightDiff / 2,
                                right + rectWidthDiff / 2,
                                bottom + rectHeightDiff / 2);
                        }

                        return null;
                    }));
        }
        catch (Resources.NotFoundException | XmlPullParserException | IOException exception) {
            // A missing resource id lands here as NotFoundException and yields an empty list, the
            // same as a malformed file.
            Logger.instance.forTag("AreasReader").e("Error parsing touch areas metadata", exception);
            return hb.m_2.g();
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable propagates as is. The return type
        // only lets callers write "throw".
        throw (T) thrown;
    }
}
