package com.prirovan.connector.sdk.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.prirovan.connector.sdk.exception.PreferencesException;
import com.prirovan.connector.sdk.model.entity.TrackEntity;
import com.prirovan.connector.sdk.util.ModelPrinter;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * What the connector keeps on the device: the user model and the queue of tracking events not yet sent.
 */
public class ModelContext {

    private static final String TRACK_ENTITIES = "track_entities";

    private final C1ConnectorSettings settings;
    private final SharedPreferencesStore store;
    private final UserModel userModel;
    private final SharedPreferences trackingPreferences;

    public ModelContext(Context context, C1ConnectorSettings settings) {
        this.settings = settings;
        this.store = new SharedPreferencesStore(context);
        this.userModel = new UserModel(store);
        // The queue has its own preferences file, apart from the user model's store. deleteAll
        // clears both.
        this.trackingPreferences = context.getSharedPreferences("com.prirovan.connector.sdk.tracking", Context.MODE_PRIVATE);
    }

    public UserModel getUserModel() {
        return userModel;
    }

    /**
     * Appends an entity's event to the queue; null empties the queue.
     *
     * @throws PreferencesException when a mandatory event parameter is missing
     */
    public synchronized void addTrackEntity(TrackEntity entity) throws PreferencesException {
        if (entity == null) {
            trackingPreferences.edit().remove(TRACK_ENTITIES).commit();
            return;
        }
        // An unreadable stored queue counts as empty and is overwritten with this one event.
        JSONArray entities = getTrackEntities();
        if (entities == null) {
            entities = new JSONArray();
        }
        // getParams may throw before anything is written, which leaves the queue unchanged.
        entities.put(entity.getParams(TrackEntity.Event.class, settings.getAppId()));
        // commit, not apply: the queue is on disk when this returns.
        trackingPreferences.edit().putString(TRACK_ENTITIES, entities.toString()).commit();
    }

    /**
     * Takes the first that many events, those sent, off the queue; the events queued since stay.
     */
    public synchronized void removeTrackEntities(int count) {
        JSONArray entities = getTrackEntities();
        JSONArray left = new JSONArray();
        // Keeps the entries from index count on: with 5 queued, a count of 3 leaves the last 2. A
        // count at or above the length empties the queue.
        for (int i = count; entities != null && i < entities.length(); i++) {
            left.put(entities.opt(i));
        }
        // An empty queue is removed, so getTrackEntities returns null rather than an empty array.
        if (left.length() == 0) {
            trackingPreferences.edit().remove(TRACK_ENTITIES).commit();
        } else {
            trackingPreferences.edit().putString(TRACK_ENTITIES, left.toString()).commit();
        }
    }

    /**
     * @return the queued events, or null when there are none
     */
    public synchronized JSONArray getTrackEntities() {
        String json = trackingPreferences.getString(TRACK_ENTITIES, null);
        try {
            return json == null ? null : new JSONArray(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public void setLoginTicket(String loginTicket) {
        userModel.setLoginTicket(loginTicket);
    }

    public void setSessionServiceId(String sessionServiceId) {
        userModel.setSessionServiceId(sessionServiceId);
    }

    public void setServiceTicket(String serviceTicket) {
        userModel.setServiceTicket(serviceTicket);
    }

    /**
     * Deletes everything: the user model (ids, tickets, sessions, tokens) and the tracking queue.
     */
    public synchronized void deleteAll() {
        store.deleteAll();
        trackingPreferences.edit().clear().commit();
    }

    @Override
    public String toString() {
        return ModelPrinter.printCompleteObject(this);
    }
}
