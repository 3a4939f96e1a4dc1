/*
 * Turns a store id, an optional start and end timestamp and optional entitlement ids into query
 * parameters; getQueryMap builds a fresh map on each call.
 */
package com.prirovan.connector.sdk.datamodel.parameter;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Query of a user's entitlements: the store, an optional time span and optional entitlement ids.
 */
public class EntitlementParameterInfo {
    private String storeId;
    private Long startTimeStamp;
    private Long endTimeStamp;
    private String[] entitlementIds;

    public EntitlementParameterInfo(String storeId, Long startTimeStamp, Long endTimeStamp, String[] entitlementIds) {
        this.storeId = storeId;
        this.startTimeStamp = startTimeStamp;
        this.endTimeStamp = endTimeStamp;
        this.entitlementIds = entitlementIds;
    }

    /**
     * A null value is left out, not sent as empty. Example: store "s", start 100, no end, ids
     * {"a","b"} give store_id=s, start=100, entitlement_ids=a,b.
     */
    public Map<String, String> getQueryMap() {
        Map<String, String> query = new HashMap<>();
        if (storeId != null) query.put("store_id", storeId);
        if (startTimeStamp != null) query.put("start", String.valueOf(startTimeStamp));
        if (endTimeStamp != null) query.put("end", String.valueOf(endTimeStamp));
        // An empty array is skipped like null, so no empty entitlement_ids key is sent.
        if (entitlementIds != null && entitlementIds.length > 0) {
            query.put("entitlement_ids", TextUtils.join(",", entitlementIds));
        }
        return query;
    }
}
