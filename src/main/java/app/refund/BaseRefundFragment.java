/*
 * Draws a refund confirmation screen from the states of a view model that each subclass supplies,
 * along with the rows for the footer list. onViewCreated finds the views, leaves the confirm
 * button disabled and starts observing the state. Each ReadyState or ActiveState then redraws the
 * amounts and the footer rows from its transaction, and each state type sets the button's enabled
 * flag and label in its own way. The refunded amount depends on the GratuityChoice held in the
 * view model's RefundInfo. Confirm clicks go to the view model's launchRefund and toolbar
 * navigation clicks go to its dismiss.
 */
package app.refund;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsavel.ui.components.totalamount.OttoTotalAmountComponent;

import app.resources.ids.Ids;
import app.resources.ids.Layouts;
import app.resources.ids.Strings;

import app.payment.choice.GratuityChoice;

import java.util.Currency;
import java.util.List;
import java.util.Locale;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;

import payment.Transaction;

import currencyformat.AmountFormatter;

import kotlin.text.StringsKt;

public abstract class BaseRefundFragment extends Fragment {

    private TextView amountDescView;
    private OttoTotalAmountComponent amountView;
    private Button confirmButton;
    private RecyclerView footerRecycler;
    private RefundItemAdapter adapter;
    /**
     * Stays null until the first bindAmounts call and is reused after that, so a later transaction
     * in another currency is still formatted with the first currency.
     */
    private AmountFormatter moneyFormatter;
    private Toolbar toolbar;

    /**
     * One immutable footer row: a drawable resource id, a title and a subtitle, all bound as given
     * by the adapter.
     */
    public static final class RefundItem {
        private final int imageRes;
        private final String title;
        private final String subtitle;

        public RefundItem(int imageRes, String title, String subtitle) {
            this.imageRes = imageRes;
            this.title = title;
            this.subtitle = subtitle;
        }

        public final String getSubtitle() {
            return subtitle;
        }

        public final int getImageRes() {
            return imageRes;
        }

        public final String getTitle() {
            return title;
        }
    }

    /**
     * Looks up the icon, title and subtitle views once per inflated row, so binding a recycled row
     * does not search its hierarchy again.
     */
    public static final class RefundItemViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView titleView;
        private final TextView subtitleView;

        public RefundItemViewHolder(View view) {
            super(view);
            this.icon = view.findViewById(Ids.itemIcon);
            this.titleView = view.findViewById(Ids.itemTitle);
            this.subtitleView = view.findViewById(Ids.itemSubtitle);
        }

        public final TextView getSubtitleView() {
            return subtitleView;
        }

        public final ImageView getIcon() {
            return icon;
        }

        public final TextView getTitleView() {
            return titleView;
        }
    }

    public static final class RefundItemAdapter extends RecyclerView.Adapter<RefundItemViewHolder> {
        private final LayoutInflater inflater;

        /**
         * Starts empty so getItemCount returns 0 until setItems is called.
         */
        private List<RefundItem> items = CollectionsKt.emptyList();

        public RefundItemAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public void onBindViewHolder(RefundItemViewHolder holder, int position) {
            RefundItem item = items.get(position);
            holder.getIcon().setImageResource(item.getImageRes());
            holder.getTitleView().setText(item.getTitle());
            holder.getSubtitleView().setText(item.getSubtitle());
        }

        @Override
        public RefundItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(Layouts.refundItem, parent, false);
            return new RefundItemViewHolder(view);
        }

        /**
         * Keeps the caller's list reference without copying it, and notifyDataSetChanged redraws
         * every row because there is no diffing.
         */
        public final void setItems(List<RefundItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Called on each Ready or Active state with that state's transaction, and the result replaces
     * all footer rows.
     */
    public abstract List<RefundItem> buildItems(Transaction transaction);

    /**
     * Called again on view creation, on every amount bind and on every toolbar or confirm click.
     */
    public abstract RefundViewModel getViewModel();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(Layouts.refundFragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.amountView = view.findViewById(Ids.refundAmount);
        this.amountDescView = view.findViewById(Ids.refundAmountDescription);
        this.confirmButton = view.findViewById(Ids.confirmRefundButton);
        this.footerRecycler = view.findViewById(Ids.footerContainer);
        this.toolbar = view.findViewById(Ids.toolbar);

        this.toolbar.setTitle(Strings.refundTitle);
        this.adapter = new RefundItemAdapter(this.getLayoutInflater());
        this.footerRecycler.setAdapter(this.adapter);
        this.footerRecycler.setLayoutManager(new LinearLayoutManager(this.requireContext(), LinearLayoutManager.VERTICAL, false));

        // The button stays disabled until a ReadyState arrives, so no refund can be launched
        // before the amounts are shown.
        this.confirmButton.setEnabled(false);
        this.confirmButton.setOnClickListener(this::onConfirmClick);
        this.toolbar.setNavigationOnClickListener(this::onNavigateClick);

        // The observer is bound to the view's lifecycle owner rather than the fragment's, so it
        // follows the view when it is destroyed and recreated.
        this.getViewModel().getState().observe(this.getViewLifecycleOwner(), this::onStateChanged);
    }

    /**
     * Fills the big amount view, the optional VAT line and the description text, all with one
     * shared formatter.
     */
    private void bindAmounts(Transaction transaction) {
        RefundInfo dependencies = this.getViewModel().getDependencies();
        AmountFormatter amountFormatter;
        // The formatter is built once, from the currency of the first transaction shown
        if (this.moneyFormatter == null) {
            amountFormatter = new AmountFormatter.Builder()
                    .currency(this.parseCurrency(transaction.getCurrencyCode()))
                    .locale(Locale.getDefault()).build();
            this.moneyFormatter = amountFormatter;
        } else {
            amountFormatter = this.moneyFormatter;
        }

        long refundAmount;
        // NoGratuity refunds the whole transaction amount and Gratuity refunds its own amount. For
        // example, with a transaction of 5000 and Gratuity(700) the refund is 700.
        GratuityChoice choice = dependencies.getAmountSource();
        if (choice instanceof GratuityChoice.NoGratuity) {
            refundAmount = transaction.getAmount();
        } else {
            // Any other GratuityChoice subtype throws, so a new subtype needs its own branch here.
            if (!(choice instanceof GratuityChoice.Gratuity)) {
                throw new NoWhenBranchMatchedException();
            }
            refundAmount = ((GratuityChoice.Gratuity) choice).getAmount();
        }

        // The amount is shown negated: a refund of 1250 is passed to the view as parts(-1250).
        this.amountView.setOttoAmount(amountFormatter.parts(-1L * refundAmount));
        Transaction.Commission commission = transaction.getCommission();
        // Stays null when the transaction has no commission or the commission has no VAT amount.
        Long vatAmount = null;
        if (commission != null) {
            vatAmount = commission.getVatAmount();
        }

        // A VAT of zero or null leaves the secondary text untouched.
        if (vatAmount != null && vatAmount != 0L) {
            this.amountView.setSecondaryTextBottom(this.getString(Strings.vatAmount, amountFormatter.format(vatAmount)));
        }

        TextView descriptionView = this.amountDescView;
        String template = this.getString(Strings.refundAmountDescription);
        // The "%@" placeholders take the refund amount and then the original amount, in bold
        template = StringsKt.replaceFirst(template, "%@", "<b>" + amountFormatter.format(refundAmount) + "</b>", false);
        // The second placeholder always takes the full transaction amount, even when the refund is
        // only the gratuity.
        template = StringsKt.replaceFirst(template, "%@", "<b>" + amountFormatter.format(transaction.getAmount()) + "</b>", false);
        descriptionView.setText(HtmlCompat.fromHtml(template, 63));
    }

    private void submitItems(Transaction transaction) {
        List<RefundItem> items = this.buildItems(transaction);
        this.adapter.setItems(items);
    }

    /**
     * Any exception from the code lookup, such as a null or unknown ISO code, falls back to the
     * currency of the default locale.
     */
    private Currency parseCurrency(String currencyCode) {
        Currency currency;
        try {
            currency = Currency.getInstance(currencyCode);
        } catch (Exception ignored) {
            currency = Currency.getInstance(Locale.getDefault());
        }
        return currency;
    }

    /**
     * States of any other type are ignored and leave the screen as it was.
     */
    private void onStateChanged(RefundViewModel.RefundState state) {
        if (state instanceof RefundViewModel.RefundState.ReadyState) {
            this.renderReady((RefundViewModel.RefundState.ReadyState) state);
        } else if (state instanceof RefundViewModel.RefundState.ActiveState) {
            this.renderProcessing((RefundViewModel.RefundState.ActiveState) state);
        }
    }

    private void renderReady(RefundViewModel.RefundState.ReadyState state) {
        this.bindAmounts(state.getTransaction());
        this.submitItems(state.getTransaction());
        // Only the ready state enables confirmation.
        this.confirmButton.setEnabled(true);
        this.confirmButton.setText(this.getString(Strings.confirmRefund));
    }

    private void renderProcessing(RefundViewModel.RefundState.ActiveState state) {
        this.bindAmounts(state.getTransaction());
        this.submitItems(state.getTransaction());
        // Disabled while the refund runs, so repeated taps cannot launch a second refund.
        this.confirmButton.setEnabled(false);
        this.confirmButton.setText(this.getString(Strings.refundInProgress));
    }

    private void onConfirmClick(View view) {
        // requireActivity throws if the fragment is no longer attached to an activity.
        this.getViewModel().launchRefund(this.requireActivity());
    }

    private void onNavigateClick(View view) {
        this.getViewModel().dismiss();
    }
}
