/*
 * Response holding entitlements as a list of string maps; toString delegates to
 * ModelPrinter.printCompleteObject.
 */
package com.prirovan.connector.sdk.datamodel.responses;

import com.prirovan.connector.sdk.util.ModelPrinter;

import java.util.List;
import java.util.Map;

public class C1ConnectorGetEntitlementsResponse {
    private List<Map<String, String>> entitlements;

    @Override
    public String toString() {
        return ModelPrinter.printCompleteObject(this);
    }
}
