/*
 * Holds a serializable pair of a customer string and a catalog number, both set once by the
 * constructor and only read through the two getters.
 */
package com.velrotor.reader.base.model;

import java.io.Serializable;

/**
 * A search hit in an issue.
 */
public class SearchResult implements Serializable {
    private final String customer;
    private final int catalogNumber;

    public SearchResult(String customer, int catalogNumber) {
        this.customer = customer;
        this.catalogNumber = catalogNumber;
    }

    public String getCustomer() {
        return customer;
    }

    public int getCatalogNumber() {
        return catalogNumber;
    }
}
