/*
 * Bitmap cache provider fixed to the resource id ResourceIds.b, with only the context supplied by
 * the caller.
 */
package app.payment.ui;

import android.content.Context;
import app.checkout2.CachedBitmapProvider;
import app.resources.ResourceIds;

public final class PaymentScreenConfig extends CachedBitmapProvider {
    public PaymentScreenConfig(Context context) {
        super(context, ResourceIds.b);
    }
}
