package com.prirovan.connector.sdk.datamodel;

/**
 * An offer of the C1 offer service.
 */
public class ApiOffer {
}
