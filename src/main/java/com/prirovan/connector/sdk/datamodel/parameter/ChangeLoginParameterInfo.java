/*
 * Request body holding the new login name; the constructor stores it under login.
 */
package com.prirovan.connector.sdk.datamodel.parameter;

public class ChangeLoginParameterInfo {
    private String login;

    public ChangeLoginParameterInfo(String newLoginName) {
        this.login = newLoginName;
    }
}
