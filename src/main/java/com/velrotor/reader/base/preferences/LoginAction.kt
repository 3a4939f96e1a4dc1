/*
 * Groups the string keys for a login error and for the signed-in user's stored details,
 * identifiers, credentials and voucher.
 */
package com.velrotor.reader.base.preferences

/**
 * Declared as an object with const vals, so these keys are read as LoginAction.NAME with no
 * instance.
 */
object LoginAction {

    // Login error
    const val ERROR_LOGIN_KEY = "error_login_key"

    // User info preferences
    const val USER_PREFERENCES              = "user_preferences"
    const val USER_DISPLAY_NAME             = "user_display_name"
    const val USER_EMAIL                    = "user_email"
    const val USER_SUBSCRIPTION_NUMBER      = "user_subscription_number"
    /**
     * This is the only value here that ends in an underscore.
     */
    const val USER_DATA_CUSTOM              = "user_data_custom_"
    const val USER_ALTERNATIVE_INPUT        = "user_alternative_input"

    /**
     * Settings saved under a key can only be read back with the same string, so changing any value
     * here makes older stored data unreachable.
     */
    const val USER_CREDENTIALS_USED         = "user_credentials_used"
    const val USER_CREDENTIALS_FROM_SMART_LOCK = "user_credentials_from_smart_lock"
    const val USER_PASSWORD                 = "user_password"
    const val USER_ADVERTISING_ID           = "user_advertising_id"
    const val USER_ID                       = "user_id"
    const val USER_ID_DATA                  = "user_id_data"
    const val USER_ID_TYPE                  = "user_id_type"
    const val USER_VOUCHER                  = "user_voucher"
}
