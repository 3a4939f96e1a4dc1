/*
 * Response listing matching user groups as strings; toString delegates to
 * ModelPrinter.printCompleteObject.
 */
package com.prirovan.connector.sdk.datamodel.responses;

import com.prirovan.connector.sdk.util.ModelPrinter;

import java.util.List;

public class C1ConnectorMatchingUserGroupsResponse {
    private List<String> user_groups;

    @Override
    public String toString() {
        return ModelPrinter.printCompleteObject(this);
    }
}
