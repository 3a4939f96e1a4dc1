package com.prirovan.connector.sdk.datamodel.responses;

public class C1ConnectorGetUserInfoResponse {
}
