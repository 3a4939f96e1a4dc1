/*
 * Tests C1Connector's user-data calls (master data, opt-ins, user properties, tracking-id
 * properties, bookmarks and contractors) against the standIn held by a StandInConnector. JUnit
 * builds a new instance for each test, so each test gets its own StandInConnector and its own
 * registered user. Each call gets a fresh Result that receives the callback. ok() yields the
 * delivered data, which the code also reads as data, and refused() yields a status that the code
 * compares with 404. Within a test the steps depend on their order, as each read checks what the
 * writes before it left on the server.
 */
package com.prirovan.connector.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prirovan.connector.sdk.StandInConnector.Result;
import com.prirovan.connector.sdk.datamodel.parameter.MultipleUserPropertiesParameterInfo;
import com.prirovan.connector.sdk.datamodel.parameter.UserPropertyParameterInfo;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetContractorsResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetOptInResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetUserMasterDataResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorTrackingIdResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1GetBookmarksResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1IsBookmarkedResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1UserPropertyResponse;
import com.prirovan.connector.sdk.model.entity.OptInEntity;
import com.prirovan.connector.sdk.model.entity.UserMasterEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What a user keeps with the service: master data, opt-ins, properties, bookmarks, contractors.
 */
@RunWith(RobolectricTestRunner.class)
public class C1UserDataTest {

    /**
     * A new StandInConnector for each test instance; its connector field is the C1Connector that
     * every test calls.
     */
    private final StandInConnector c1 = new StandInConnector();
    private final C1Connector connector = c1.connector;

    /**
     * Registers a user with the standIn and puts the returned id into the connector's user model,
     * so the calls in each test run for that user.
     */
    public C1UserDataTest() throws Exception {
        connector.getUserModel().setUserId(c1.standIn.addUser("reader@example.org", "secret"));
    }

    @After
    public void stop() {
        // Stops the standIn after each test.
        c1.standIn.stop();
    }

    @Test
    public void masterDataAndOptIns() throws Exception {
        Result<Void> update = new Result<>();
        // Two master-data fields are written in one update; the read below expects both, under the
        // keys city and first_name.
        connector.updateUserMasterdata(new UserMasterEntity.Data[]{
                UserMasterEntity.Data.FIRST_NAME.initValue("Anna"), UserMasterEntity.Data.CITY.initValue("Kiel")}, update);
        update.ok();
        Result<C1ConnectorGetUserMasterDataResponse> all = new Result<>();
        connector.getUserMasterdata(all);
        // The literal lists city before first_name, so the check relies on that order in the
        // response's text; the ok() value serves as the failure message.
        assertTrue(all.ok().toString(), all.data.toString().contains("master_data={city=Kiel, first_name=Anna}"));
        Result<Void> deleted = new Result<>();
        // After CITY is deleted, a read of that single value is refused with 404 instead of
        // returning an empty value.
        connector.deleteUserMasterdataValue(UserMasterEntity.Data.CITY, deleted);
        deleted.ok();
        Result<C1ConnectorGetUserMasterDataResponse> city = new Result<>();
        connector.getUserMasterdataValue(UserMasterEntity.Data.CITY, city);
        assertEquals(404, city.refused());

        // The opt-in windows are set relative to now. The newsletter runs from a second ago to 100
        // seconds ahead; push ran from now-2000 to now-1000, so it has already ended.
        long now = System.currentTimeMillis();
        Result<Void> newsletter = new Result<>();
        connector.setUserOptIns(newsletter, new OptInEntity.Modify[]{OptInEntity.Modify.SERVICE_ID.initValue("areader"),
                OptInEntity.Modify.OPT_IN_ID.initValue("newsletter"), OptInEntity.Modify.VALID_FROM.initValue(now - 1000),
                OptInEntity.Modify.VALID_TO.initValue(now + 100000)});
        newsletter.ok();
        Result<Void> push = new Result<>();
        connector.setUserOptIns(push, new OptInEntity.Modify[]{OptInEntity.Modify.SERVICE_ID.initValue("areader"),
                OptInEntity.Modify.OPT_IN_ID.initValue("push"), OptInEntity.Modify.VALID_FROM.initValue(now - 2000),
                OptInEntity.Modify.VALID_TO.initValue(now - 1000)});
        push.ok();
        Result<C1ConnectorGetOptInResponse[]> active = new Result<>();
        // Filtering on the activation state active is expected to return only newsletter, because
        // push's VALID_TO lies in the past; hence exactly one entry.
        connector.getUserOptIns(new OptInEntity.Retrieve[]{OptInEntity.Retrieve.ACTIVATION_STATE.initValue("active")}, active);
        assertEquals(1, active.ok().length);
        assertTrue(active.data[0].toString().contains("optin_id=newsletter"));
    }

    @Test
    public void userAndTrackingIdProperties() throws Exception {
        Result<C1UserPropertyResponse> added = new Result<>();
        connector.addUserProperty("team", "THW Kiel", added);
        assertTrue(added.ok().toString().contains("value=THW Kiel"));
        Result<C1UserPropertyResponse[]> several = new Result<>();
        // Two more properties are added in one call. The expected length of 3 shows that the
        // response lists all of the user's properties, team included, not just the two added.
        connector.addMultipleUserProperties(new MultipleUserPropertiesParameterInfo(
                new UserPropertyParameterInfo("league", "HBL"), new UserPropertyParameterInfo("position", "goal")), several);
        assertEquals(3, several.ok().length);
        Result<Void> deleted = new Result<>();
        // Deleting team leaves league and position, hence 2 below; a later read of team is refused
        // with 404.
        connector.deleteUserProperty("team", deleted);
        deleted.ok();
        Result<C1UserPropertyResponse[]> all = new Result<>();
        connector.getAllUserProperties(all);
        assertEquals(2, all.ok().length);
        Result<C1UserPropertyResponse> gone = new Result<>();
        connector.getUserProperty("team", gone);
        assertEquals(404, gone.refused());

        Result<C1ConnectorTrackingIdResponse> trackingId = new Result<>();
        // Generated before the tracking-id property calls below, which name no id of their own.
        connector.generateTrackingId(trackingId);
        trackingId.ok();
        Result<Void> anonymous = new Result<>();
        connector.addUserPropertyToTrackingId("paywall_seen", "yes", anonymous);
        anonymous.ok();
        Result<C1UserPropertyResponse> read = new Result<>();
        connector.getUserPropertyForTrackingId("paywall_seen", read);
        assertTrue(read.ok().toString().contains("value=yes"));
    }

    @Test
    public void bookmarksAndContractors() throws Exception {
        // The same document, doc-1, is bookmarked under two names, favorites and later.
        for (String bookmark : new String[]{"favorites", "later"}) {
            Result<Void> created = new Result<>();
            connector.createUserBookmark("doc-1", bookmark, created);
            created.ok();
        }
        Result<C1IsBookmarkedResponse> marked = new Result<>();
        connector.getUserIsBookmarked("doc-1", "favorites", marked);
        assertTrue(marked.ok().isBookmarked());
        Result<C1IsBookmarkedResponse> notMarked = new Result<>();
        // doc-2 was never bookmarked, so the check answers false instead of being refused.
        connector.getUserIsBookmarked("doc-2", "favorites", notMarked);
        assertFalse(notMarked.ok().isBookmarked());
        Result<Void> deleted = new Result<>();
        // Removing doc-1 from later leaves one bookmark for doc-1: favorites.
        connector.deleteUserBookmark("doc-1", "later", deleted);
        deleted.ok();
        Result<C1GetBookmarksResponse[]> bookmarks = new Result<>();
        connector.getUserBookmarks("doc-1", bookmarks);
        assertEquals(1, bookmarks.ok().length);
        assertTrue(bookmarks.data[0].toString().contains("bookmark=favorites"));
        Result<Void> again = new Result<>();
        // A second delete of the same bookmark is refused with 404.
        connector.deleteUserBookmark("doc-1", "later", again);
        assertEquals(404, again.refused());

        // updateContractor adds printer and courier; deleting printer must then leave courier
        // alone in the list.
        for (String contractor : new String[]{"printer", "courier"}) {
            Result<Void> updated = new Result<>();
            connector.updateContractor(contractor, updated);
            updated.ok();
        }
        Result<Void> removed = new Result<>();
        connector.deleteContractor("printer", removed);
        removed.ok();
        Result<C1ConnectorGetContractorsResponse> contractors = new Result<>();
        connector.getContractors(contractors);
        assertTrue(contractors.ok().toString(), contractors.data.toString().contains("courier") && !contractors.data.toString().contains("printer"));
        Result<Void> unknown = new Result<>();
        // Deleting a contractor that is already gone is refused with 404, as with bookmarks.
        connector.deleteContractor("printer", unknown);
        assertEquals(404, unknown.refused());
    }
}
