/*
 * Maps each illustration to a fixed numeric id and a drawable resource, so that an integer read
 * from attributes or storage can be resolved with Companion.fromId and the picture loaded through
 * getTitleRes. The ids run 0 to 41 in declaration order with no gaps or repeats. fromId returns
 * the first match, so a duplicated id would hide the later constant.
 */
package app.illustration;

import sa.DrawableRes;

public enum OttoIllustration {
    CERTIFICATES(0, DrawableRes.illustration_certificates),
    UPDATING_THE_APP(1, DrawableRes.illustration_updating_the_app),
    FOOD_AND_DRINK_SUSHI(2, DrawableRes.illustration_food_and_drink_sushi),
    OPTIONS_GROUPS(3, DrawableRes.illustration_options_groups),
    KEY_IN_PAYMENT(4, DrawableRes.illustration_key_in_payment),
    SAVED_CART(5, DrawableRes.illustration_saved_cart),
    TAP_ON_PHONE(6, DrawableRes.illustration_tap_on_phone),
    ADD_CUSTOMER(7, DrawableRes.illustration_add_customer),
    ALIPAY_WHATS_NEW(8, DrawableRes.illustration_alipay_whats_new),
    ACCOUNT_SETTINGS(9, DrawableRes.illustration_account_settings),
    ALL_PAYMENTS_IN_ONE_PLACE(10, DrawableRes.illustration_all_payments_in_one_place),
    BLUETOOTH_PERMISSIONS(11, DrawableRes.illustration_bluetooth_permissions),
    BLUETOOTH_PERMISSIONS_LOCATION(12, DrawableRes.illustration_bluetooth_permissions_location),
    BUILD_A_WEBSHOP(13, DrawableRes.illustration_build_a_webshop),
    CASH_REGISTER(14, DrawableRes.illustration_cash_register),
    CLOUD_UPLOAD(15, DrawableRes.illustration_cloud_upload),
    EMPTY_STATE_ONE(16, DrawableRes.illustration_empty_state_one),
    EMPTY_STATE_TWO(17, DrawableRes.illustration_empty_state_two),
    FINANCE(18, DrawableRes.illustration_finance),
    GENERIC_ERROR(19, DrawableRes.illustration_generic_error),
    HARDWARE_INSTRUCTIONS(20, DrawableRes.illustration_hardware_instructions),
    HOUSE(21, DrawableRes.illustration_house),
    IDENTITY_CARD(22, DrawableRes.illustration_identity_card),
    INVENTORY_MANAGEMENT(23, DrawableRes.illustration_inventory_management),
    INVOICING_LESS_ADMIN(24, DrawableRes.illustration_invoicing_less_admin),
    INVOICING_SEND(25, DrawableRes.illustration_invoicing_send),
    JETPACK(26, DrawableRes.illustration_jetpack),
    KLARNA_ZETTLE_ONE(27, DrawableRes.illustration_partner_one),
    KLARNA_ZETTLE_TWO(28, DrawableRes.illustration_partner_two),
    KLARNA_ZETTLE_THREE(29, DrawableRes.illustration_partner_three),
    LOYAL_CUSTOMER(30, DrawableRes.illustration_loyal_customer),
    MONEY_HAND(31, DrawableRes.illustration_money_hand),
    PAYMENT_LINKS(32, DrawableRes.illustration_payment_links),
    PRODUCT_LIBRARY(33, DrawableRes.illustration_product_library),
    REDEEM_GIFT_CARD(34, DrawableRes.illustration_redeem_gift_card),
    REDEEM_GIFT_CARD_HAND(35, DrawableRes.illustration_redeem_gift_card_hand),
    REPEAT_PAYMENTS(36, DrawableRes.illustration_repeat_payments),
    SET_UP_CASH_DRAWER(37, DrawableRes.illustration_set_up_cash_drawer),
    TIMER_HAND(38, DrawableRes.illustration_timer_hand),
    TIPPING(39, DrawableRes.illustration_tipping),
    DARK_MODE(40, DrawableRes.illustration_dark_mode),
    FIST_BUMP(41, DrawableRes.illustration_fist_bump);
    
    public static final Companion Companion = new Companion();
    /**
     * Holds a resource from DrawableRes, not a text resource; getTitleRes returns it unchanged.
     */
    private final int titleRes;
    private final int id;


    /**
     * Both values are fixed per constant. The id is the value that gets passed around or stored,
     * so renumbering an existing constant changes what an old value resolves to.
     */
    private OttoIllustration(int id, int num) {
        this.id = id;
        this.titleRes = num;
    }

    public final int getId() {
        return this.id;
    }

    public static final class Companion {
        private Companion() {
        }

        // Falls back to CERTIFICATES when no illustration has the given id
        public final OttoIllustration fromId(int id) {
            // Linear scan in declaration order; the first constant whose id matches is returned.
            OttoIllustration[] values = OttoIllustration.values();
            int i = 0;
            OttoIllustration ottoIllustration = null;
            while (true) {
                // 42 is the constant count, so the loop stops exactly at the end of values(). A
                // constant added without raising this bound could never be found by id. For
                // example, fromId(26) returns JETPACK at index 26, while fromId(-1) checks all 42
                // and falls through to CERTIFICATES.
                if (i >= 42) {
                    break;
                }
                OttoIllustration ottoIllustration2 = values[i];
                if (ottoIllustration2.getId() == id) {
                    ottoIllustration = ottoIllustration2;
                    break;
                }
                i++;
            }
            return ottoIllustration == null ? OttoIllustration.CERTIFICATES : ottoIllustration;
        }
    }

    public final int getTitleRes() {
        return this.titleRes;
    }
}
