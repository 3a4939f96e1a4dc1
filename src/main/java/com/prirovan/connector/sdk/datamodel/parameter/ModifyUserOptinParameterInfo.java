/*
 * Builds one opt-in body from an array of Modify values, each setting the field that matches its
 * kind.
 */
package com.prirovan.connector.sdk.datamodel.parameter;

import com.prirovan.connector.sdk.model.entity.OptInEntity;

/**
 * One opt-in to set: its service, id and validity.
 */
public class ModifyUserOptinParameterInfo {
    private String service_id;
    private String optin_id;
    private String valid_from;
    private String valid_to;

    public ModifyUserOptinParameterInfo(OptInEntity.Modify[] action) {
        // A later entry of the same kind overwrites an earlier one, and kinds not listed keep
        // their field null. A null array, or a null element reaching the switch, throws
        // NullPointerException.
        for (OptInEntity.Modify modify : action) {
            switch (modify) {
                case SERVICE_ID: service_id = modify.getValue(); break;
                case OPT_IN_ID: optin_id = modify.getValue(); break;
                case VALID_FROM: valid_from = modify.getValue(); break;
                case VALID_TO: valid_to = modify.getValue(); break;
            }
        }
    }
}
