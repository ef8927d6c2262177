/*
 * Maps each server error to an Android string resource id from the app's R class, so the text
 * lives in the string resources and follows the device language when a caller turns the id into
 * text, for example with Context.getString. Every field holds an id, not text. Each field is named
 * after its resource, with the error_msg_ prefix dropped and the rest upper-cased.
 */
package app;

import com.ixlenor.fawholesale.R;

/** String ids of the server error messages, one per web.ErrorCode entry. */
public final class ErrorMessages {
    /**
     * The naming pattern holds for every field: LOCKED_USER reads error_msg_locked_user. A new
     * entry needs both a string resource and a field with the matching name. Names such as
     * EMPTY_NECKNAME and SILENCEED_USER keep the spelling of their resources.
     */
    public static final int BASE_SERVER_ERROR = R.string.error_msg_base_server_error;
    public static final int NOT_FOUND_PROPERTY = R.string.error_msg_not_found_property;
    public static final int DUPLICATE_MOBILE_ERROR = R.string.error_msg_duplicate_mobile_error;
    public static final int ERROR_MOBILE_OR_PASSWORD = R.string.error_msg_error_mobile_or_password;
    public static final int EMPTY_MOBILE_OR_PASSWORD = R.string.error_msg_empty_mobile_or_password;
    public static final int ERROR_THIRD_PARTY_LOGIN = R.string.error_msg_error_third_party_login;
    public static final int EMPTY_THIRD_PARTY_ACCOUNT = R.string.error_msg_empty_third_party_account;
    public static final int EMPTY_NECKNAME = R.string.error_msg_empty_neckname;
    public static final int DUPLICATE_NECKNAME = R.string.error_msg_duplicate_neckname;
    public static final int LOCKED_USER = R.string.error_msg_locked_user;
    public static final int ERROR_PASSWORD = R.string.error_msg_error_password;
    public static final int ERROR_VERIFY_CODE = R.string.error_msg_error_verify_code;
    public static final int NOT_SAME_DEVICE = R.string.error_msg_not_same_device;
    public static final int VERIFY_CODE_TIMEOUT = R.string.error_msg_verify_code_timeout;
    public static final int NO_REGISTERED_MOBILE = R.string.error_msg_no_registered_mobile;
    public static final int NOT_LOGIN_USER = R.string.error_msg_not_login_user;
    public static final int SILENCEED_USER = R.string.error_msg_silenceed_user;
    public static final int PAYMENT_ERROR = R.string.error_msg_payment_error;
    public static final int PAYMENT_FAILED = R.string.error_msg_payment_failed;
    public static final int PAYMENT_GATEWAY_REJECT = R.string.error_msg_payment_gateway_reject;
    public static final int PAYMENT_PROCESSOR_DECLINED = R.string.error_msg_payment_processor_declined;
    public static final int PAYMENT_VOID_ERROR = R.string.error_msg_payment_void_error;
    public static final int PAYMENT_REFUND_ERROR = R.string.error_msg_payment_refund_error;
    public static final int STOCK_LESS = R.string.error_msg_stock_less;
    public static final int DUPLICATE_COMMENT = R.string.error_msg_duplicate_comment;
    public static final int NONE_UNPAID_ORDER = R.string.error_msg_none_unpaid_order;
    public static final int NONE_PAID_ORDER = R.string.error_msg_none_paid_order;
    public static final int ORDER_PAYMENT_AMOUNT_ERROR = R.string.error_msg_order_payment_amount_error;
    public static final int DISCOUNT_ERROR = R.string.error_msg_discount_error;
    public static final int FIRST_ORDER_ERROR = R.string.error_msg_first_order_error;
    public static final int CHECK_PLACE_ORDER = R.string.error_msg_check_place_order;
    /**
     * USER_SESSION_INVALID and NOT_LOGIN_USER point to separate resources, so the two cases can
     * show different texts.
     */
    public static final int USER_SESSION_INVALID = R.string.error_msg_user_session_invalid;
    public static final int TRACKING_ERROR = R.string.error_msg_tracking_error;
    public static final int ORDERSTATE_ERROR = R.string.error_msg_orderstate_error;
    /**
     * DEFAULT_ERROR is an id like the rest. Nothing in this class picks it or any other field, so
     * the caller decides which id to show for a failure.
     */
    public static final int DEFAULT_ERROR = R.string.error_msg_default_error;
}
