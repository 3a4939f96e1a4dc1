/*
 * Response with one document id; toString delegates to ModelPrinter.printCompleteObject.
 */
package com.prirovan.connector.sdk.datamodel.responses;

import com.prirovan.connector.sdk.util.ModelPrinter;

public class C1GetUserReadDocumentsResponse {
    private String document_id;

    @Override
    public String toString() {
        return ModelPrinter.printCompleteObject(this);
    }
}
