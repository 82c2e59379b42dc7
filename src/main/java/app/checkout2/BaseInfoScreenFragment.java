/*
 * Fills an information screen from the subclass's ScreenContent: the toolbar title with back
 * navigation, a heading, three numbered items, an optional description and a footer with links.
 * The footer HTML goes through LinkTextBuilder. Each LinkType registers an action that opens the
 * Intent the subclass returns from getFooterLinkIntent. All views are looked up and filled once,
 * in onViewCreated, after onCreateView has inflated the layout. When the system font scale is
 * large, the backgrounds of the number labels are made transparent.
 */
package app.checkout2;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zalsavel.android.qrc.ui.view.HtmlClickableTextViewCompat;

import activation.LinkTextBuilder;
import activation.LinkType;

import app.resources.ids.ColorRes;
import app.resources.ids.Ids;
import app.resources.ids.Layouts;
import app.resources.ids.StyleRes;
import app.settings2.FontScaleUtil;

public abstract class BaseInfoScreenFragment extends Fragment {

    private Toolbar toolbar;
    private TextView infoTitle;
    private TextView infoItemOne;
    private TextView infoItemTwo;
    private TextView infoItemThree;
    private TextView infoDescription;
    private HtmlClickableTextViewCompat infoFooter;
    private View infoContainerOne;
    private View infoContainerTwo;
    private View infoContainerThree;

    /**
     * Toolbar navigation hands off to the activity's back handling, so the activity decides what
     * going back means here.
     */
    private static final void onNavigateBack(BaseInfoScreenFragment baseInfoScreenFragment, View view) {
        baseInfoScreenFragment.requireActivity().onBackPressed();
    }

    public abstract Intent getFooterLinkIntent(LinkType linkType);

    public abstract ScreenContent getScreenContent();

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(Layouts.fragmentInfo, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.toolbar = view.findViewById(Ids.toolbar);
        Toolbar toolbar = this.toolbar;
        if (toolbar == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("toolbar");
            toolbar = null;
        }
        // getScreenContent is called again for each field. Subclasses should return the same
        // content on every call, or the screen will mix values from different results.
        toolbar.setTitle(getScreenContent().getToolbarTitle());
        Toolbar toolbar2 = this.toolbar;
        if (toolbar2 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("toolbar");
            toolbar2 = null;
        }
        BaseInfoScreenFragment fragment = this;
        toolbar2.setNavigationOnClickListener(clicked -> onNavigateBack(fragment, clicked));
        this.infoTitle = view.findViewById(Ids.infoTitle);
        TextView textView = this.infoTitle;
        if (textView == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("infoTitle");
            textView = null;
        }
        textView.setText(getScreenContent().getInfoTitle());
        this.infoContainerOne = view.findViewById(Ids.infoContainerOne);
        this.infoItemOne = view.findViewById(Ids.infoItemOne);
        TextView textView2 = this.infoItemOne;
        if (textView2 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("infoItemOne");
            textView2 = null;
        }
        textView2.setText(getScreenContent().getItemOne());
        View view2 = this.infoContainerOne;
        if (view2 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("infoContainerOne");
            view2 = null;
        }
        // Each row's container gets its number in front of the item text, so a screen reader
        // announces the whole row as one. For example, item text "Open app" gives "1. Open app".
        view2.setContentDescription("1. " + getScreenContent().getItemOne());
        this.infoContainerTwo = view.findViewById(Ids.infoContainerTwo);
        this.infoItemTwo = view.findViewById(Ids.infoItemTwo);
        TextView textView3 = this.infoItemTwo;
        if (textView3 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("infoItemTwo");
            textView3 = null;
        }
        textView3.setText(getScreenContent().getItemTwo());
        View view3 = this.infoContainerTwo;
        if (view3 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("infoContainerTwo");
            view3 = null;
        }
        view3.setContentDescription("2. " + getScreenContent().getItemTwo());
        this.infoContainerThree = view.findViewById(Ids.infoContainerThree);
        this.infoItemThree = view.findViewById(Ids.infoItemThree);
        TextView textView4 = this.infoItemThree;
        if (textView4 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("infoItemThree");
            textView4 = null;
        }
        textView4.setText(getScreenContent().getItemThree());
        View view4 = this.infoContainerThree;
        if (view4 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("infoContainerThree");
            view4 = null;
        }
        view4.setContentDescription("3. " + getScreenContent().getItemThree());
        this.infoDescription = view.findViewById(Ids.infoDescription);
        String description = getScreenContent().getDescription();
        // A null description removes the view with GONE so that no empty gap is left. A non-null
        // description is shown as it is.
        if (description != null) {
            TextView textView5 = this.infoDescription;
            if (textView5 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("infoDescription");
                textView5 = null;
            }
            textView5.setText(description);
        } else {
            TextView textView6 = this.infoDescription;
            if (textView6 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("infoDescription");
                textView6 = null;
            }
            textView6.setVisibility(View.GONE);
        }
        String footerHtml = getScreenContent().getFooterHtml();
        int linkColor = ContextCompat.getColor(requireContext(), ColorRes.linkColor);
        // The link spans take this resolved color.
        LinkTextBuilder linkTextBuilder = new LinkTextBuilder(footerHtml, linkColor);

        // Adapts one LinkType to the Function0 that LinkTextBuilder accepts. invoke returns
        // kotlin.Unit because a Kotlin lambda with no result must.
        final class OpenLinkAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
            private final LinkType linkType;

            public OpenLinkAction(LinkType linkType) {
                super(0);
                this.linkType = linkType;
            }

            /**
             * If the subclass returns a null intent for this link type, tapping the link does
             * nothing.
             */
            public final void openLink() {
                Intent intent = BaseInfoScreenFragment.this.getFooterLinkIntent(this.linkType);
                if (intent != null) {
                    BaseInfoScreenFragment.this.startActivity(intent);
                }
            }

            @Override
            public Object invoke() {
                openLink();
                return kotlin.Unit.INSTANCE;
            }
        }
        // One action is registered per LinkType, keyed by that type's URL, and buildSpannable runs
        // only after every action has been added.
        for (LinkType linkType : LinkType.values()) {
            linkTextBuilder.addAction(linkType.getUrl(), new OpenLinkAction(linkType));
        }
        Spannable spannable = linkTextBuilder.buildSpannable();
        this.infoFooter = view.findViewById(Ids.infoFooter);
        HtmlClickableTextViewCompat htmlClickableTextViewCompat = this.infoFooter;
        if (htmlClickableTextViewCompat == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("infoFooter");
            htmlClickableTextViewCompat = null;
        }
        htmlClickableTextViewCompat.setTextAppearance(StyleRes.defaultStyle);
        HtmlClickableTextViewCompat htmlClickableTextViewCompat2 = this.infoFooter;
        if (htmlClickableTextViewCompat2 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("infoFooter");
            htmlClickableTextViewCompat2 = null;
        }
        htmlClickableTextViewCompat2.setSpannableHtml(spannable);
        // With a large font scale the numbered item labels lose their background.
        if (FontScaleUtil.isLargeFontScale(requireContext())) {
            int transparent = ContextCompat.getColor(requireContext(), android.R.color.transparent);
            View numberOne = (TextView) view.findViewById(Ids.infoNumberOne);
            View numberTwo = (TextView) view.findViewById(Ids.infoNumberTwo);
            View numberThree = (TextView) view.findViewById(Ids.infoNumberThree);
            numberOne.setBackgroundColor(transparent);
            numberTwo.setBackgroundColor(transparent);
            numberThree.setBackgroundColor(transparent);
        }
    }
}
