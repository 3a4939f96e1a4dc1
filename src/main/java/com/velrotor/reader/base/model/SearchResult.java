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

    @Override
    public boolean equals(Object o) {
        return o instanceof SearchResult && catalogNumber == ((SearchResult) o).catalogNumber
                && String.valueOf(customer).equals(String.valueOf(((SearchResult) o).customer));
    }

    @Override
    public int hashCode() {
        return String.valueOf(customer).hashCode() * 31 + catalogNumber;
    }
}
