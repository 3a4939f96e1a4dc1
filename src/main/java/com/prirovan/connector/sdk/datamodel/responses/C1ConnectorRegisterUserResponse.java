/*
 * Response wrapping the registered user, using the User type nested in C1ConnectorSessionResponse.
 */
package com.prirovan.connector.sdk.datamodel.responses;

public class C1ConnectorRegisterUserResponse {
    private C1ConnectorSessionResponse.User user;

    public C1ConnectorSessionResponse.User getUser() {
        return user;
    }
}
