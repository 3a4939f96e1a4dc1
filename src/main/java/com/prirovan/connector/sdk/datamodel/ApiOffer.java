package com.prirovan.connector.sdk.datamodel;

import com.prirovan.connector.sdk.util.ModelPrinter;

/**
 * An offer of the C1 offer service.
 */
public class ApiOffer {
    private String offer_id;
    private String type;
    private String title;

    @Override
    public String toString() {
        // Printed with all its fields through ModelPrinter, which suits logging.
        return ModelPrinter.printCompleteObject(this);
    }
}
