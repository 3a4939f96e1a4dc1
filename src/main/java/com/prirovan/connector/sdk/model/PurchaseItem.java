package com.prirovan.connector.sdk.model;

/**
 * An item that can be purchased (deprecated API: no query returns any).
 */
public class PurchaseItem {
}
