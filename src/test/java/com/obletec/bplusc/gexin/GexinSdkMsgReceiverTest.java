/*
 * Robolectric tests that feed push payloads to GexinSdkMsgReceiver and check what each kind leads
 * to. A single message whose extra has bType "1" opens GexinWakeup. A message list without extra
 * opens the list of items. An advert starts nothing: it is stored unread in PushMessageStore,
 * announced by broadcast and shown in a BookshelfAdvertiser header, where a click opens it and
 * marks it read. freshSingletons clears three static singletons before each test, and every test
 * sends its payload through deliver, which calls onReceive directly and then drains the main
 * looper.
 */
package com.obletec.bplusc.gexin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.beldetix.client.R;
import com.obletec.bplusc.bookshelf.BookshelfAdvertiser;
import com.obletec.bplusc.reader.ui.ThemeResources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GexinSdkMsgReceiverTest {

    /**
     * The per-test application, used as the receiver's context and as the place where started
     * activities and broadcasts are recorded.
     */
    private Application app;

    @Before
    public void freshSingletons() {
        // The push singletons keep the first context they get; each test has its own application.
        ReflectionHelpers.setStaticField(PushManager.class, "instance", null);
        // PushManager's instance field is cleared through reflection, while these two singletons
        // expose their instance fields directly.
        PushDispatcher.instance = null;
        PushMessageStore.instance = null;
        app = RuntimeEnvironment.getApplication();
    }

    /** What the push SDK hands the receiver when a message arrives. */
    private void deliver(String payload) {
        Intent intent = new Intent();
        intent.putExtra("action", 10001);
        // The JSON text goes in as bytes in the platform charset; every payload in these tests is
        // plain ASCII.
        intent.putExtra("payload", payload.getBytes());
        new GexinSdkMsgReceiver().onReceive(app, intent);
        // Draining the main looper runs anything onReceive posted, so the started activity or
        // broadcast is recorded before the caller asserts; without it getNextStartedActivity could
        // still return null.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A pushed newspaper article opens the article through the wake-up screen. */
    @Test
    public void pushedArticleIsOpened() {
        // The top-level url is what must come back as the URL extra; the extra object selects the
        // single-article route.
        deliver("{\"Title\":\"Morning edition\",\"Msg\":\"Today's news\",\"url\":\"http://127.0.0.1/paper/7\","
                + "\"extra\":{\"bType\":\"1\",\"contentId\":\"7\"}}");

        // getNextStartedActivity pops the oldest recorded start, so this is the first activity the
        // receiver launched.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(GexinWakeup.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1/paper/7", started.getStringExtra("URL"));
        assertTrue(started.getBooleanExtra("jump_information", false));
    }

    /** Pushed messages without extra data still open the list of messages. */
    @Test
    public void pushedMessagesWithoutExtraOpenTheList() {
        // No extra object here; both entries of messages must reach the started intent.
        deliver("{\"total\":2,\"messages\":[{\"Title\":\"Morning edition\",\"url\":\"http://127.0.0.1/paper/7\"},"
                + "{\"Title\":\"Evening edition\",\"url\":\"http://127.0.0.1/paper/8\"}]}");

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertTrue(started.getBooleanExtra("JUMP_MUL_NEWSPAPER", false));
        // The size 2 is checked against the two objects in messages, carried as one serializable
        // list under GexinItemData.
        assertEquals(2, ((List) started.getSerializableExtra("GexinItemData")).size());
    }

    /** A pushed advert (effect 3) is stored unread and shown on the shelf, not opened; a tap opens it and marks it read. */
    @Test
    public void pushedAdvertIsStoredUnread() {
        // the shelf's header, as the bookshelf screen builds it after its theme
        ThemeResources.init(app);
        // reset clears the advertiser's static state, so adverts from an earlier test cannot show
        // in this header.
        BookshelfAdvertiser.reset();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        BookshelfAdvertiser shelf = new BookshelfAdvertiser(screen, null);
        // The broadcast is sent and drained before the push arrives, so whatever the shelf does on
        // it is finished before the advert is delivered.
        app.sendBroadcast(new Intent("GET_RECOMMENDMSG_SUCCESScom.beldetix.client"));
        shadowOf(Looper.getMainLooper()).idle();
        // bType "5" with effectId "3" is the advert case named in the test's doc comment;
        // recommendId is passed along with it.
        deliver("{\"Title\":\"Offer\",\"Msg\":\"New books\",\"url\":\"http://127.0.0.1/ad/3\","
                + "\"extra\":{\"bType\":\"5\",\"effectId\":\"3\",\"recommendId\":\"r3\"}}");

        // The advert must not open anything, so no activity may be recorded.
        assertNull(shadowOf(app).getNextStartedActivity());
        // queryOrdered(null) returns every stored item, so exactly one means the advert was stored
        // once.
        List stored = PushMessageStore.getInstance(app).queryOrdered(null);
        assertEquals(1, stored.size());
        GexinItem item = (GexinItem) stored.get(0);
        assertEquals("http://127.0.0.1/ad/3", item.url);
        // The read flag and recommend type are stored as strings: "0" while unread and "1" for
        // this kind.
        assertEquals("0", item.isRead);
        assertEquals("1", item.recommendType);
        // Broadcasts are recorded in order, so the last one is the receiver's update announcement,
        // not the test's own earlier broadcast.
        Intent announced = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("action_local_advertise_updatecom.beldetix.client", announced.getAction());
        // The header shows the payload's Msg text, not its Title.
        assertEquals("New books", ((TextView) shelf.getView().findViewById(R.id.recommend_msg)).getText().toString());
        shelf.getView().performClick();
        // The click starts the activity from the screen, so the start is recorded on that
        // activity's shadow.
        assertEquals("http://127.0.0.1/ad/3", shadowOf(screen).getNextStartedActivity().getStringExtra("URL"));
        // The store is queried again so the read flag is checked as persisted, not on the earlier
        // object.
        assertEquals("1", ((GexinItem) PushMessageStore.getInstance(app).queryOrdered(null).get(0)).isRead);
    }
}
