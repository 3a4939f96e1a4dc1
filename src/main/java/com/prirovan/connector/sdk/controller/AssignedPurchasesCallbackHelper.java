package com.prirovan.connector.sdk.controller;

import androidx.annotation.NonNull;

import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorAssignPurchasesResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorPurchaseResponse;
import com.prirovan.connector.sdk.remoting.ApiResponseStatus;
import com.prirovan.connector.sdk.remoting.WebServiceCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class used to combine the callbacks being delivered for a number of single
 * purchase registration requests.
 * Success is signaled when all purchases get registered, cancel when all requests are being canceled,
 * failure when all requests have finished otherwise.
 */
public class AssignedPurchasesCallbackHelper {
    private int expectedCount;
    private WebServiceCallback<C1ConnectorAssignPurchasesResponse> callback;
    private List<String> purchaseIds;
    private List<Exception> failures;
    private int cancelCount;

    /**
     * Define the number of requests which are made for assigning purchases
     * @param expectedCount the number of requests
     * @param callback the callback used to report the accumulated results
     */
    protected AssignedPurchasesCallbackHelper(int expectedCount, WebServiceCallback<C1ConnectorAssignPurchasesResponse> callback) {
        this.expectedCount = expectedCount;
        this.callback = callback;
        this.purchaseIds = new ArrayList<>();
        this.failures = new ArrayList<>();
    }

    @NonNull
    private C1ConnectorAssignPurchasesResponse buildResponse() {
        // Purchase ids appear in the order their successes arrived.
        return new C1ConnectorAssignPurchasesResponse(purchaseIds.toArray(new String[0]));
    }

    /**
     * Reports success only if every request succeeded and cancel only if every request was
     * cancelled; any mix ends in failure. For example, expectedCount 3 with two successes and one
     * failure calls onFailure carrying the two purchase ids. The check runs only after an add, so
     * with expectedCount 0 nothing is reported. The callback runs while this helper's lock is
     * held.
     */
    private synchronized void notifyIfComplete() {
        if (purchaseIds.size() == expectedCount) {
            callback.onSuccess(ApiResponseStatus.OK, buildResponse());
        } else if (cancelCount == expectedCount) {
            callback.onCancel();
        } else if (purchaseIds.size() + failures.size() + cancelCount == expectedCount) {
            // The exception receives this helper's own failures list.
            callback.onFailure(new C1ConnectorAssignPurchasesException(buildResponse(), failures));
        }
    }

    protected synchronized void addOnCancel() {
        this.cancelCount++;
        notifyIfComplete();
    }

    protected synchronized void addOnFailure(Exception e) {
        this.failures.add(e);
        notifyIfComplete();
    }

    protected synchronized void addOnSuccess(C1ConnectorPurchaseResponse response) {
        this.purchaseIds.add(response.getPurchase_id());
        notifyIfComplete();
    }
}
