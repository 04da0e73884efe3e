/*
 * Holds integer constants grouped under drawable, id and layout, and payment code reads them by
 * field name. The outer class and each group have private constructors, so they serve only as
 * static namespaces.
 */
package com.xd.sdk.payment;

public final class PaymentResources {

    private PaymentResources() {
    }

    /**
     * Values here are public static ints that are not final, so any code may reassign one and
     * every later reader sees the new value. Callers compiled against them read the field at
     * runtime instead of inlining the number.
     */
    public static final class drawable {
        private drawable() {
        }

        /**
         * These fields are initialized when the drawable group is first used, independently of the
         * other groups, since each nested class initializes on its own first access.
         */
        public static int icon_alipay = 2131165344;
        public static int icon_alipay_scan = 2131165345;
        public static int icon_order_expired_tips = 2131165356;
        public static int icon_refund_warning_tips = 2131165362;
        public static int icon_union_pay = 2131165367;
        public static int icon_wechat_scan = 2131165370;
        public static int icon_wxpay = 2131165371;
        public static int logo_tap_payment = 2131165377;
        public static int selector_pay_channel_button_bg = 2131165399;
        public static int shape_bg_pay_method_recommend_flag = 2131165401;
        public static int shape_solid_fafafa_corner_top_6dp = 2131165403;
        public static int xdg_repay_button_bg = 2131165592;
        public static int xdg_shape_cn_pay_scan_qrcode_outline_1dp = 2131165595;
    }

    /**
     * Each group only scopes names: code reaches a value as PaymentResources.id.<name>, so
     * renaming or removing a field breaks those readers at compile time.
     */
    public static final class id {
        private id() {
        }

        public static int btn_pay_confirm = 2131296343;
        public static int containerWebView = 2131296374;
        public static int iv_close = 2131296459;
        public static int iv_ios_refund_warning_tips = 2131296466;
        public static int iv_pay_channel_logo = 2131296471;
        public static int iv_pay_qr_code = 2131296472;
        public static int ll_content_container = 2131296489;
        public static int ll_order_expired_tips = 2131296498;
        public static int ll_pay_channel_container = 2131296499;
        public static int ll_title_container = 2131296509;
        public static int ll_web_error = 2131296513;
        public static int netErrorTextView = 2131296528;
        public static int netErrorView = 2131296529;
        public static int orderIdTextView = 2131296542;
        public static int priceTextView = 2131296552;
        public static int repayTextView = 2131296568;
        public static int tv_cancel_button = 2131296692;
        public static int tv_confirm_button = 2131296695;
        public static int tv_content = 2131296696;
        public static int tv_error_tips = 2131296706;
        public static int tv_open_scan_pay_title = 2131296714;
        public static int tv_pay_channel_name = 2131296716;
        public static int tv_price = 2131296719;
        public static int tv_product_name_title = 2131296721;
        public static int tv_recommend_flag = 2131296723;
        public static int tv_title = 2131296735;
        public static int web_container = 2131296797;
    }

    /**
     * The same rules apply here as in the other groups: these are mutable statics with no checks,
     * so this class does not validate a value assigned at runtime.
     */
    public static final class layout {
        private layout() {
        }

        public static int dialog_checkout = 2131492917;
        public static int dialog_cn_scan_qr_code_pay = 2131492918;
        public static int dialog_inline_web_pay = 2131492919;
        public static int dialog_payment_result_confirm = 2131492921;
        public static int xdg_dialog_web_pay_cn = 2131492995;
        public static int xdg_pay_item_cn_native_pay_channel = 2131492997;
        public static int xdg_pay_itemview_ios_refund_remind = 2131492998;
        public static int xdg_pay_itemview_refund_product = 2131492999;
    }
}
