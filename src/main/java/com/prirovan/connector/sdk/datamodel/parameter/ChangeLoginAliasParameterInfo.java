/*
 * Request body holding the new login alias, set once in the constructor.
 */
package com.prirovan.connector.sdk.datamodel.parameter;

public class ChangeLoginAliasParameterInfo {
    private String alias;

    public ChangeLoginAliasParameterInfo(String alias) {
        this.alias = alias;
    }
}
