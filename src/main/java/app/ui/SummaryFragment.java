package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.core.widget.TextViewCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import app.payment.InstallmentOption;
import app.payment.ApplicationKey;
import app.payment.PaymentTransaction;
import app.payment.flow.PaymentFlowEvents;
import app.payment.flow.PaymentFlowEvents.PaymentFlowState;
import app.ui.util.CurrencyFormatter;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.ranges.RangesKt;

import resources.ColorIds;
import resources.FractionIds;
import resources.LayoutIds;
import resources.StringIds;
import resources.TextIds;
import resources.ViewIds;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

/**
 * Shows the transaction total above a grid of payment rows built from the state's installment
 * options. Tapping a row or the toolbar passes an event to handleAction.
 */
public final class SummaryFragment extends BasePaymentFragment {
    /**
     * Shared Factory instance. Each invoke creates a new fragment.
     */
    public static final Factory Companion = new Factory(null);
    private RecyclerView list;
    private TextView totalAmount;

    /**
     * View types are fixed per row kind: 0 is EntryRow, 1 is DetailRow and 2 is HeaderRow. One
     * ItemViewHolder class serves both layouts, so each layout must contain a TextView with id
     * ViewIds.itemText.
     */
    public static final class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.ItemViewHolder> {
        private final Context context;
        private final List<Row> items;
        private final Function1<InstallmentOption, Unit> onItemClick;
        private final RecyclerView.LayoutManager layoutManager;

        @SuppressWarnings("unchecked")
        public TransactionAdapter(@NonNull Context var1, @NonNull List<? extends Row> var2, @NonNull Function1<? super InstallmentOption, Unit> var3) {
            this.context = var1;
            this.items = (List<Row>) var2;
            this.onItemClick = (Function1<InstallmentOption, Unit>) var3;
            // The span lookup reads each position's view type, so it must stay in step with the
            // list. With two spans, two consecutive detail rows share a grid line, and every other
            // row takes a line alone.
            GridLayoutManager var4 = new GridLayoutManager(var1, 2);
            var4.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int var2x = TransactionAdapter.this.getItemViewType(position);
                    // 明细行占一列，其余行占满两列
                    if (var2x == 1) {
                        return 1;
                    }
                    // Types other than 0, 1 and 2 throw here and in onCreateViewHolder, so a new
                    // row kind needs both places updated.
                    if (var2x != 0 && var2x != 2) {
                        throw new AssertionError("Unknown viewType " + var2x);
                    }
                    return 2;
                }
            });
            this.layoutManager = var4;
        }


        /**
         * The listener is set again on every bind. A recycled holder therefore reports the option
         * of the row it now shows, not an earlier one.
         */
        private final void setSpanSizeLookup(final TextView var1, final CharSequence confirmFastKeyHint, TextView.BufferType installmentOption, final InstallmentOption var3) {
            final TransactionAdapter adapter = this;
            var1.setOnClickListener(view -> onItemClickHelper(adapter, var3, view));
            var1.setText(confirmFastKeyHint, installmentOption);
        }

        private static final void onItemClickHelper(@NonNull TransactionAdapter transactionAdapter, @NonNull InstallmentOption option, @NonNull View view) {
            transactionAdapter.getOnItemClick().invoke(option);
        }

        /**
         * Header rows get text only and never a listener. RecyclerView pools holders by view type,
         * so a header holder is never reused for a clickable row.
         */
        private final void setGoodsSortType(@NonNull final TextView textView, @NonNull final CharSequence charSequence, @NonNull TextView.BufferType bufferType) {
            textView.setText(charSequence, bufferType);
        }

        @NonNull
        public final RecyclerView.LayoutManager getLayoutManager() {
            return this.layoutManager;
        }

        @NonNull
        public final Function1<InstallmentOption, Unit> getOnItemClick() {
            return this.onItemClick;
        }

        @Override
        @SuppressLint({"SetTextI18n"})
        public void onBindViewHolder(@NonNull final ItemViewHolder v, final int v1) {
            // Row's constructor is private, so these three nested kinds are the only ones.
            Row v0 = this.items.get(v1);
            if (v0 instanceof Row.EntryRow) {
                CharSequence v1x = ((Row.EntryRow) v0).getText();
                TextView.BufferType v2 = ((Row.EntryRow) v0).getBufferType();
                InstallmentOption v3 = ((Row.EntryRow) v0).getOption();
                this.setSpanSizeLookup(v.getAmountView(), v1x, v2, v3);
            } else if (v0 instanceof Row.DetailRow) {
                CharSequence v1x = ((Row.DetailRow) v0).getText();
                TextView.BufferType v2 = ((Row.DetailRow) v0).getBufferType();
                InstallmentOption v3 = ((Row.DetailRow) v0).getOption();
                this.setSpanSizeLookup(v.getAmountView(), v1x, v2, v3);
            } else if (v0 instanceof Row.HeaderRow) {
                CharSequence v1x = ((Row.HeaderRow) v0).getText();
                TextView.BufferType v2 = ((Row.HeaderRow) v0).getBufferType();
                this.setGoodsSortType(v.getAmountView(), v1x, v2);
            }

        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup v, int v1) {
            int pos = v1;
            int layout;
            label20:
            {
                // pos equals v1, so entry and detail rows (0 and 1) share rowLayout, and only
                // headers (2) use headerRowLayout.
                if (pos != 0 && v1 != 1) {
                    if (v1 == 2) {
                        layout = LayoutIds.headerRowLayout;
                        break label20;
                    }

                    throw new AssertionError("Unknown viewType " + v1);
                }

                layout = LayoutIds.rowLayout;
            }

            View v3 = View.inflate(this.context, layout, (ViewGroup) null);
            return new ItemViewHolder(v3);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public int getItemViewType(int var1) {
            return this.items.get(var1).getViewType();
        }


        /**
         * Base for list rows. The private constructor limits subclasses to the nested ones, and
         * each subclass sets its view type once.
         */
        public abstract static class Row {
            private final int viewType;

            public final int getViewType() {
                return this.viewType;
            }

            private Row(int var1) {
                super();
                this.viewType = var1;
            }


            public static final class HeaderRow extends Row {
                @NonNull
                private final CharSequence text;
                @NonNull
                private final TextView.BufferType bufferType;

                /**
                 * When bit 2 of var3 is set, var2 is ignored and the buffer type becomes NORMAL.
                 * Every caller here passes 2 and null.
                 */
                public HeaderRow(@NonNull CharSequence var1, TextView.BufferType var2, int var3, DefaultConstructorMarker var4) {
                    this(var1, (var3 & 2) != 0 ? TextView.BufferType.NORMAL : var2);
                }

                @NonNull
                public final CharSequence getText() {
                    return this.text;
                }

                @NonNull
                public final TextView.BufferType getBufferType() {
                    return this.bufferType;
                }

                public HeaderRow(@NonNull CharSequence var1, @NonNull TextView.BufferType var2) {
                    super(2);
                    this.text = var1;
                    this.bufferType = var2;
                }
            }

            public static final class EntryRow extends Row {
                @NonNull
                private final InstallmentOption option;
                @NonNull
                private final CharSequence text;
                @NonNull
                private final TextView.BufferType bufferType;

                /**
                 * When bit 4 of var4 is set, var3 is ignored and the buffer type becomes NORMAL.
                 * Callers here pass 4 and null.
                 */
                public EntryRow(@NonNull InstallmentOption var1, @NonNull CharSequence var2, TextView.BufferType var3, int var4, DefaultConstructorMarker var5) {
                    this(var1, var2, (var4 & 4) != 0 ? TextView.BufferType.NORMAL : var3);
                }

                @NonNull
                public final InstallmentOption getOption() {
                    return this.option;
                }

                @NonNull
                public final CharSequence getText() {
                    return this.text;
                }

                @NonNull
                public final TextView.BufferType getBufferType() {
                    return this.bufferType;
                }

                public EntryRow(@NonNull InstallmentOption var1, @NonNull CharSequence var2, @NonNull TextView.BufferType var3) {
                    super(0);
                    this.option = var1;
                    this.text = var2;
                    this.bufferType = var3;
                }
            }

            /**
             * Detail rows have no defaulting constructor, so their buffer type is always given
             * explicitly. The builders pass SPANNABLE with the coloured text.
             */
            public static final class DetailRow extends Row {
                @NonNull
                private final InstallmentOption option;
                @NonNull
                private final CharSequence text;
                @NonNull
                private final TextView.BufferType bufferType;

                @NonNull
                public final InstallmentOption getOption() {
                    return this.option;
                }

                @NonNull
                public final CharSequence getText() {
                    return this.text;
                }

                @NonNull
                public final TextView.BufferType getBufferType() {
                    return this.bufferType;
                }

                public DetailRow(@NonNull InstallmentOption var1, @NonNull CharSequence var2, @NonNull TextView.BufferType var3) {
                    super(1);
                    this.option = var1;
                    this.text = var2;
                    this.bufferType = var3;
                }
            }
        }

        public static final class ItemViewHolder extends RecyclerView.ViewHolder {
            @NonNull
            private final TextView amountView;


            public final TextView getAmountView() {
                return this.amountView;
            }

            public ItemViewHolder(@NonNull View var1) {
                super(var1);
                this.amountView = (TextView) var1.findViewById(ViewIds.itemText);
            }
        }
    }


    @Override
    public void onViewCreated(@NonNull final View var1, @Nullable Bundle var2) {
        super.onViewCreated(var1, var2);
        this.list = (RecyclerView) var1.findViewById(ViewIds.list);
        this.totalAmount = (TextView) var1.findViewById(ViewIds.totalAmount);

        // collapseFraction is read as a float. It later scales the measured root height into the
        // collapsing toolbar's height.
        TypedValue var3 = new TypedValue();
        this.requireContext().getResources().getValue(FractionIds.collapseFraction, var3, true);
        float collapsedHeaderRatio = var3.getFloat();


        // collapsedTextSize is the autosize lower bound and fullTextSize the upper one. After
        // truncation to int, full must be at least collapsed + 1, or coerceIn in subGoodsResident
        // throws.
        float fullTextSize = this.requireContext().getResources().getDimension(StringIds.fullTextSize);
        float collapsedTextSize = this.requireContext().getResources().getDimension(StringIds.collapsedTextSize);

        // 获取 UI 中的组件
        final TextView collapsedAmountView = (TextView) var1.findViewById(ViewIds.collapsedAmount);
        final AppBarLayout appBarLayout = (AppBarLayout) var1.findViewById(ViewIds.appBar);
        final CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout) var1.findViewById(ViewIds.collapsingToolbar);
        final View toolbar = var1.findViewById(ViewIds.toolbar);

        // 添加动画效果处理
        final FastOutSlowInInterpolator interpolator = new FastOutSlowInInterpolator();
        // offset is 0 when fully expanded and grows negative while collapsing, so remaining is the
        // scroll left before full collapse. Example: with range 400, offset -300 and toolbar 80,
        // remaining is 100 against a threshold of 100, so the text stays full size. At offset
        // -340, remaining is 60, which gives a ratio of 0.6.
        appBarLayout.addOnOffsetChangedListener((appBarLayout1, offset) -> {
            float scrollDistance = Math.abs((float) offset);
            float remaining = (float) appBarLayout.getTotalScrollRange() - scrollDistance;
            float totalHeight = toolbar.getHeight();
            // With a toolbar height of 0 the threshold is 0, and remaining is never negative. The
            // full-size branch then runs and the division below is never reached.
            float collapsedHeight = totalHeight * 1.25F;

            if (remaining >= collapsedHeight) {
                // 未开始收缩，显示折叠金额
                collapsedAmountView.setVisibility(View.VISIBLE);
                // 重置总金额文本大小为全尺寸
                subGoodsResident(this.totalAmount, collapsedTextSize, fullTextSize, fullTextSize);
            } else {
                // 开始收缩，隐藏折叠金额，逐步缩放总金额文本尺寸
                collapsedAmountView.setVisibility(View.INVISIBLE);
                // Here the ratio lies in [0, 1), so the target size shrinks towards 0. The clamp
                // in subGoodsResident lifts it back up.
                float progress = interpolator.getInterpolation(remaining / collapsedHeight);
                subGoodsResident(this.totalAmount, collapsedTextSize, fullTextSize, fullTextSize * progress);
            }
        });

        // The toolbar acts as a cancel control for the whole flow.
        toolbar.setOnClickListener((v) -> {
            handleAction(PaymentFlowEvents.FlowEvent.CancelEvent.INSTANCE);
        });

        // Posted so the root has been laid out first. Before layout, getHeight returns 0 and the
        // collapsing toolbar would get height 0.
        var1.post(() -> {
            wildcardFloat(var1, toolbarLayout, collapsedHeaderRatio);
        });
    }

    /**
     * Sets the collapsing toolbar's height to a fraction of the root height, truncated. A root of
     * 1600 with fraction 0.35 gives 560.
     */
    private static void wildcardFloat(@NonNull View var1, CollapsingToolbarLayout collapsingToolbarLayout, float countIndentSize) {
        ViewGroup.LayoutParams var2 = collapsingToolbarLayout.getLayoutParams();
        var2.height = (int)((float)var1.getHeight() * countIndentSize);
        collapsingToolbarLayout.setLayoutParams(var2);
        collapsingToolbarLayout.requestLayout();
    }

    /**
     * Autosize needs a maximum above the minimum, so the current size is clamped into [min + 1,
     * max]. Example: with min 14 and max 28, current 6.7 gives maximum 15, and current 40 gives
     * 28. Sizes are truncated, not rounded, and the step is 1.
     */
    private void subGoodsResident(TextView textView, float minSize, float maxSize, float currentSize) {
        int minTextSizePx = (int) minSize;
        int maxTextSizePx = (int) maxSize;
        int adjustedTextSizePx = (int) currentSize;

        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                textView,
                minTextSizePx,
                RangesKt.coerceIn(adjustedTextSizePx, minTextSizePx + 1, maxTextSizePx),
                1,
                TypedValue.COMPLEX_UNIT_PX);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater var1, @Nullable ViewGroup var2, @Nullable Bundle var3) {
        View var4 = var1.inflate(LayoutIds.summaryLayout, var2, false);
        return var4;
    }

    // 仅有借记卡和信用卡两种一次性付款选项
    @NonNull
    private final List<TransactionAdapter.Row> setBorderWidth(List<InstallmentOption> var1) {
        // Builds a header, then the first Debit option, then the first Credit option. All other
        // options are dropped.
        ArrayList<TransactionAdapter.Row> rawRows = new ArrayList<>();
        rawRows.add(new TransactionAdapter.Row.HeaderRow(
                this.getString(TextIds.paymentLabel),
                null,
                2,
                null
        ));
        for (InstallmentOption option : var1) {
            if (option.getType() == ApplicationKey.Debit) {
                rawRows.add(new TransactionAdapter.Row.EntryRow(
                        option,
                        this.getString(TextIds.debitLabel),
                        null,
                        4,
                        null
                ));
                // Credit is searched in the whole list, not only after the Debit option.
                for (InstallmentOption creditOption : var1) {
                    if (creditOption.getType() == ApplicationKey.Credit) {
                        rawRows.add(new TransactionAdapter.Row.EntryRow(
                                creditOption,
                                this.getString(TextIds.creditLabel),
                                null,
                                4,
                                null
                        ));
                        return rawRows;
                    }
                }
                // Thrown when a Debit option exists but no Credit one. The throw below covers the
                // case with no Debit option at all.
                throw new NoSuchElementException("Collection contains no element matching the predicate.");
            }
        }
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }

    // 单一支付类型：一次性付款加分期选项
    @NonNull
    private final List<TransactionAdapter.Row> setCompoundFinders(@NonNull PaymentTransaction var1, List<InstallmentOption> var2) {
        // Builds the first option with count 1 under the payment label, then an installments
        // header, then every option with a count above 1 in list order. Throws
        // NoSuchElementException when no option has count 1.
        ArrayList<TransactionAdapter.Row> rows = new ArrayList<>();
        for (InstallmentOption installment : var2) {
            if (installment.getCount() == 1) {
                TransactionAdapter.Row.EntryRow entryRow = new TransactionAdapter.Row.EntryRow(installment, this.getString(TextIds.paymentLabel), null, 4, null);
                rows.add(entryRow);
                TransactionAdapter.Row.HeaderRow installmentsLabel = new TransactionAdapter.Row.HeaderRow(this.getString(TextIds.installmentsLabel), null, 2, null);
                rows.add(installmentsLabel);
                ArrayList<InstallmentOption> var8 = new ArrayList<>();
                for (InstallmentOption next : var2) {
                    if (next.getCount() > 1) {
                        var8.add(next);
                    }
                }

                Collection<TransactionAdapter.Row> var9 = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(var8, 10));
                for (InstallmentOption option : var8) {
                    // Each detail line shows the count, " x " and amount / count. Count 3 on a
                    // total of 900 reads "3 x " followed by 300, formatted.
                    CharSequence var12 = CurrencyFormatter.formatAmount(var1.getCurrency(), var1.getAmount() / option.getCount());
                    String var13 = option.getCount() + " x ";
                    String installmentText = var13 + var12;
                    CharSequence var18 = HtmlCompat.fromHtml(installmentText, HtmlCompat.FROM_HTML_MODE_LEGACY);
                    SpannableStringBuilder var19 = new SpannableStringBuilder(var18);
                    // The colour covers the amount after "N x ", from the prefix length to the end
                    // of the text. INCLUSIVE_EXCLUSIVE extends it to text inserted at its start
                    // only.
                    var19.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.requireContext(), ColorIds.multiplierColor)), var13.length(), installmentText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    TransactionAdapter.Row.DetailRow detailRow = new TransactionAdapter.Row.DetailRow(option, var19, TextView.BufferType.SPANNABLE);
                    var9.add(detailRow);
                }
                rows.addAll(var9);
                return rows;
            }
        }
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }

    // 借记卡和信用卡的一次性付款加分期选项
    @NonNull
    private final List<TransactionAdapter.Row> setPaddingLeft(@NonNull PaymentTransaction var1, List<InstallmentOption> var2) {
        // Builds a header, the first Debit and Credit options with count 1, an installments
        // header, then every option with a count above 1 whatever its type. Throws
        // NoSuchElementException when either count-1 option is missing.
        ArrayList<TransactionAdapter.Row> rows = new ArrayList<>();
        rows.add(new TransactionAdapter.Row.HeaderRow(this.getString(TextIds.paymentLabel), null, 2, null));
        for (InstallmentOption debitOption : var2) {
            if (debitOption.getType() == ApplicationKey.Debit && debitOption.getCount() == 1) {
                rows.add(new TransactionAdapter.Row.EntryRow(debitOption, this.getString(TextIds.debitLabel), null, 4, null));
                for (InstallmentOption creditOption : var2) {
                    if (creditOption.getType() == ApplicationKey.Credit && creditOption.getCount() == 1) {
                        rows.add(new TransactionAdapter.Row.EntryRow(creditOption, this.getString(TextIds.creditLabel), null, 4, null));
                        TransactionAdapter.Row.HeaderRow installmentsLabel = new TransactionAdapter.Row.HeaderRow(this.getString(TextIds.installmentsLabel), null, 2, null);
                        rows.add(installmentsLabel);
                        ArrayList<InstallmentOption> var8 = new ArrayList<>();
                        // Installment rows are not filtered by payment type.
                        for (InstallmentOption next : var2) {
                            if (next.getCount() > 1) {
                                var8.add(next);
                            }
                        }

                        Collection<TransactionAdapter.Row> var9 = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(var8, 10));
                        for (InstallmentOption option : var8) {
                            CharSequence var12 = CurrencyFormatter.formatAmount(var1.getCurrency(), var1.getAmount() / option.getCount());
                            String var13 = option.getCount() + " x ";
                            String installmentText = var13 + var12;
                            CharSequence var18 = HtmlCompat.fromHtml(installmentText, HtmlCompat.FROM_HTML_MODE_LEGACY);
                            SpannableStringBuilder var19 = new SpannableStringBuilder(var18);
                            var19.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.requireContext(), ColorIds.multiplierColor)), var13.length(), installmentText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            TransactionAdapter.Row.DetailRow detailRow = new TransactionAdapter.Row.DetailRow(option, var19, TextView.BufferType.SPANNABLE);
                            var9.add(detailRow);
                        }
                        rows.addAll(var9);
                        return rows;
                    }
                }
                throw new NoSuchElementException("Collection contains no element matching the predicate.");
            }
        }
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }

    @Override
    public void onCreate(@Nullable final Bundle v1) {
        super.onCreate(v1);
        // The enter transition waits for the content for at most one second.
        this.postponeEnterTransition(1L, TimeUnit.SECONDS);
    }

    @Override
    public void showInstallmentsState(@NonNull PaymentFlowState.ApprovedInstallment var1) {
        // Picks the row builder from how many distinct payment types and distinct counts the
        // options contain. Debit×1, Credit×1 and Credit×6 give 2 types and 2 counts, so
        // setPaddingLeft is used.
        Iterable<InstallmentOption> var2 = var1.getInstallments();

        //  抽象的集合 var2 中的每一个元素转换为另一个集合中的元素
        Collection<ApplicationKey> var4 = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(var2, 10));
        for (InstallmentOption option : var2) {
            ApplicationKey var8 = option.getType();
            var4.add(var8);
        }

        int var3 = CollectionsKt.distinct(var4).size();
        boolean var7 = false;
        if (var3 > 1) {
            var7 = true;
        }

        Iterable<InstallmentOption> var9 = var1.getInstallments();
        Collection<Integer> var11 = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(var9, 10));
        for (InstallmentOption var14 : var9) {
            int var15 = var14.getCount();
            Integer var17 = var15;
            var11.add(var17);
        }

        var3 = CollectionsKt.distinct(var11).size();
        boolean var18 = false;
        if (var3 > 1) {
            var18 = true;
        }

        List<TransactionAdapter.Row> var16;
        if (var7 && var18) {
            var16 = this.setPaddingLeft(var1.getSession(), var1.getInstallments());
        } else if (!var7 && var18) {
            var16 = this.setCompoundFinders(var1.getSession(), var1.getInstallments());
        } else {
            // One type with one count is rejected here. So is an empty list, where both distinct
            // sizes are 0.
            if (!var7 || var18) {
                throw new AssertionError("Not supported state");
            }

            var16 = this.setBorderWidth(var1.getInstallments());
        }


        TextView var9x = this.totalAmount;

        var9x.setText(CurrencyFormatter.formatAmount(var1.getSession().getCurrency(), var1.getSession().getAmount()));
        // A new adapter, and with it a new GridLayoutManager, is built on each render. A
        // LayoutManager can be attached to only one RecyclerView at a time, so none is reused.
        TransactionAdapter var20 = new TransactionAdapter(this.requireContext(), var16, new Function1<InstallmentOption, Unit>() {

            @Override
            public Unit invoke(InstallmentOption option) {
                // A tapped row passes its own option to the flow.
                SummaryFragment.this.handleAction(new PaymentFlowEvents.FlowEvent.SelectInstallmentEvent(option));
                return Unit.INSTANCE;
            }
        });
        RecyclerView var21 = this.list;

        // The adapter's layout manager holds the span lookup, so it must come from this same
        // adapter.
        var21.setLayoutManager(var20.getLayoutManager());
        var21 = this.list;

        var21.setAdapter(var20);
        // Runs only after the total and the list are filled.
        super.startPostponedEnterTransition();
    }

    /**
     * The constructor taking a marker only delegates to the private one.
     */
    public static final class Factory implements Function0<SummaryFragment> {
        private Factory() {
            super();
        }

        public Factory(DefaultConstructorMarker var1) {
            this();
        }


        @NonNull
        @Override
        public SummaryFragment invoke() {
            return new SummaryFragment();
        }

    }
}
