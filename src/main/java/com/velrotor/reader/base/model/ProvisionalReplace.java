/*
 * Names an issue by customer and catalog number, as listed in an announced issue's replace_list.
 */
package com.velrotor.reader.base.model;

import java.io.Serializable;

/**
 * An older issue that an announced issue replaces.
 */
public class ProvisionalReplace implements Serializable {
    private String customer;
    private int catalog;

    public String getCustomer() {
        return customer;
    }

    public int getCatalog() {
        return catalog;
    }

    /**
     * component1 and component2 let Kotlin code destructure it as (customer, catalog).
     */
    public String component1() {
        return customer;
    }

    public int component2() {
        return catalog;
    }
}
