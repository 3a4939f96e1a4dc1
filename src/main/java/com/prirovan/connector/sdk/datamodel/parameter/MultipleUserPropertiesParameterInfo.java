package com.prirovan.connector.sdk.datamodel.parameter;

/**
 * Several user properties set in one call.
 */
public class MultipleUserPropertiesParameterInfo {
    private UserPropertyParameterInfo[] properties;

    /**
     * Keeps the varargs array itself; an array passed in by a caller is not copied.
     */
    public MultipleUserPropertiesParameterInfo(UserPropertyParameterInfo... properties) {
        this.properties = properties;
    }
}
