/*
 * Response with the master data of the user as a string map; toString delegates to
 * ModelPrinter.printCompleteObject.
 */
package com.prirovan.connector.sdk.datamodel.responses;

import com.prirovan.connector.sdk.util.ModelPrinter;

import java.util.Map;

public class C1ConnectorGetUserMasterDataResponse {
    private Map<String, String> master_data;

    @Override
    public String toString() {
        return ModelPrinter.printCompleteObject(this);
    }
}
