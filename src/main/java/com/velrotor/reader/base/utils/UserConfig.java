package com.velrotor.reader.base.utils;

import com.velrotor.reader.base.model.config.JSONHelper;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.preferences.ReaderPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * What the user chose in the kiosks: the kiosk, each kiosk's region and tab; and the titles that follow from it.
 * Titles are {@code customer/folderId}.
 */
public final class UserConfig {

    /**
     * A region id meaning that the user chose none.
     */
    private static final int NO_REGION = -1;

    private UserConfig() {
    }

    public static String getSelectedKiosk() {
        // The default is the first configured kiosk. get(0) throws when the configuration lists no
        // kiosks.
        return ReaderPreferenceUtilities.getPreferencesString(ReaderPreferences.SELECTED_KIOSK_ID,
                AppConfig.getConfig().getNavigation().getKiosks().get(0).optString("id"));
    }

    public static void saveSelectedKiosk(String kioskId) {
        ReaderPreferenceUtilities.setPreferenceValue(ReaderPreferences.SELECTED_KIOSK_ID, kioskId);
    }

    /** @return the id of the kiosk's chosen region, -1 when none is chosen */
    public static int getSelectedRegion(String kioskId) {
        // The key is the base key plus the kiosk id, so each kiosk keeps its own choice.
        return ReaderPreferenceUtilities.getPreferencesInt(ReaderPreferences.SELECTED_REGION_ID + kioskId, NO_REGION);
    }

    public static void saveSelectedRegion(int regionId, String kioskId) {
        ReaderPreferenceUtilities.setPreferenceValue(ReaderPreferences.SELECTED_REGION_ID + kioskId, regionId);
    }

    public static int getSelectedTab(String kioskId, int defaultTab) {
        // This is per kiosk as well. defaultTab applies until a tab has been saved.
        return ReaderPreferenceUtilities.getPreferencesInt(ReaderPreferences.SELECTED_TAB_INDEX + kioskId, defaultTab);
    }

    public static void saveSelectedTab(int position, String kioskId) {
        ReaderPreferenceUtilities.setPreferenceValue(ReaderPreferences.SELECTED_TAB_INDEX + kioskId, position);
    }

    /** @return the titles of the kiosk's chosen region, or all its titles when no region is chosen */
    public static String[] getTitles(String kioskId) {
        String[] regionTitles = getTitlesFromSelectedRegion(kioskId);
        // For an unknown kiosk, the result is an empty array.
        return regionTitles != null ? regionTitles : kioskTitles(AppConfig.getConfig().getNavigation().getItem(kioskId)).toArray(new String[0]);
    }

    /** @return the titles of the kiosk's chosen region, or null when no region is chosen */
    public static String[] getTitlesFromSelectedRegion(String kioskId) {
        int selected = getSelectedRegion(kioskId);
        JSONObject kiosk = AppConfig.getConfig().getNavigation().getItem(kioskId);
        for (Iterator<JSONObject> regions = JSONHelper.iterator(kiosk == null ? null : kiosk.optJSONArray("regions")); regions.hasNext(); ) {
            JSONObject region = regions.next();
            // Ids are compared as numbers and the first match wins. A saved id that matches no
            // region gives null, the same as no choice.
            if (region.optInt("id") == selected) {
                return JSONHelper.toStringArray(region.optJSONArray("titles"));
            }
        }
        return null;
    }

    public static String[] getTitlesFromFirstKiosk() {
        return kioskTitles(AppConfig.getConfig().getNavigation().getKiosks().get(0)).toArray(new String[0]);
    }

    /** @return the titles of all kiosks */
    public static String[] getAllTitles() {
        // LinkedHashSet drops titles shared by several kiosks and keeps the order in which they
        // first appear.
        Set<String> titles = new LinkedHashSet<>();
        for (JSONObject kiosk : AppConfig.getConfig().getNavigation().getKiosks()) {
            titles.addAll(kioskTitles(kiosk));
        }
        return titles.toArray(new String[0]);
    }

    /** A kiosk's own titles and those of its regions. */
    private static Set<String> kioskTitles(JSONObject kiosk) {
        // An unknown kiosk contributes no titles.
        if (kiosk == null) {
            return Collections.emptySet();
        }
        Set<String> titles = new LinkedHashSet<>();
        // The kiosk's own titles come before those of its regions.
        Collections.addAll(titles, JSONHelper.toStringArray(kiosk.optJSONArray("titles")));
        JSONArray regions = kiosk.optJSONArray("regions");
        for (Iterator<JSONObject> it = JSONHelper.iterator(regions); it.hasNext(); ) {
            Collections.addAll(titles, JSONHelper.toStringArray(it.next().optJSONArray("titles")));
        }
        return titles;
    }
}
