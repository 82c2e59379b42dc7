package res;

import com.telrirex.vendeya.R;

/**
 * Resource holder (styleables of the list item, message and text field): the names the UI components read, pointing at the generated R.
 */
public final class StyleableRes {
    public static final int[] OttoListItemComponent = R.styleable.OttoListItemComponent;
    public static final int ListItemComponent_mode = R.styleable.OttoListItemComponent_listItemMode;
    public static final int ListItemComponent_sizing = R.styleable.OttoListItemComponent_listItemSizing;
    public static final int ListItemComponent_size = R.styleable.OttoListItemComponent_listItemSize;
    public static final int ListItemComponent_alignment = R.styleable.OttoListItemComponent_listItemAlignment;
    public static final int ListItemComponent_weight = R.styleable.OttoListItemComponent_listItemWeight;
    public static final int ListItemComponent_primaryResId = R.styleable.OttoListItemComponent_listItemPrimaryResId;
    public static final int ListItemComponent_primaryColor = R.styleable.OttoListItemComponent_listItemPrimaryColor;
    public static final int ListItemComponent_titleText = R.styleable.OttoListItemComponent_listItemTitleText;
    public static final int ListItemComponent_secondaryColor = R.styleable.OttoListItemComponent_listItemSecondaryColor;
    public static final int ListItemComponent_subtitleText = R.styleable.OttoListItemComponent_listItemSubtitleText;
    public static final int ListItemComponent_tertiaryColor = R.styleable.OttoListItemComponent_listItemTertiaryColor;
    public static final int ListItemComponent_tertiaryResId = R.styleable.OttoListItemComponent_listItemTertiaryResId;
    public static final int ListItemComponent_secondaryResId = R.styleable.OttoListItemComponent_listItemSecondaryResId;
    public static final int ListItemComponent_bodyText = R.styleable.OttoListItemComponent_listItemBodyText;
    public static final int ListItemComponent_bodyColor = R.styleable.OttoListItemComponent_listItemBodyColor;
    public static final int ListItemComponent_bodyResId = R.styleable.OttoListItemComponent_listItemBodyResId;
    public static final int ListItemComponent_iconResId = R.styleable.OttoListItemComponent_listItemIconResId;
    public static final int ListItemComponent_labelText = R.styleable.OttoListItemComponent_listItemLabelText;
    public static final int ListItemComponent_labelColor = R.styleable.OttoListItemComponent_listItemLabelColor;
    public static final int ListItemComponent_labelResId = R.styleable.OttoListItemComponent_listItemLabelResId;
    public static final int ListItemComponent_actionResId = R.styleable.OttoListItemComponent_listItemActionResId;
    public static final int ListItemComponent_actionText = R.styleable.OttoListItemComponent_listItemActionText;
    public static final int ListItemComponent_actionColor = R.styleable.OttoListItemComponent_listItemActionColor;
    public static final int ListItemComponent_actionIconResId = R.styleable.OttoListItemComponent_listItemActionIconResId;
    public static final int ListItemComponent_endResId = R.styleable.OttoListItemComponent_listItemEndResId;
    public static final int ListItemComponent_startResId = R.styleable.OttoListItemComponent_listItemStartResId;
    public static final int ListItemComponent_startColor = R.styleable.OttoListItemComponent_listItemStartColor;
    public static final int ListItemComponent_startText = R.styleable.OttoListItemComponent_listItemStartText;
    public static final int ListItemComponent_headerText = R.styleable.OttoListItemComponent_listItemHeaderText;
    public static final int ListItemComponent_footerText = R.styleable.OttoListItemComponent_listItemFooterText;
    public static final int ListItemComponent_secondaryText = R.styleable.OttoListItemComponent_listItemSecondaryText;
    public static final int ListItemComponent_endText = R.styleable.OttoListItemComponent_listItemEndText;
    public static final int ListItemComponent_trailingText = R.styleable.OttoListItemComponent_listItemTrailingText;
    public static final int ListItemComponent_startLabel = R.styleable.OttoListItemComponent_listItemStartLabel;
    public static final int ListItemComponent_caption = R.styleable.OttoListItemComponent_listItemCaption;
    public static final int MessageComponent_level = R.styleable.OttoMessageComponent_messageLevel;
    public static final int MessageComponent_mode = R.styleable.OttoMessageComponent_messageMode;
    public static final int MessageComponent_iconResId = R.styleable.OttoMessageComponent_messageIconResId;
    public static final int MessageComponent_iconColor = R.styleable.OttoMessageComponent_messageIconColor;
    public static final int MessageComponent_textResId = R.styleable.OttoMessageComponent_messageTextResId;
    public static final int MessageComponent_textColor = R.styleable.OttoMessageComponent_messageTextColor;
    public static final int MessageComponent_title = R.styleable.OttoMessageComponent_messageTitle;
    public static final int MessageComponent_message = R.styleable.OttoMessageComponent_messageMessage;
    public static final int MessageComponent_detail = R.styleable.OttoMessageComponent_messageDetail;
    public static final int MessageComponent_caption = R.styleable.OttoMessageComponent_messageCaption;
    public static final int MessageComponent_actionLabel = R.styleable.OttoMessageComponent_messageActionLabel;
    public static final int MessageComponent_footer = R.styleable.OttoMessageComponent_messageFooter;
    public static final int MessageComponent_link = R.styleable.OttoMessageComponent_messageLink;
    public static final int[] otto_text_field = R.styleable.OttoTextField;
    // The pager indicator (app.indicator.IndicatorAttributes)
    public static final int[] ReadersPagerIndicator = R.styleable.ReadersPagerIndicator;
    public static final int indicatorMaxVisibleDots = R.styleable.ReadersPagerIndicator_readersIndicatorMaxVisibleDots;
    public static final int indicatorUnselectedDotColor = R.styleable.ReadersPagerIndicator_readersIndicatorUnselectedDotColor;
    public static final int indicatorSelectedDotColor = R.styleable.ReadersPagerIndicator_readersIndicatorSelectedDotColor;
    public static final int indicatorAnimated = R.styleable.ReadersPagerIndicator_readersIndicatorAnimated;
    public static final int indicatorPrimaryText = R.styleable.ReadersPagerIndicator_readersIndicatorPrimaryText;
    public static final int indicatorSecondaryText = R.styleable.ReadersPagerIndicator_readersIndicatorSecondaryText;
}
