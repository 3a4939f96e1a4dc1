/*
 * Key-value storage contract: read, write, remove by name, or clear everything.
 */
package com.prirovan.connector.sdk.model;

interface KeyValueStore<K, V> {
    V get(K k);
    void put(K k, V v);
    void remove(String... keys);
    void deleteAll();
}
