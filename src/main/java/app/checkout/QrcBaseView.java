/*
 * Specializes the inherited cached-bitmap provider with a context and the fixed value a_2.g.
 */
package app.checkout;

import android.content.Context;

import app.checkout2.CachedBitmapProvider;

import x6.a_2;

public final class QrcBaseView extends CachedBitmapProvider {

	public QrcBaseView(Context context) {
		super(context, a_2.g);
	}
}
