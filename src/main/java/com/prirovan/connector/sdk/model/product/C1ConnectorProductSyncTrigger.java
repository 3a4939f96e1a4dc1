package com.prirovan.connector.sdk.model.product;

/**
 * Contains the settings that can be used to configure the moment in which product synchronization is done with the server.
 */
public enum C1ConnectorProductSyncTrigger {

    /**
     * The in-app offer synchronization is only performed when it is requested.
     */
    MANUAL,

    /**
     * Require that the SDK perform the in-app offer synchronization at the first possible moment; at the start of the application.
     */
    START;

    /**
     * Only the exact lowercase strings match, and any other value returns null. A null status
     * throws NullPointerException, as a switch on a String does.
     */
    public static C1ConnectorProductSyncTrigger fromString(String status) {
        switch (status) {
            case "manual":
                return MANUAL;
            case "start":
                return START;
        }

        return null;
    }

}
