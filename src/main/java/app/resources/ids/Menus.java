package app.resources.ids;

import com.telrirex.vendeya.R;

/** Resource holder (menus) of the QR payment screens: the toolbar's info item. */
public final class Menus {
    public static final int dialogLayout = R.menu.qrc_checkout_info;
}
