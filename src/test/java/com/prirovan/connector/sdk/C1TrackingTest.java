/*
 * Checks tracking in C1Connector against the server that StandInConnector runs. The tracking flush
 * limit is 2, so events are held on the connector and sent in pairs. read builds the event fields
 * for viewing one document. Events, the refreshed device and read documents are then checked per
 * tracking id on the server. Recommendations, matching user groups and offers are built on that
 * history. The second test covers a connector with no tracking id or an unknown one.
 */
package com.prirovan.connector.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.prirovan.connector.sdk.StandInConnector.Result;
import com.prirovan.connector.sdk.datamodel.ApiOffer;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorFlushEventsResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetLoginTicketResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetRecommendationResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorMatchingUserGroupsResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorSessionResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorTrackingIdResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1GetUserReadDocumentsResponse;
import com.prirovan.connector.sdk.model.C1ConnectorSettings;
import com.prirovan.connector.sdk.model.entity.TrackEntity;
import com.prirovan.connector.sdk.remoting.WebService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Reading tracked: events queued and flushed, the device refreshed for its stream, what was read, and what is
 * recommended, matched and offered from it.
 */
@RunWith(RobolectricTestRunner.class)
public class C1TrackingTest {

    private final StandInConnector c1;
    private final C1Connector connector;

    public C1TrackingTest() throws Exception {
        C1ConnectorSettings settings = new C1ConnectorSettings();
        // With a limit of 2, the first enqueued event stays queued with a batch of 1, and the
        // second one flushes both and leaves a batch of 0.
        settings.setTrackingFlushLimit(2);
        c1 = new StandInConnector(settings);
        connector = c1.connector;
    }

    @After
    public void stop() {
        c1.standIn.stop();
    }

    /**
     * The document name is used in the URL and as both content id and CMS id. The server later
     * reports the document under that name and returns cms_id, so each event can be identified by
     * it.
     */
    private static TrackEntity.Event[] read(String document) {
        return new TrackEntity.Event[]{TrackEntity.Event.URL.initValue("https://handballwoche.no/" + document),
                TrackEntity.Event.ACTION.initValue("view"), TrackEntity.Event.ORIGIN.initValue("app"),
                TrackEntity.Event.CONTENT_ID.initValue(document), TrackEntity.Event.CMS_ID.initValue(document),
                TrackEntity.Event.DOC_TYPE.initValue("article"), TrackEntity.Event.CHANNEL.initValue("news")};
    }

    /**
     * The connector is left on the newly issued id, so later events go under it until
     * setTrackingId switches it back.
     */
    private String newTrackingId() throws Exception {
        connector.setTrackingId(null);
        Result<C1ConnectorTrackingIdResponse> trackingId = new Result<>();
        connector.generateTrackingId(trackingId);
        return trackingId.ok().getTracking_id();
    }

    @Test
    public void eventsAreQueuedFlushedAndRead() throws Exception {
        String userId = c1.standIn.addUser("reader@example.org", "secret");
        String trackingId = newTrackingId();
        Result<C1ConnectorGetLoginTicketResponse> ticket = new Result<>();
        // The login ticket is created before the global session, the same order logIn follows in
        // C1UserAccountTest.
        connector.createLoginTicket(ticket);
        ticket.ok();
        Result<C1ConnectorSessionResponse> session = new Result<>();
        connector.createGlobalSession("reader@example.org", "secret", false, session);
        session.ok();
        connector.getUserModel().setUserId(userId);

        Result<C1ConnectorFlushEventsResponse> first = new Result<>();
        connector.enqueueTrackingEvent("areader", read("doc-1"), first);
        // The first event only fills the queue, so the server has no events for this tracking id
        // yet.
        assertEquals(1, connector.getTrackEventBatch());
        assertTrue(c1.standIn.events(trackingId).isEmpty());
        Result<C1ConnectorFlushEventsResponse> flushed = new Result<>();
        connector.enqueueTrackingEvent("areader", read("doc-2"), flushed);
        // The first flush for a tracking id reports the stream as created.
        assertEquals("created", flushed.ok().getStream_status());
        assertEquals(0, connector.getTrackEventBatch());
        // Both queued events arrive in the order they were queued, so doc-2 is at index 1.
        assertEquals(2, c1.standIn.events(trackingId).size());
        assertEquals("doc-2", c1.standIn.events(trackingId).get(1).get("cms_id"));
        // The device is refreshed in the background after a stream is created, so the loop idles
        // the main looper for up to 1000 rounds of 10 ms.
        for (int i = 0; i < 1000 && c1.standIn.device(trackingId) == null; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("the device is not refreshed for a created stream", c1.standIn.device(trackingId));
        Result<C1ConnectorFlushEventsResponse> now = new Result<>();
        // trackEvent sends at once and returns a flush response, and the stream that already
        // exists is now reported as active.
        connector.trackEvent("areader", read("doc-2"), now);
        assertEquals("active", now.ok().getStream_status());

        Result<C1GetUserReadDocumentsResponse[]> readDocuments = new Result<>();
        connector.getUserReadDocuments(readDocuments);
        // Three events were sent, doc-1 once and doc-2 twice, yet there are 2 read documents,
        // because a document read again is counted once.
        assertEquals(2, readDocuments.ok().length);
        assertTrue(readDocuments.data[1].toString().contains("document_id=doc-2"));

        // The second reader reads doc-1 and doc-3 under a new tracking id. The connector is then
        // set back to the first id. Recommendations for doc-1 must include doc-3, which only the
        // other reader read, and leave out doc-2, which only this reader read.
        String otherReader = newTrackingId();
        for (String document : new String[]{"doc-1", "doc-3"}) {
            Result<C1ConnectorFlushEventsResponse> other = new Result<>();
            connector.trackEvent("areader", read(document), other);
            other.ok();
        }
        connector.setTrackingId(trackingId);
        Result<C1ConnectorGetRecommendationResponse> recommended = new Result<>();
        connector.getContentRecommendations(userId, "doc-1", WebService.IdType.USER, recommended);
        assertTrue(recommended.ok().toString(), recommended.data.toString().contains("doc-3"));
        assertFalse(recommended.data.toString().contains("doc-2"));

        // The realtime group is keyed to the other reader's tracking id, and the campaign group to
        // userId. With the connector back on trackingId, only the campaign group matches.
        c1.standIn.addUserGroup("late-night-readers", "realtime", otherReader);
        c1.standIn.addUserGroup("subscribers-to-be", "campaign", userId);
        Result<C1ConnectorMatchingUserGroupsResponse> groups = new Result<>();
        connector.getMatchingUserGroupActionsForUser(WebService.ActionType.CAMPAIGN, null, groups);
        assertTrue(groups.ok().toString().contains("subscribers-to-be"));
        Result<C1ConnectorMatchingUserGroupsResponse> realtime = new Result<>();
        connector.getMatchingUserGroupActionsForUser(WebService.ActionType.REALTIME, null, realtime);
        assertFalse(realtime.ok().toString().contains("readers"));

        c1.standIn.addOffer("subscription", "digital-monthly", "Digital, monthly");
        Result<ApiOffer[]> offers = new Result<>();
        connector.getOffers("subscription", offers);
        assertEquals(1, offers.ok().length);
        assertTrue(offers.data[0].toString().contains("offer_id=digital-monthly"));

        // an event queued while the queue is on its way stays queued for the next flush
        c1.settings.setTrackingFlushLimit(10);
        connector.enqueueTrackingEvent("areader", read("doc-5"), new Result<C1ConnectorFlushEventsResponse>());
        Result<C1ConnectorFlushEventsResponse> sending = new Result<>();
        connector.flushTrackingEvents("areader", sending);
        connector.enqueueTrackingEvent("areader", read("doc-6"), new Result<C1ConnectorFlushEventsResponse>());
        sending.ok();
        // The batch of 1 is doc-6 alone, because doc-5 went out with the flush that was under way.
        assertEquals(1, connector.getTrackEventBatch());
    }

    @Test
    public void aDeviceWithoutTrackingIdIsNotUpdated() throws Exception {
        Result<C1ConnectorTrackingIdResponse> update = new Result<>();
        // No tracking id has been generated in this test, so the device update must fail with a
        // message naming the missing trackingId.
        connector.updateDeviceOnService("areader", "push-token", update);
        // await is used instead of ok because a failure is expected and its message is read from
        // the failure field.
        update.await();
        assertTrue(update.failure.getMessage().contains("missing trackingId"));

        Result<C1ConnectorFlushEventsResponse> unknown = new Result<>();
        connector.setTrackingId("never-issued");
        connector.trackEvent("areader", read("doc-1"), unknown);
        // An unknown tracking id is still accepted for a flush, and its stream is reported as
        // unknown.
        assertEquals("unknown", unknown.ok().getStream_status());
    }
}
