/*
 * Drives the audio cache end to end. Each test launches the activity through AppHost and waits for
 * the playlist. It then picks long-press entries or sends the cache service's intents, and checks
 * the service's status, its files and the broadcasts it sent. sent() reads the application's whole
 * broadcast log, so the order checks rely on that log keeping send order. Tests that need a cached
 * file call download() first; it pumps until the status is DOWNLOADED and fails the test if
 * pumpUntil gives up first.
 */
package com.LorriVel.abygalaby354;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The audio cache as the screen's long-press entries and the cache service's intents drive it,
 * against the stand-in server. Row 2 of the playlist is the remote file.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    /**
     * The playlist row's file; the same URI is the key passed to getStatus, isCached, getPath and
     * the position calls.
     */
    private static final String REMOTE = "http://127.0.0.1:8765/files/remote1.ogg";
    /**
     * The test appends SAVE_CACHE or LOAD_CACHE to this prefix to name the service's actions.
     */
    private static final String ACTION = "com.ExampleDev.abygalaby354.AudioCache.action.";
    /**
     * sent() strips this prefix, so an action ending in DOWNLOADED is recorded as just DOWNLOADED.
     */
    private static final String BROADCAST = "com.ExampleDev.abygalaby354.AudioCache.broadcast.";

    private AppHost host;
    private Audio102508 activity;
    private AudioCacheService cache;

    @Before
    public void setUp() throws Exception {
        // The playlist's remote entries are fetched from this local server, so it starts before
        // the launch.
        AppHost.startStubServer();
        host = new AppHost();
        activity = host.launch();
        // The list with the remote playlist expanded comes from the playlist manager
        assertTrue(host.pumpUntil(() -> activity.playlist != null, 10000));
        cache = host.service(AudioCacheService.class);
    }

    // Picks the long-press entry of the group on the row
    private void press(int group, int row) {
        // The row goes in as the item id and the group is set apart, the two values the handler
        // reads.
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        // Called directly, so no context menu has to be shown or inflated.
        activity.onContextItemSelected(item);
        // Lets the intent or work the entry starts run before the test looks.
        host.pump();
    }

    // The AudioCache broadcasts sent so far, by the last part of their action
    private List<String> sent() {
        List<String> names = new ArrayList<>();
        // The log also holds other components' broadcasts, hence the prefix filter.
        for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            if (intent.getAction().startsWith(BROADCAST)) {
                names.add(intent.getAction().substring(BROADCAST.length()));
            }
        }
        return names;
    }

    private void download() {
        press(12, 2);
        assertTrue(host.pumpUntil(() -> cache.getStatus(REMOTE) == CacheStatus.DOWNLOADED, 5000));
    }

    @Test
    public void downloadsIntoTheCacheDirectory() {
        download();
        List<String> sent = sent();
        // indexOf finds the first of each name, so this checks the first DOWNLOADING came before
        // the first DOWNLOADED; a missing DOWNLOADED would give -1 and fail.
        assertTrue(sent.indexOf("DOWNLOADING") >= 0);
        assertTrue(sent.indexOf("DOWNLOADING") < sent.indexOf("DOWNLOADED"));
        assertTrue(cache.isCached(REMOTE));
        File file = new File(cache.getPath(REMOTE));
        // The file must sit directly in the cache directory, not in a subfolder.
        assertEquals(new File(cache.getCacheDirectory()), file.getParentFile());
        // The path is relative to the working directory the tests run in.
        assertEquals(new File("stubs/files/remote1.ogg").length(), file.length());
    }

    @Test
    public void askingAgainFindsItInTheCache() {
        download();
        // Group 11 on a row already cached; the service must answer ALREADY_IN_CACHE instead of
        // fetching again.
        press(11, 2);
        assertTrue(sent().contains("ALREADY_IN_CACHE"));
        // Exactly one DOWNLOADING, from download(), shows the second request fetched nothing.
        assertEquals(1, Collections.frequency(sent(), "DOWNLOADING"));
    }

    @Test
    public void cancelStopsASlowDownload() {
        // The query string makes this a separate cache entry from REMOTE, so it does not clash
        // with other tests' state.
        String slow = REMOTE + "?slow=1";
        // Called on the service directly, bypassing the menu; the call must report true.
        assertTrue(cache.download(slow, false, false));
        assertTrue(host.pumpUntil(() -> cache.getStatus(slow) == CacheStatus.DOWNLOADING, 5000));
        cache.cancelDownload(slow);
        assertTrue(host.pumpUntil(() -> cache.getStatus(slow) == CacheStatus.CANCELLED, 5000));
        // One more pump after CANCELLED, so a late step of the download that changed the status
        // would be caught below.
        host.pump();
        assertEquals(CacheStatus.CANCELLED, cache.getStatus(slow));
        assertFalse(cache.isCached(slow));
        // getPath still gives a path for the unfinished entry, and nothing may remain there.
        assertFalse(new File(cache.getPath(slow)).exists());
    }

    @Test
    public void deleteRemovesTheFile() {
        download();
        File file = new File(cache.getPath(REMOTE));
        press(19, 2);
        // Waits on the DELETED broadcast because the file check must follow the deletion.
        assertTrue(host.pumpUntil(() -> sent().contains("DELETED"), 5000));
        assertFalse(file.exists());
        assertFalse(cache.isCached(REMOTE));
    }

    @Test
    public void aSavedCacheLoadsIntoANewService() {
        download();
        // The position has to survive the save and load below.
        cache.setPosition(REMOTE, 1234);
        // Sent through the activity so the running service gets it as a start command.
        activity.startService(new Intent(ACTION + "SAVE_CACHE", null, activity, AudioCacheService.class));
        host.pump();
        assertTrue(sent().contains("SAVED"));

        // A second instance built apart from the app's service, so what it knows of REMOTE must
        // come from LOAD_CACHE.
        AudioCacheService fresh = Robolectric.buildService(AudioCacheService.class).create().get();
        // onStartCommand is called directly with no flags and start id 1.
        fresh.onStartCommand(new Intent(ACTION + "LOAD_CACHE"), 0, 1);
        host.pump();
        assertTrue(sent().contains("LOADED"));
        assertTrue(fresh.isCached(REMOTE));
        assertEquals(cache.getPath(REMOTE), fresh.getPath(REMOTE));
        assertEquals(CacheStatus.DOWNLOADED, fresh.getStatus(REMOTE));
        assertEquals(1234, fresh.getPosition(REMOTE));
    }

    @Test
    public void aTextHtmlResponseEndsInError() {
        // This URL serves an HTML page rather than audio.
        String page = "http://127.0.0.1:8765/page.html";
        assertTrue(cache.download(page, false, false));
        assertTrue(host.pumpUntil(() -> cache.getStatus(page) == CacheStatus.ERROR, 5000));
        assertTrue(sent().contains("ERROR"));
    }

    @Test
    public void downloadAndPlayPlaysTheTrackOnceItIsInTheCache() {
        AudioService audio = host.service(AudioService.class);
        press(11, 2);
        // Group 11 both fetches and plays, so playback can only start once the file is cached.
        assertTrue(host.pumpUntil(audio::isPlaying, 5000));
        assertTrue(cache.isCached(REMOTE));
        assertEquals(REMOTE, audio.getCurrentItem().getUri());
        assertEquals("Remote file", ((TextView) activity.findViewById(R.id.track_title)).getText().toString());
        // A copy already in the cache plays at once
        press(17, 2);
        press(11, 2);
        // Group 17 stopped playback, so playing straight after one pump shows the cached copy
        // started without a new download.
        assertTrue(audio.isPlaying());
    }

    @Test
    public void aDownloadedTrackPlaysFromTheCacheFileAndAnotherByItsUri() {
        AudioService audio = host.service(AudioService.class);
        shadowOf(activity.getListView()).performItemClick(2);
        host.pump();
        // Before the download the player is given the remote URI itself.
        assertEquals(DataSource.toDataSource(REMOTE), dataSource(audio));
        download();
        shadowOf(activity.getListView()).performItemClick(2);
        host.pump();
        // After the download, the same row gives the player the cache file path.
        assertEquals(DataSource.toDataSource(cache.getPath(REMOTE)), dataSource(audio));
    }

    private static DataSource dataSource(AudioService audio) {
        // Reads the service's private player field by reflection and asks its Robolectric shadow
        // for the last data source set.
        return shadowOf((MediaPlayer) ReflectionHelpers.getField(audio, "player")).getDataSource();
    }
}
