/*
 * Queues tracking events and sends them to the web service, either in batches or one at a time.
 * enqueueTrackingEvent turns an array of events into one TrackEntity and stores it in the shared
 * ModelContext queue. Once the configured flush limit is reached it calls flushTrackingEvents,
 * which sends the whole queue and removes the sent entries only on success. trackEvent builds a
 * single entity and sends it at once without touching the queue.
 */
package com.prirovan.connector.sdk.tracking;

import com.prirovan.connector.sdk.C1Connector;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorFlushEventsResponse;
import com.prirovan.connector.sdk.exception.PreferencesException;
import com.prirovan.connector.sdk.model.C1ConnectorSettings;
import com.prirovan.connector.sdk.model.ModelContext;
import com.prirovan.connector.sdk.model.entity.TrackEntity;
import com.prirovan.connector.sdk.remoting.ApiResponseStatus;
import com.prirovan.connector.sdk.remoting.WebService;
import com.prirovan.connector.sdk.remoting.WebServiceCallback;

import org.json.JSONArray;

public class TrackingController {

    private C1Connector connector;
    private C1ConnectorSettings settings;
    private ModelContext modelContext;
    private WebService webService;

    public TrackingController(C1Connector connector, C1ConnectorSettings settings, ModelContext modelContext) {
        this.connector = connector;
        this.settings = settings;
        this.modelContext = modelContext;
        this.webService = WebService.getInstance();
    }

    public void enqueueTrackingEvent(String flavor, TrackEntity.Event[] events,
                                     WebServiceCallback<C1ConnectorFlushEventsResponse> callback) throws PreferencesException {
        // Each event becomes one parameter of the same entity, keyed by the event with its own
        // value, so one call queues exactly one entity however many events it carries.
        final TrackEntity newTrackEntity = new TrackEntity();
        for (TrackEntity.Event event : events) {
            newTrackEntity.appendParam(event, event.getValue());
        }

        modelContext.addTrackEntity(newTrackEntity);

        // Worked example: with a limit of 5, the third call leaves three entities queued and
        // returns, and the fifth call reaches 5 and flushes. A limit of 0 or below makes every
        // call flush.
        final int trackingLimit = settings.getTrackingFlushLimit();
        // flush only when no limit is set or the limit is reached
        if (trackingLimit >= 1 && modelContext.getTrackEntities().length() < trackingLimit) {
            return;
        }

        try {
            // The callback fires only when this flush runs; calls that return early above never
            // invoke it.
            flushTrackingEvents(flavor, callback);
        } catch (PreferencesException e) {
            modelContext.addTrackEntity(null);
            throw e;
        }
    }

    public void flushTrackingEvents(String flavor,
                                    final WebServiceCallback<C1ConnectorFlushEventsResponse> callback) throws PreferencesException {
        final JSONArray trackingEvents = modelContext.getTrackEntities();
        // A null queue is rejected with TRACK_EVENT_EMPTY before any request is made.
        if (trackingEvents == null) {
            throw new PreferencesException(PreferencesException.Occasion.TRACK_EVENT_EMPTY);
        }

        webService.trackEvents(flavor, connector.getTrackingId(), trackingEvents,
                new WebServiceCallback<C1ConnectorFlushEventsResponse>() {
                    @Override
                    public void onSuccess(ApiResponseStatus status, C1ConnectorFlushEventsResponse data) {
                        // clean up after event send: the events sent, not those queued since
                        modelContext.removeTrackEntities(trackingEvents.length());

                        callback.onSuccess(status, data);
                    }

                    // Cancel and failure only forward to the caller and leave the queue untouched,
                    // so those entities are sent again on the next flush.
                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        callback.onFailure(exception);
                    }
                });
    }

    public void trackEvent(String flavor, TrackEntity.Event[] events, final WebServiceCallback<C1ConnectorFlushEventsResponse> callback) throws PreferencesException {
        final TrackEntity entity = new TrackEntity();
        for (TrackEntity.Event event : events) {
            entity.appendParam(event, event.getValue());
        }

        // The single entity is wrapped in a one-element array so both queued and immediate sends
        // use the same trackEvents call; its params are built with the app id from settings.
        JSONArray jsonEvents = new JSONArray();
        jsonEvents.put(entity.getParams(TrackEntity.Event.class, settings.getAppId()));

        webService.trackEvents(flavor, connector.getTrackingId(), jsonEvents, callback);
    }
}
