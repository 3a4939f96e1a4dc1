/*
 * Persists string pairs in a private Android SharedPreferences file and writes every change
 * straight to disk.
 */
package com.prirovan.connector.sdk.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.prirovan.connector.sdk.util.ModelPrinter;

class SharedPreferencesStore implements KeyValueStore<String, String> {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public SharedPreferencesStore(Context context) {
        preferences = context.getSharedPreferences("com.prirovan.connector.sdk", Context.MODE_PRIVATE);
        // One editor is created here and reused by every write; each mutating call commits it
        // synchronously.
        editor = preferences.edit();
    }

    @Override
    public void deleteAll() {
        editor.clear().commit();
    }

    @Override
    public String toString() {
        return ModelPrinter.printCompleteObject(this);
    }

    @Override
    public void put(String key,String value) {
        editor.putString(key,value);
        editor.commit();
    }

    @Override
    public String get(String key) {
        // Returns null when the key was never stored or has since been removed.
        return preferences.getString(key,null);
    }

    @Override
    public void remove( String... keys) {
        for(String key:keys){
            // Commits after each key, so a list of keys causes one disk write per key.
            editor.remove(key).commit();
        }
    }
}
