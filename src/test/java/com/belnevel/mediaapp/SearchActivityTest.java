/*
 * Drives SearchActivity through its static show method with three channels seeded into
 * NativeEngine.CHANNELS, keyed by channel id. NativeEngine records each native call as a string in
 * CALLS, so the tests assert on the queries searched and on the tapped id handed to the engine.
 * Searches run outside the test thread and post their results, so typeAndWait sets the query and
 * then sleeps and idles the main looper until the adapter shows the expected row count.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevel.engine.NativeEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tv.sybedor.smotreshka.R;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest
{
    private MainActivity mMain;
    private ActivityController<SearchActivity> mController;

    @Before
    public void startMain()
    {
        // CALLS and CHANNELS are static and outlive a test, so both are reset first. Ids 4, 9 and
        // 12 are what the adapter reports as item ids.
        NativeEngine.CALLS.clear();
        NativeEngine.CHANNELS.clear();
        NativeEngine.CHANNELS.put(4, new SearchChannel("First News", "Headlines", "4"));
        NativeEngine.CHANNELS.put(9, new SearchChannel("Sport One", "Matches", "9"));
        NativeEngine.CHANNELS.put(12, new SearchChannel("Newsroom 24", "Live", "12"));
        mMain = Robolectric.setupActivity(MainActivity.class);
    }

    @After
    public void destroySearch()
    {
        // Every test opens the screen through open, which sets mController; tearing the activity
        // down keeps it from lasting into the next test.
        mController.pause().stop().destroy();
    }

    private SearchActivity open(boolean isPhone)
    {
        SearchActivity.show(mMain, new SearchCallback(), isPhone);
        // show starts SearchActivity from the main activity. The intent it started is then built
        // into a real activity, and setup runs that activity to resumed.
        mController = Robolectric.buildActivity(SearchActivity.class, shadowOf(mMain).getNextStartedActivity()).setup();
        return mController.get();
    }

    /** Types the query and lets the screen's poll search again and post its results. */
    private ListAdapter typeAndWait(SearchActivity search, String query, int expectedRows) throws Exception
    {
        ((TextView) search.findViewById(R.id.MEDIAAPP_QUERY)).setText(query);
        ListAdapter adapter = ((ListView) search.findViewById(R.id.MEDIAAPP_CHANNELS)).getAdapter();
        long end = System.currentTimeMillis() + 5000;
        // Gives up after 5 seconds and returns the adapter anyway, leaving the count check to the
        // caller.
        while (adapter.getCount() != expectedRows && System.currentTimeMillis() < end)
        {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return adapter;
    }

    private static String titleAt(ListAdapter adapter, int position)
    {
        // Inflates a fresh row view for the position, with no parent, and reads its title text.
        return ((TextView) adapter.getView(position, null, null).findViewById(R.id.MEDIAAPP_CHANNEL_TITLE)).getText().toString();
    }

    @Test
    public void searchNarrowsAsTypedAndATapHandsTheChannelIdToTheEngine() throws Exception
    {
        SearchActivity search = open(false);
        ListView list = search.findViewById(R.id.MEDIAAPP_CHANNELS);
        assertEquals("Search channels", ((TextView) search.findViewById(R.id.MEDIAAPP_QUERY)).getHint().toString());
        // With an empty query, the first search is recorded as search() and returns all three
        // channels.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("search()", NativeEngine.CALLS.get(0));

        // The query news leaves two rows; the second row's item id is 12, the id from the seeded
        // map rather than the row position.
        ListAdapter adapter = typeAndWait(search, "news", 2);
        assertEquals(2, adapter.getCount());
        assertEquals("First News", titleAt(adapter, 0));
        assertEquals("Newsroom 24", titleAt(adapter, 1));
        assertEquals(12, adapter.getItemId(1));
        assertTrue(NativeEngine.CALLS.contains("search(news)"));

        // Tapping row 1 hands channel id 12 to the callback's native onClickItem and finishes the
        // screen.
        shadowOf(list).performItemClick(1);
        assertEquals("onClickItem(12)", NativeEngine.CALLS.get(NativeEngine.CALLS.size() - 1));
        assertTrue(search.isFinishing());
    }

    @Test
    public void textTypedWhileASearchRunsIsSearchedNext() throws Exception
    {
        SearchActivity search = open(false);
        TextView query = search.findViewById(R.id.MEDIAAPP_QUERY);
        // The engine's search holds the channels' lock, so holding it keeps that search running.
        synchronized (NativeEngine.CHANNELS)
        {
            // Typing s starts a search that blocks on the held lock. The loop waits until the
            // engine has recorded that search, then sp is typed while it still runs.
            query.setText("s");
            long end = System.currentTimeMillis() + 5000;
            while (!NativeEngine.CALLS.contains("search(s)") && System.currentTimeMillis() < end)
            {
                Thread.sleep(20);
            }
            query.setText("sp");
        }
        // Once the lock is released, the pending text sp is searched next, leaving only the one
        // matching channel.
        assertEquals("Sport One", titleAt(typeAndWait(search, "sp", 1), 0));
    }

    @Test
    public void phoneHintEmptyResultAndHide() throws Exception
    {
        // isPhone true selects the shorter hint.
        SearchActivity search = open(true);
        assertEquals("Search", ((TextView) search.findViewById(R.id.MEDIAAPP_QUERY)).getHint().toString());

        // weather matches nothing; an empty result keeps the screen open.
        assertEquals(0, typeAndWait(search, "weather", 0).getCount());
        assertFalse(search.isFinishing());

        // hide is static, so it finishes the open search screen without a reference to it.
        SearchActivity.hide();
        assertTrue(search.isFinishing());
    }
}
