/*
 * Carries the outcome of a batch of purchase assignments that did not all succeed: the response
 * built from the purchase ids that were registered, plus every exception collected for the rest.
 */
package com.prirovan.connector.sdk.controller;

import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorAssignPurchasesResponse;

import java.util.List;

public class C1ConnectorAssignPurchasesException extends Exception {
    private C1ConnectorAssignPurchasesResponse purchasesResponse;
    private List<Exception> exceptions;

    public C1ConnectorAssignPurchasesException(C1ConnectorAssignPurchasesResponse purchasesResponse, List<Exception> exceptions) {
        this.purchasesResponse = purchasesResponse;
        this.exceptions = exceptions;
    }

    public C1ConnectorAssignPurchasesResponse getAssignPurchasesResponse() {
        return purchasesResponse;
    }

    public List<Exception> getExceptions() {
        return exceptions;
    }
}
