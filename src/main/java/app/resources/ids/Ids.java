package app.resources.ids;

import com.telrirex.vendeya.R;

/**
 * Resource holder (views): the names the activation, requirements, QR payment and QR refund screens read, pointing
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
    public static final int fragmentContainer = R.id.qrc_fragment_container;
    public static final int infoButton = R.id.qrc_info_button;
    public static final int titleText = R.id.qrc_title_text;
    public static final int subTitleText = R.id.qrc_subtitle_text;
    public static final int dismissBtn = R.id.qrc_dismiss_button;
    public static final int infoTitle = R.id.qrc_info_title;
    public static final int infoContainerOne = R.id.qrc_info_container_one;
    public static final int infoContainerTwo = R.id.qrc_info_container_two;
    public static final int infoContainerThree = R.id.qrc_info_container_three;
    public static final int infoItemOne = R.id.qrc_info_item_one;
    public static final int infoItemTwo = R.id.qrc_info_item_two;
    public static final int infoItemThree = R.id.qrc_info_item_three;
    public static final int infoNumberOne = R.id.qrc_info_number_one;
    public static final int infoNumberTwo = R.id.qrc_info_number_two;
    public static final int infoNumberThree = R.id.qrc_info_number_three;
    public static final int infoDescription = R.id.qrc_info_description;
    public static final int infoFooter = R.id.qrc_info_footer;
    public static final int statusTitle = R.id.qrc_status_title;
    public static final int statusSubTitle = R.id.qrc_status_subtitle;
    public static final int statusIcon = R.id.qrc_status_icon;
    public static final int amountTitle = R.id.qrc_amount_title;
    public static final int amountSubTitle = R.id.qrc_amount_subtitle;
    public static final int qrCode = R.id.qrc_code;
}
