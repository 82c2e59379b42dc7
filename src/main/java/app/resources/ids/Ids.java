package app.resources.ids;

import com.telrirex.vendeya.R;

/** Resource holder (view ids) of the QR payment screens, pointing at the generated R. */
public final class Ids {
    public static final int toolbar = R.id.qrc_toolbar;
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
