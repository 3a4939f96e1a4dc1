/*
 * Response holding a list of recommendation strings; toString delegates to
 * ModelPrinter.printCompleteObject.
 */
package com.prirovan.connector.sdk.datamodel.responses;

import com.prirovan.connector.sdk.util.ModelPrinter;

import java.util.List;

public class C1ConnectorGetRecommendationResponse {
    private List<String> recommendations;

    @Override
    public String toString() {
        return ModelPrinter.printCompleteObject(this);
    }
}
