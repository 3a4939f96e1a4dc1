/*
 * Response with the service id, id and validity dates of an opt-in; toString delegates to
 * ModelPrinter.printCompleteObject.
 */
package com.prirovan.connector.sdk.datamodel.responses;

import com.prirovan.connector.sdk.util.ModelPrinter;

public class C1ConnectorGetOptInResponse {
    private String service_id;
    private String optin_id;
    private String valid_from;
    private String valid_to;

    @Override
    public String toString() {
        return ModelPrinter.printCompleteObject(this);
    }
}
