/*
 * Gathers the constants that the two payment screens share, so that request field names, server
 * paths, colours and messages are each written once. The class has a private constructor and
 * cannot be instantiated.
 */
package common;

/**
 * Constants read by both screens: request field names and values, the create-order paths (made
 * absolute by PrefsManager.buildUrl), dialog colours and the messages shown while a status is
 * checked.
 */
public final class AppConstants {
    public static final boolean DEBUG = false;

    // Load screen (UsingTazUPIActivity)
    public static final String CREATE_ORDER_URL = "api/tez/create_order";
    /**
     * Form keys sent by the load screen; the tests read user_key, wallet_type and amount back from
     * the order the server recorded.
     */
    public static final String PARAM_USER_KEY = "user_key";
    public static final String PARAM_WALLET_TYPE = "wallet_type";
    public static final String PARAM_AMOUNT = "amount";
    public static final String PARAM_FORMAT = "format";
    public static final String FORMAT_VALUE = "json";
    public static final String TEZ_GATEWAY_KEY = "daldarel-wallet";
    public static final String AMOUNT_PREFIX = "INR ";
    public static final String PAYMENT_CHECK_MESSAGE = "Checking payment status…";

    // "Using UPI" screen (UsingUPIPhonepeActivity)
    public static final String URL_CREATE_ORDER = "api/upi/create_order";
    /**
     * The UPI screen's form sends the token instead of the user key, and adds the chosen app's
     * package and source=android.
     */
    public static final String KEY_TOKEN = "token";
    public static final String KEY_WALLET_TYPE = "wallet_type";
    public static final String KEY_AMOUNT = "amount";
    public static final String KEY_PACKAGE_NAME = "package_name";
    public static final String KEY_SOURCE = "source";
    public static final String SOURCE_VALUE = "android";
    public static final String TXN_STATUS_MESSAGE = "Checking transaction status…";
    public static final String COLOR_PRIMARY = "#3F51B5";
    public static final String COLOR_SECONDARY = "#757575";

    private AppConstants() {
    }
}
