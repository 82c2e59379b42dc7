package sa;

import com.telrirex.vendeya.R;

/**
 * Resource holder (select control and illustration drawables): the names the UI components read, pointing at the generated R.
 */
public final class DrawableRes {
    public static final int checkbox_background = R.drawable.otto_checkbox_background;
    public static final int checkbox_check = R.drawable.otto_checkbox_check;
    public static final int radiobutton_background = R.drawable.otto_radiobutton_background;
    public static final int radiobutton_check = R.drawable.otto_radiobutton_check;
    public static final int switch_background = R.drawable.otto_switch_background;
    public static final int switch_checked_thumb = R.drawable.otto_switch_checked_thumb;
    public static final int switch_checked_track = R.drawable.otto_switch_checked_track;
    public static final int switch_unchecked_thumb = R.drawable.otto_switch_unchecked_thumb;
    public static final int switch_unchecked_track = R.drawable.otto_switch_unchecked_track;
    public static final int illustration_certificates = R.drawable.otto_illustration_certificates;
    public static final int illustration_updating_the_app = R.drawable.otto_illustration_updating_the_app;
    public static final int illustration_food_and_drink_sushi = R.drawable.otto_illustration_food_and_drink_sushi;
    public static final int illustration_options_groups = R.drawable.otto_illustration_options_groups;
    public static final int illustration_key_in_payment = R.drawable.otto_illustration_key_in_payment;
    public static final int illustration_saved_cart = R.drawable.otto_illustration_saved_cart;
    public static final int illustration_tap_on_phone = R.drawable.otto_illustration_tap_on_phone;
    public static final int illustration_add_customer = R.drawable.otto_illustration_add_customer;
    public static final int illustration_alipay_whats_new = R.drawable.otto_illustration_alipay_whats_new;
    public static final int illustration_account_settings = R.drawable.otto_illustration_account_settings;
    public static final int illustration_all_payments_in_one_place = R.drawable.otto_illustration_all_payments_in_one_place;
    public static final int illustration_bluetooth_permissions = R.drawable.otto_illustration_bluetooth_permissions;
    public static final int illustration_bluetooth_permissions_location = R.drawable.otto_illustration_bluetooth_permissions_location;
    public static final int illustration_build_a_webshop = R.drawable.otto_illustration_build_a_webshop;
    public static final int illustration_cash_register = R.drawable.otto_illustration_cash_register;
    public static final int illustration_cloud_upload = R.drawable.otto_illustration_cloud_upload;
    public static final int illustration_empty_state_one = R.drawable.otto_illustration_empty_state_one;
    public static final int illustration_empty_state_two = R.drawable.otto_illustration_empty_state_two;
    public static final int illustration_finance = R.drawable.otto_illustration_finance;
    public static final int illustration_generic_error = R.drawable.otto_illustration_generic_error;
    public static final int illustration_hardware_instructions = R.drawable.otto_illustration_hardware_instructions;
    public static final int illustration_house = R.drawable.otto_illustration_house;
    public static final int illustration_identity_card = R.drawable.otto_illustration_identity_card;
    public static final int illustration_inventory_management = R.drawable.otto_illustration_inventory_management;
    public static final int illustration_invoicing_less_admin = R.drawable.otto_illustration_invoicing_less_admin;
    public static final int illustration_invoicing_send = R.drawable.otto_illustration_invoicing_send;
    public static final int illustration_jetpack = R.drawable.otto_illustration_jetpack;
    public static final int illustration_partner_one = R.drawable.otto_illustration_partner_one;
    public static final int illustration_partner_two = R.drawable.otto_illustration_partner_two;
    public static final int illustration_partner_three = R.drawable.otto_illustration_partner_three;
    public static final int illustration_loyal_customer = R.drawable.otto_illustration_loyal_customer;
    public static final int illustration_money_hand = R.drawable.otto_illustration_money_hand;
    public static final int illustration_payment_links = R.drawable.otto_illustration_payment_links;
    public static final int illustration_product_library = R.drawable.otto_illustration_product_library;
    public static final int illustration_redeem_gift_card = R.drawable.otto_illustration_redeem_gift_card;
    public static final int illustration_redeem_gift_card_hand = R.drawable.otto_illustration_redeem_gift_card_hand;
    public static final int illustration_repeat_payments = R.drawable.otto_illustration_repeat_payments;
    public static final int illustration_set_up_cash_drawer = R.drawable.otto_illustration_set_up_cash_drawer;
    public static final int illustration_timer_hand = R.drawable.otto_illustration_timer_hand;
    public static final int illustration_tipping = R.drawable.otto_illustration_tipping;
    public static final int illustration_dark_mode = R.drawable.otto_illustration_dark_mode;
    public static final int illustration_fist_bump = R.drawable.otto_illustration_fist_bump;
}
