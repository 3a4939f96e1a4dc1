package com.prirovan.connector.sdk.model.entity;

import com.prirovan.connector.sdk.exception.PreferencesException;
import com.prirovan.connector.sdk.util.ModelPrinter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Represent the entity model for easier JSON conversion.
 */
public abstract class Entity<T> {

    /**
     * The map of enums and its values.
     */
    protected Map<T, String> mParamMap = new HashMap<>();

    /**
     * Append enum value to the map.
     *
     * @param key   Data enum.
     * @param value Value of the data.
     * @return Reference to continue with appending of params or build.
     */
    public Entity appendParam(T key, String value) {
        // A repeated key replaces the earlier value. Null values are stored as they are.
        mParamMap.put(key, value);
        // Returns the raw type, so chained calls lose the generic key check.
        return this;
    }

    /**
     * Get an optional or mandatory parameter as JSONObject to build the content of the request.
     *
     * @param enumClass The class whose enum values should be scanned.
     * @return The JSONObject with all filled parameter content.
     * @throws PreferencesException Exception thrown whether a mandatory attribute is missing.
     */
    public abstract JSONObject getParams(Class<T> enumClass) throws PreferencesException;

    @Override
    public String toString() {
        return ModelPrinter.printCompleteObject(this);
    }
}
