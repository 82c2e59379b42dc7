/*
 * Builds the detail rows shown after a QR-code refund: an optional date row and an optional
 * transaction-ID row. The view model comes from the hosting activity's store, so it is shared with
 * that activity. Date text is parsed with the ISO pattern and formatted again for display, using
 * two lazily created formatters held per fragment.
 */
package payment.qrc;

import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.ViewModelStoreOwner;

import app.refund.BaseRefundFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import payment.Transaction;

import resources.Drawables;
import resources.Strings;

public final class QrcResultFragment extends BaseRefundFragment {

    /**
     * Created on first use, and the same instance is reused on each call to buildItems.
     */
    private final Lazy<DateFormat> dateTimeFormat = LazyKt.lazy(DateTimeFormatProvider.INSTANCE);

    private final Lazy<SimpleDateFormat> isoDateFormat = LazyKt.lazy(IsoDateFormatProvider.INSTANCE);

    private final Lazy viewModel;

    public QrcResultFragment() {
        // The view model lives in the store of the owner returned by A1()
        final class OwnerProvider extends Lambda<ViewModelStoreOwner> implements Function0<ViewModelStoreOwner> {
            OwnerProvider() {
                super(0);
            }

            @Override
            public final ViewModelStoreOwner invoke() {
                // requireActivity throws if the fragment is not attached, so the view model may be
                // requested only while it is attached.
                return QrcResultFragment.this.requireActivity();
            }
        }
        OwnerProvider ownerProvider = new OwnerProvider();
        // Nothing is resolved until getViewModel first reads the lazy. Creation extras come from
        // this fragment's defaults, and because no factory producer is passed, the default factory
        // is used.
        this.viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(QrcViewModel.class), new ViewModelStoreProvider(ownerProvider), this::getDefaultViewModelCreationExtras, null);
    }

    private final DateFormat getDateTimeFormat() {
        return this.dateTimeFormat.getValue();
    }

    private final SimpleDateFormat getIsoDateFormat() {
        return this.isoDateFormat.getValue();
    }

    /**
     * Turns a parse failure into null so the caller can drop the row. Parsing can succeed on
     * leading text that matches the pattern even when more text follows it.
     */
    private final Date parseDate(SimpleDateFormat simpleDateFormat, String str) {
        try {
            return simpleDateFormat.parse(str);
        } catch (ParseException unused) {
            return null;
        }
    }

    @Override
    public List<RefundItem> buildItems(Transaction transaction) {
        RefundItem refundItem;
        RefundItem refundItem2 = null;
        // Slot 0 holds the date row and slot 1 the ID row; an empty slot stays null until the
        // filter below removes it.
        RefundItem[] refundItemArr = new RefundItem[2];
        String createdAt = transaction.getCreatedAt();
        Date parsedDate;
        // The creation time is shown as a date only when it parses with the ISO pattern;
        // otherwise the date row is left out.
        if (createdAt != null && (parsedDate = parseDate(getIsoDateFormat(), createdAt)) != null) {
            refundItem = new RefundItem(Drawables.DATE_ICON, getString(Strings.DATE_TITLE), getDateTimeFormat().format(parsedDate));
        } else {
            refundItem = null;
        }
        refundItemArr[0] = refundItem;
        // A row is built only when both the details and their transaction ID are present.
        Transaction.TransactionDetails order = transaction.getDetails();
        if (order != null) {
            String transactionId = order.getTransactionId();
            if (transactionId != null) {
                refundItem2 = new RefundItem(Drawables.TRANSACTION_ICON, getString(Strings.TRANSACTION_ID_TITLE), transactionId);
            }
        }
        refundItemArr[1] = refundItem2;
        // Filtering the nulls keeps empty rows out of what the base fragment renders.
        Iterable<RefundItem> allItems = CollectionsKt.listOf(refundItemArr);
        ArrayList<RefundItem> items = new ArrayList<>();
        for (RefundItem item : allItems) {
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    @Override
    public QrcViewModel getViewModel() {
        // The first call creates or fetches the shared QrcViewModel from the activity store.
        return (QrcViewModel) this.viewModel.getValue();
    }
}
