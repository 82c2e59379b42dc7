package app.resources.ids;

import com.telrirex.vendeya.R;

/**
 * Resource holder (views): the names the activation, requirements and QR refund screens read, pointing
 * at the generated R.
 */
public final class Ids {
    public static final int toolbar = R.id.toolbar;
    public static final int bottomSheet = R.id.activ_bottom_sheet;
    public static final int pagerView = R.id.activ_pager_view;
    public static final int pagerViewContainer = R.id.activ_pager_view_container;
    public static final int headerContainer = R.id.activ_header_container;
    public static final int contentContainer = R.id.activ_content_container;
    public static final int legalTitle = R.id.activ_legal_title;
    public static final int linksText = R.id.activ_links_text;
    public static final int itemLabel = R.id.activ_item_label;
    public static final int itemIcon = R.id.activ_item_icon;
    public static final int title = R.id.activ_title;
    public static final int subtitle = R.id.activ_subtitle;
    public static final int button = R.id.activ_button;
    public static final int progress = R.id.activ_progress;
    public static final int switchComponent = R.id.activ_switch;
    public static final int refundAmount = R.id.activ_refund_amount;
    public static final int refundAmountDescription = R.id.activ_refund_amount_description;
    public static final int confirmRefundButton = R.id.activ_confirm_refund_button;
    public static final int footerContainer = R.id.activ_footer_container;
    public static final int itemTitle = R.id.activ_item_title;
    public static final int itemSubtitle = R.id.activ_item_subtitle;
    public static final int loadingImage = R.id.activ_loading_image;
}
