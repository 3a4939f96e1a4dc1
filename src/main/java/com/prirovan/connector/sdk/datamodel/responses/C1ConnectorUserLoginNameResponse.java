/*
 * Response with a login and an alias; toString delegates to ModelPrinter.printCompleteObject.
 */
package com.prirovan.connector.sdk.datamodel.responses;

import com.prirovan.connector.sdk.util.ModelPrinter;

public class C1ConnectorUserLoginNameResponse {
    private String login;
    private String alias;

    @Override
    public String toString() {
        return ModelPrinter.printCompleteObject(this);
    }
}
