/*
 * Presents the options of an approved installment state as a tappable grid and animates the total
 * amount inside a collapsing app bar. showInstallmentsState counts distinct payment types and
 * distinct installment counts, picks one of three row builders, and hands the rows to
 * TransactionAdapter. That adapter's grid layout manager is installed together with it. Tapping an
 * entry or detail row sends SelectInstallmentEvent with that row's option through handleAction,
 * and tapping the toolbar sends CancelEvent. onViewCreated ties the app bar offset to the autosize
 * range of totalAmount and, after layout, sizes the collapsing toolbar as a fraction of the root
 * height.
 */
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

public final class SummaryFragment extends BasePaymentFragment {
    public static final Factory Companion = new Factory(null);
    /**
     * list and totalAmount are null until onViewCreated binds them; showInstallmentsState and the
     * offset listener both depend on that having happened.
     */
    private RecyclerView list;
    private TextView totalAmount;

    /**
     * Turns a flat list of Row objects into a two-column grid. Each row's view type drives both
     * the layout picked in onCreateViewHolder and the span size in the lookup, so the three places
     * must agree: 0 is entry, 1 is detail, 2 is header.
     */
    public static final class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.ItemViewHolder> {
        private final Context context;
        /**
         * Holds the list passed to the constructor, with no copy made, and is read by position in
         * every adapter callback.
         */
        private final List<Row> items;
        /**
         * Receives the option of a tapped entry or detail row; header rows never call it.
         */
        private final Function1<InstallmentOption, Unit> onItemClick;
        private final RecyclerView.LayoutManager layoutManager;

        @SuppressWarnings("unchecked")
        public TransactionAdapter(@NonNull Context context, @NonNull List<? extends Row> items, @NonNull Function1<? super InstallmentOption, Unit> onItemClick) {
            this.context = context;
            // The unchecked casts fit how the fields are used: items is only read, and onItemClick
            // is only called with InstallmentOption values.
            this.items = (List<Row>) items;
            this.onItemClick = (Function1<InstallmentOption, Unit>) onItemClick;
            // The layout manager is created here and handed out by getLayoutManager. Its span
            // lookup reads view types from this adapter instance, so it only works when installed
            // alongside this adapter.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The span is looked up through the same view type the adapter reports, so a
                    // position's width always matches its row kind.
                    int viewType = TransactionAdapter.this.getItemViewType(position);
                    // 明细行占一列，其余行占满两列
                    if (viewType == 1) {
                        return 1;
                    }
                    if (viewType != 0 && viewType != 2) {
                        // An unknown view type fails immediately, here as in onCreateViewHolder.
                        throw new AssertionError("Unknown viewType " + viewType);
                    }
                    return 2;
                }
            });
            this.layoutManager = layoutManager;
        }


        /**
         * The click listener is replaced on every bind, so a recycled holder reports the option of
         * the row it currently shows, not a previous one.
         */
        private final void bindOptionRow(final TextView textView, final CharSequence text, TextView.BufferType bufferType, final InstallmentOption option) {
            final TransactionAdapter adapter = this;
            textView.setOnClickListener(view -> onItemClickHelper(adapter, option, view));
            textView.setText(text, bufferType);
        }

        /**
         * Forwards the tapped option to onItemClick; the clicked view itself is not used.
         */
        private static final void onItemClickHelper(@NonNull TransactionAdapter transactionAdapter, @NonNull InstallmentOption option, @NonNull View view) {
            transactionAdapter.getOnItemClick().invoke(option);
        }

        /**
         * Header rows get text only and no click listener. They have their own view type, so
         * RecyclerView never hands their holders to clickable rows.
         */
        private final void bindHeaderRow(@NonNull final TextView textView, @NonNull final CharSequence charSequence, @NonNull TextView.BufferType bufferType) {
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
        public void onBindViewHolder(@NonNull final ItemViewHolder holder, final int position) {
            // Entry and detail rows bind the same way and differ only in span width and view type;
            // the header branch is the only one without a click target.
            Row row = this.items.get(position);
            if (row instanceof Row.EntryRow) {
                CharSequence text = ((Row.EntryRow) row).getText();
                TextView.BufferType bufferType = ((Row.EntryRow) row).getBufferType();
                InstallmentOption option = ((Row.EntryRow) row).getOption();
                this.bindOptionRow(holder.getAmountView(), text, bufferType, option);
            } else if (row instanceof Row.DetailRow) {
                CharSequence text = ((Row.DetailRow) row).getText();
                TextView.BufferType bufferType = ((Row.DetailRow) row).getBufferType();
                InstallmentOption option = ((Row.DetailRow) row).getOption();
                this.bindOptionRow(holder.getAmountView(), text, bufferType, option);
            } else if (row instanceof Row.HeaderRow) {
                CharSequence text = ((Row.HeaderRow) row).getText();
                TextView.BufferType bufferType = ((Row.HeaderRow) row).getBufferType();
                this.bindHeaderRow(holder.getAmountView(), text, bufferType);
            }

        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int pos = viewType;
            int layout;
            label20:
            {
                // pos equals viewType, so entry and detail rows (0 and 1) share rowLayout, and only
                // headers (2) use headerRowLayout.
                if (pos != 0 && viewType != 1) {
                    if (viewType == 2) {
                        layout = LayoutIds.headerRowLayout;
                        break label20;
                    }

                    throw new AssertionError("Unknown viewType " + viewType);
                }

                layout = LayoutIds.rowLayout;
            }

            // With no parent passed, the layout_ attributes on the inflated root are not applied.
            View view = View.inflate(this.context, layout, (ViewGroup) null);
            return new ItemViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The type comes from the row itself: EntryRow reports 0, DetailRow 1 and HeaderRow 2.
            return this.items.get(position).getViewType();
        }


        /**
         * Base of the row kinds. The private constructor lets each nested subclass fix its own
         * view type, which getItemViewType, the span lookup and onCreateViewHolder all dispatch
         * on.
         */
        public abstract static class Row {
            private final int viewType;

            public final int getViewType() {
                return this.viewType;
            }

            private Row(int viewType) {
                super();
                this.viewType = viewType;
            }


            public static final class HeaderRow extends Row {
                @NonNull
                private final CharSequence text;
                @NonNull
                private final TextView.BufferType bufferType;

                /**
                 * When bit 2 of defaults is set, bufferType is ignored and the buffer type becomes NORMAL.
                 * Every caller here passes 2 and null.
                 */
                public HeaderRow(@NonNull CharSequence text, TextView.BufferType bufferType, int defaults, DefaultConstructorMarker marker) {
                    this(text, (defaults & 2) != 0 ? TextView.BufferType.NORMAL : bufferType);
                }

                @NonNull
                public final CharSequence getText() {
                    return this.text;
                }

                @NonNull
                public final TextView.BufferType getBufferType() {
                    return this.bufferType;
                }

                /**
                 * Headers take view type 2, span both columns and are never clickable.
                 */
                public HeaderRow(@NonNull CharSequence text, @NonNull TextView.BufferType bufferType) {
                    super(2);
                    this.text = text;
                    this.bufferType = bufferType;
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
                 * When bit 4 of defaults is set, bufferType is ignored and the buffer type becomes NORMAL.
                 * Callers here pass 4 and null.
                 */
                public EntryRow(@NonNull InstallmentOption option, @NonNull CharSequence text, TextView.BufferType bufferType, int defaults, DefaultConstructorMarker marker) {
                    this(option, text, (defaults & 4) != 0 ? TextView.BufferType.NORMAL : bufferType);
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

                /**
                 * Entries take view type 0, span both columns and are clickable. Each builder uses
                 * them for the options listed before any installment details.
                 */
                public EntryRow(@NonNull InstallmentOption option, @NonNull CharSequence text, @NonNull TextView.BufferType bufferType) {
                    super(0);
                    this.option = option;
                    this.text = text;
                    this.bufferType = bufferType;
                }
            }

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

                /**
                 * Details take view type 1 and one column, so consecutive details fill the grid
                 * two per line. The builders pass SPANNABLE text carrying a color span.
                 */
                public DetailRow(@NonNull InstallmentOption option, @NonNull CharSequence text, @NonNull TextView.BufferType bufferType) {
                    super(1);
                    this.option = option;
                    this.text = text;
                    this.bufferType = bufferType;
                }
            }
        }

        public static final class ItemViewHolder extends RecyclerView.ViewHolder {
            @NonNull
            private final TextView amountView;


            public final TextView getAmountView() {
                return this.amountView;
            }

            public ItemViewHolder(@NonNull View view) {
                super(view);
                // Both rowLayout and headerRowLayout must contain a view with ViewIds.itemText;
                // otherwise amountView is null and the first bind throws.
                this.amountView = view.findViewById(ViewIds.itemText);
            }
        }
    }


    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.list = view.findViewById(ViewIds.list);
        this.totalAmount = view.findViewById(ViewIds.totalAmount);

        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, a resource reference is followed to its final value. The value is
        // read as a float and later multiplies the root height.
        this.requireContext().getResources().getValue(FractionIds.collapseFraction, typedValue, true);
        float collapsedHeaderRatio = typedValue.getFloat();


        // collapsedTextSize is the autosize lower bound and fullTextSize the upper one. After
        // truncation to int, full must be at least collapsed + 1, or coerceIn in setAutoSizeRange
        // throws.
        float fullTextSize = this.requireContext().getResources().getDimension(StringIds.fullTextSize);
        float collapsedTextSize = this.requireContext().getResources().getDimension(StringIds.collapsedTextSize);

        // 获取 UI 中的组件
        final TextView collapsedAmountView = view.findViewById(ViewIds.collapsedAmount);
        final AppBarLayout appBarLayout = view.findViewById(ViewIds.appBar);
        final CollapsingToolbarLayout toolbarLayout = view.findViewById(ViewIds.collapsingToolbar);
        final View toolbar = view.findViewById(ViewIds.toolbar);

        // 添加动画效果处理
        final FastOutSlowInInterpolator interpolator = new FastOutSlowInInterpolator();
        // AppBarLayout reports offset 0 when fully expanded and down to minus the total scroll
        // range when fully collapsed, so remaining is how much collapse is still left. The switch
        // point is 1.25 toolbar heights. For example, with a 100 px toolbar the amount starts
        // shrinking once less than 125 px of collapse remains.
        appBarLayout.addOnOffsetChangedListener((appBarLayout1, offset) -> {
            float scrollDistance = Math.abs((float) offset);
            float remaining = (float) appBarLayout.getTotalScrollRange() - scrollDistance;
            // Before the toolbar is laid out its height is 0. remaining, never below 0 within the
            // scroll range, then meets the threshold, so the division below is not reached.
            float totalHeight = toolbar.getHeight();
            float collapsedHeight = totalHeight * 1.25F;

            if (remaining >= collapsedHeight) {
                // 未开始收缩，显示折叠金额
                collapsedAmountView.setVisibility(View.VISIBLE);
                // 重置总金额文本大小为全尺寸
                setAutoSizeRange(this.totalAmount, collapsedTextSize, fullTextSize, fullTextSize);
            } else {
                // 开始收缩，隐藏折叠金额，逐步缩放总金额文本尺寸
                collapsedAmountView.setVisibility(View.INVISIBLE);
                // Here the ratio lies in [0, 1), so the target size shrinks towards 0. The clamp
                // in setAutoSizeRange lifts it back up.
                float progress = interpolator.getInterpolation(remaining / collapsedHeight);
                // For example, with collapsedTextSize 30, fullTextSize 60 and a progress of 0.4,
                // the target 24 is raised by setAutoSizeRange to 31, one above the minimum.
                setAutoSizeRange(this.totalAmount, collapsedTextSize, fullTextSize, fullTextSize * progress);
            }
        });

        toolbar.setOnClickListener((v) -> {
            // A tap on the toolbar cancels the payment flow.
            handleAction(PaymentFlowEvents.FlowEvent.CancelEvent.INSTANCE);
        });

        // Posting defers sizing until the root has been through layout. Read directly here,
        // root.getHeight() could still be 0.
        view.post(() -> {
            setCollapsingToolbarHeight(view, toolbarLayout, collapsedHeaderRatio);
        });
    }

    /**
     * Sets the collapsing toolbar to a fixed share of the root height, truncated to whole pixels.
     * For example, a 1920 px root with fraction 0.4 gives 768 px.
     */
    private static void setCollapsingToolbarHeight(@NonNull View root, CollapsingToolbarLayout collapsingToolbarLayout, float fraction) {
        ViewGroup.LayoutParams layoutParams = collapsingToolbarLayout.getLayoutParams();
        layoutParams.height = (int)((float)root.getHeight() * fraction);
        collapsingToolbarLayout.setLayoutParams(layoutParams);
        collapsingToolbarLayout.requestLayout();
    }

    /**
     * Sets uniform autosizing in pixels with 1 px steps, truncating each size to int. The maximum
     * is currentSize clamped into [min + 1, max], because TextView rejects a maximum that is not
     * above the minimum. For example, min 30.7, max 60.9 and current 45.5 give a range of 30 to
     * 45.
     */
    private void setAutoSizeRange(TextView textView, float minSize, float maxSize, float currentSize) {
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
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.summaryLayout, container, false);
    }

    // 仅有借记卡和信用卡两种一次性付款选项
    @NonNull
    private final List<TransactionAdapter.Row> debitCreditRows(List<InstallmentOption> options) {
        ArrayList<TransactionAdapter.Row> rawRows = new ArrayList<>();
        rawRows.add(new TransactionAdapter.Row.HeaderRow(
                this.getString(TextIds.paymentLabel),
                null,
                2,
                null
        ));
        for (InstallmentOption option : options) {
            if (option.getType() == ApplicationKey.Debit) {
                rawRows.add(new TransactionAdapter.Row.EntryRow(
                        option,
                        this.getString(TextIds.debitLabel),
                        null,
                        4,
                        null
                ));
                for (InstallmentOption creditOption : options) {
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
                // Reached when a Debit option exists but no Credit option does.
                throw new NoSuchElementException("Collection contains no element matching the predicate.");
            }
        }
        // Reached when options has no Debit option, including when it is empty.
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }

    // 单一支付类型：一次性付款加分期选项
    @NonNull
    private final List<TransactionAdapter.Row> singleTypeRows(@NonNull PaymentTransaction transaction, List<InstallmentOption> options) {
        ArrayList<TransactionAdapter.Row> rows = new ArrayList<>();
        for (InstallmentOption installment : options) {
            if (installment.getCount() == 1) {
                TransactionAdapter.Row.EntryRow entryRow = new TransactionAdapter.Row.EntryRow(installment, this.getString(TextIds.paymentLabel), null, 4, null);
                rows.add(entryRow);
                TransactionAdapter.Row.HeaderRow installmentsLabel = new TransactionAdapter.Row.HeaderRow(this.getString(TextIds.installmentsLabel), null, 2, null);
                rows.add(installmentsLabel);
                ArrayList<InstallmentOption> installments = new ArrayList<>();
                for (InstallmentOption next : options) {
                    if (next.getCount() > 1) {
                        installments.add(next);
                    }
                }

                Collection<TransactionAdapter.Row> detailRows = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(installments, 10));
                for (InstallmentOption option : installments) {
                    // Each detail shows the transaction amount divided by the installment count.
                    // For example, an amount of 1000 with count 4 gives "4 x " followed by the
                    // formatted 250.
                    CharSequence amountText = CurrencyFormatter.formatAmount(transaction.getCurrency(), transaction.getAmount() / option.getCount());
                    String prefix = option.getCount() + " x ";
                    String installmentText = prefix + amountText;
                    // The joined text is parsed as HTML, and the result is copied into a
                    // SpannableStringBuilder so a span can be attached.
                    CharSequence html = HtmlCompat.fromHtml(installmentText, HtmlCompat.FROM_HTML_MODE_LEGACY);
                    SpannableStringBuilder text = new SpannableStringBuilder(html);
                    // The color span starts after the prefix, so only the amount is colored; for
                    // "12 x " it starts at index 5. INCLUSIVE_EXCLUSIVE lets text inserted at the
                    // start take the color, but not text appended at the end.
                    text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.requireContext(), ColorIds.multiplierColor)), prefix.length(), installmentText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    // SPANNABLE makes the TextView keep the text as a Spannable along with its
                    // color span.
                    TransactionAdapter.Row.DetailRow detailRow = new TransactionAdapter.Row.DetailRow(option, text, TextView.BufferType.SPANNABLE);
                    detailRows.add(detailRow);
                }
                rows.addAll(detailRows);
                return rows;
            }
        }
        // Reached when no option has count 1, including an empty list.
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }

    // 借记卡和信用卡的一次性付款加分期选项
    @NonNull
    private final List<TransactionAdapter.Row> debitCreditInstallmentRows(@NonNull PaymentTransaction transaction, List<InstallmentOption> options) {
        ArrayList<TransactionAdapter.Row> rows = new ArrayList<>();
        rows.add(new TransactionAdapter.Row.HeaderRow(this.getString(TextIds.paymentLabel), null, 2, null));
        for (InstallmentOption debitOption : options) {
            if (debitOption.getType() == ApplicationKey.Debit && debitOption.getCount() == 1) {
                rows.add(new TransactionAdapter.Row.EntryRow(debitOption, this.getString(TextIds.debitLabel), null, 4, null));
                for (InstallmentOption creditOption : options) {
                    if (creditOption.getType() == ApplicationKey.Credit && creditOption.getCount() == 1) {
                        rows.add(new TransactionAdapter.Row.EntryRow(creditOption, this.getString(TextIds.creditLabel), null, 4, null));
                        TransactionAdapter.Row.HeaderRow installmentsLabel = new TransactionAdapter.Row.HeaderRow(this.getString(TextIds.installmentsLabel), null, 2, null);
                        rows.add(installmentsLabel);
                        ArrayList<InstallmentOption> installments = new ArrayList<>();
                        for (InstallmentOption next : options) {
                            if (next.getCount() > 1) {
                                installments.add(next);
                            }
                        }

                        Collection<TransactionAdapter.Row> detailRows = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(installments, 10));
                        for (InstallmentOption option : installments) {
                            CharSequence amountText = CurrencyFormatter.formatAmount(transaction.getCurrency(), transaction.getAmount() / option.getCount());
                            String prefix = option.getCount() + " x ";
                            String installmentText = prefix + amountText;
                            CharSequence html = HtmlCompat.fromHtml(installmentText, HtmlCompat.FROM_HTML_MODE_LEGACY);
                            SpannableStringBuilder text = new SpannableStringBuilder(html);
                            text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.requireContext(), ColorIds.multiplierColor)), prefix.length(), installmentText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            TransactionAdapter.Row.DetailRow detailRow = new TransactionAdapter.Row.DetailRow(option, text, TextView.BufferType.SPANNABLE);
                            detailRows.add(detailRow);
                        }
                        rows.addAll(detailRows);
                        return rows;
                    }
                }
                // Reached when a Debit option with count 1 exists but no Credit option with count
                // 1 does.
                throw new NoSuchElementException("Collection contains no element matching the predicate.");
            }
        }
        // Reached when no Debit option has count 1.
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The enter transition waits for showInstallmentsState to bind the rows, or one second at
        // most.
        this.postponeEnterTransition(1L, TimeUnit.SECONDS);
    }

    @Override
    public void showInstallmentsState(@NonNull PaymentFlowState.ApprovedInstallment state) {
        // Picks the row builder from how many distinct payment types and distinct counts the
        // options contain. Debit×1, Credit×1 and Credit×6 give 2 types and 2 counts, so
        // debitCreditInstallmentRows is used.
        Iterable<InstallmentOption> installments = state.getInstallments();

        //  抽象的集合 installments 中的每一个元素转换为另一个集合中的元素
        Collection<ApplicationKey> types = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(installments, 10));
        for (InstallmentOption option : installments) {
            types.add(option.getType());
        }

        // distinct compares by equals; only whether more than one value remains matters here.
        int distinctCount = CollectionsKt.distinct(types).size();
        boolean severalTypes = false;
        if (distinctCount > 1) {
            severalTypes = true;
        }

        Collection<Integer> counts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(installments, 10));
        for (InstallmentOption option : installments) {
            counts.add(option.getCount());
        }

        distinctCount = CollectionsKt.distinct(counts).size();
        boolean severalCounts = false;
        if (distinctCount > 1) {
            severalCounts = true;
        }

        List<TransactionAdapter.Row> rows;
        // If both flags are false, there is either one type with one count or an empty list (both
        // distinct sizes 0), and that case ends in the AssertionError below. Debit×1 plus
        // Credit×1, with two types but one count, reaches debitCreditRows.
        if (severalTypes && severalCounts) {
            rows = this.debitCreditInstallmentRows(state.getSession(), state.getInstallments());
        } else if (!severalTypes && severalCounts) {
            rows = this.singleTypeRows(state.getSession(), state.getInstallments());
        } else {
            if (!severalTypes || severalCounts) {
                throw new AssertionError("Not supported state");
            }

            rows = this.debitCreditRows(state.getInstallments());
        }


        // The total shows the full session amount, not divided, whichever row set was chosen.
        this.totalAmount.setText(CurrencyFormatter.formatAmount(state.getSession().getCurrency(), state.getSession().getAmount()));
        // Each state gets a new adapter and layout manager. The two are installed together because
        // the span lookup reads this adapter's view types.
        TransactionAdapter adapter = new TransactionAdapter(this.requireContext(), rows, new Function1<InstallmentOption, Unit>() {

            @Override
            public Unit invoke(InstallmentOption option) {
                // The tapped row's option goes back to the flow as a selection event.
                SummaryFragment.this.handleAction(new PaymentFlowEvents.FlowEvent.SelectInstallmentEvent(option));
                return Unit.INSTANCE;
            }
        });
        this.list.setLayoutManager(adapter.getLayoutManager());
        this.list.setAdapter(adapter);
        // The transition postponed in onCreate is released only once the adapter and total are in
        // place.
        super.startPostponedEnterTransition();
    }

    public static final class Factory implements Function0<SummaryFragment> {
        private Factory() {
            super();
        }

        /**
         * The marker is ignored; Companion is created through this constructor with null.
         */
        public Factory(DefaultConstructorMarker marker) {
            this();
        }


        @NonNull
        @Override
        public SummaryFragment invoke() {
            // Each call returns a new fragment with no arguments set.
            return new SummaryFragment();
        }

    }
}
