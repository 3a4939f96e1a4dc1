/*
 * Password change body; the constructor takes the new password first, then the old one.
 */
package com.prirovan.connector.sdk.datamodel.parameter;

public class ChangePasswordParameterInfo {
    private String new_password;
    private String old_password;

    public ChangePasswordParameterInfo(String newPassword, String oldPassword) {
        this.new_password = newPassword;
        this.old_password = oldPassword;
    }
}
