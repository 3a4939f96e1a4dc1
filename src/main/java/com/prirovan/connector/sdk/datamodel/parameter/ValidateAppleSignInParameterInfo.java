/*
 * Request body holding a single api key, set in the constructor.
 */
package com.prirovan.connector.sdk.datamodel.parameter;

public class ValidateAppleSignInParameterInfo {
    private String api_key;

    public ValidateAppleSignInParameterInfo(String apiKey) {
        this.api_key = apiKey;
    }
}
