/*
 * One user property as name and value; toString delegates to ModelPrinter.printCompleteObject.
 */
package com.prirovan.connector.sdk.datamodel.responses;

import com.prirovan.connector.sdk.util.ModelPrinter;

public class C1UserPropertyResponse {
    private String name;
    private String value;

    @Override
    public String toString() {
        return ModelPrinter.printCompleteObject(this);
    }
}
