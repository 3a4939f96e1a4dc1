/*
 * One property as a name and value pair, both set once in the constructor.
 */
package com.prirovan.connector.sdk.datamodel.parameter;

public class UserPropertyParameterInfo {
    private String name;
    private String value;

    public UserPropertyParameterInfo(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
