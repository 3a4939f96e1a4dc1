/*
 * Response with one account state string; toString delegates to ModelPrinter.printCompleteObject.
 */
package com.prirovan.connector.sdk.datamodel.responses;

import com.prirovan.connector.sdk.util.ModelPrinter;

public class C1ConnectorUpdateUserAccountStateResponse {
    private String state;

    @Override
    public String toString() {
        return ModelPrinter.printCompleteObject(this);
    }
}
