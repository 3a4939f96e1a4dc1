/*
 * Response with an info type and a string map of info; toString delegates to
 * ModelPrinter.printCompleteObject.
 */
package com.prirovan.connector.sdk.datamodel.responses;

import com.prirovan.connector.sdk.util.ModelPrinter;

import java.util.Map;

public class C1ConnectorGetUserInfoResponse {
    private String info_type;
    private Map<String, String> info;

    @Override
    public String toString() {
        return ModelPrinter.printCompleteObject(this);
    }
}
