/*
 * Shows the total amount, a subtitle and a QR code for an in-progress payment. postAmountUpdate
 * queues updateAmount on the QR view so that it runs after layout, when measured sizes are known.
 * updateAmount formats the amount into the amount component and sets a spoken description when
 * accessibility is on. It then hands the state and the QR square's side to the subclass's
 * bindAmount. updateAmount or refresh releases the enter transition postponed in onCreate.
 */
package app.checkout2;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import accessibility.AccessibilityUtils;

import currencyformat.AmountFormatter;
import currencyformat.AmountParts;

import app.resources.ids.Ids;
import app.resources.ids.Layouts;
import app.resources.ids.Strings;

import com.zalsavel.ui.components.totalamount.OttoTotalAmountComponent;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.qrrender.QrBitmapRenderer;
import kotlin.text.StringsKt;


public abstract class TotalAmountFragment extends Fragment {
	private QrBitmapRenderer qrCodeGenerator;
	private AmountFormatter amountFormatter;
	private OttoTotalAmountComponent titleText;
	private TextView subTitleText;
	public ImageView qrCodeView;

	public final ImageView getQrCodeView() {
		return qrCodeView;
	}

	private final void updateAmount(PaymentState.InProgress state) {
		if (amountFormatter == null) {
			// Built once, from the first update's currency and the device locale; later updates
			// reuse it.
			amountFormatter = new AmountFormatter.Builder()
					.currency(state.getTransaction().getCurrency())
					.locale(Locale.getDefault())
					.build();
		}
		// The shorter side bounds the QR square: 600 by 400 px gives 400. Before layout both sizes
		// are 0, which is why this runs through post.
		int width = Math.min(getQrCodeView().getMeasuredWidth(), getQrCodeView().getMeasuredHeight());
		AmountFormatter it = amountFormatter;
		AmountParts amountParts;
		if(it == null){
			amountParts = null;
		} else {
			amountParts = it.parts(state.getTransaction().getPaymentMethod().getAmount());
		}
		if (amountParts != null) {
			titleText.setOttoAmount(amountParts);
		}

		boolean accEnabled = AccessibilityUtils.isAccessibilityEnabled(requireContext());
		if(accEnabled){
			AmountFormatter formatter = amountFormatter;
			SpannableString spannableString;
			if (formatter == null) {
				spannableString = null;
			} else {
				spannableString = formatter.format(state.getTransaction().getPaymentMethod().getAmount());
			}
			// The string resource holds a #TotalAmount placeholder, which is replaced
			// case-sensitively with the formatted amount.
			titleText.setAmountGroupContentDescription(StringsKt.replace(getString(Strings.totalAmountDescription),
					"#TotalAmount", String.valueOf(spannableString), false));
		}
		bindAmount(state, width);
		startPostponedEnterTransition();
	}

	private final void hideSubTitleAccessibility() {
		// Screen readers then skip the subtitle and announce the amount group's description.
		subTitleText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
	}

	public final boolean postAmountUpdate(PaymentState.InProgress state) {
		return getQrCodeView().post(() -> updateAmount(state));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		postponeEnterTransition(1, TimeUnit.SECONDS);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(Layouts.totalAmount, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleText = view.findViewById(Ids.amountTitle);
		subTitleText = view.findViewById(Ids.amountSubTitle);
		// getViewState's int is passed to setText as a string resource id.
		subTitleText.setText(getViewState().getValue());
		qrCodeView = view.findViewById(Ids.qrCode);
		qrCodeGenerator = new QrBitmapRenderer();
		hideSubTitleAccessibility();
	}

	public abstract void bindAmount(PaymentState.InProgress state, int width);

	public final void refresh() {
		startPostponedEnterTransition();
	}

	public abstract IdHolder getViewState();

	public final void setQrCodeView(ImageView iv) {
		qrCodeView = iv;
	}
}
