package resources;

import com.telrirex.vendeya.R;

/**
 * Resource holder (carousel page images): the names the activation, requirements and QR refund screens read, pointing
 * at the generated R.
 */
public final class SpanStyles {
    public static final int firstSpan = R.drawable.activ_page_a;
    public static final int secondSpan = R.drawable.activ_page_b;
    public static final int thirdSpan = R.drawable.activ_page_c;
    public static final int lastSpan = R.drawable.activ_page_d;
}
