/*
 * Tests, under Robolectric, how ad settings are fetched from a local backend server into the app's
 * database. Global.fetchAdsIfStale finishes its work asynchronously, so the results are observed
 * by polling the store while idling the main looper. Each test starts a server on a temporary
 * folder and stops it afterwards. The assertions cover what is stored, which entries are skipped,
 * when a request is made, and that icon names cannot write outside the pictures folder.
 */
package com.dorrinor.photoframes.birthdaycakephotoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import ads.cache.AdDatabase;
import ads.cache.AdSettings;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AdSettingsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    BackendServer server;
    AdDatabase store;
    String packageName;

    @Before
    public void setUp() {
        store = new AdDatabase(RuntimeEnvironment.getApplication());
        packageName = RuntimeEnvironment.getApplication().getPackageName();
        // Global.lastUpdateTime is static, so it is reset here to keep a value from carrying over
        // from an earlier test.
        Global.lastUpdateTime = "";
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    void serve(JSONObject settings) throws Exception {
        // The server returned by Backend.point is kept so tearDown can stop it.
        server = Backend.point(Backend.start(folder.getRoot(), settings));
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of a 50 ms sleep bound the wait near ten seconds. Idling runs tasks posted to
        // the main looper, which Robolectric runs only when told to.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    long settingsRequests() {
        // Only requests whose path ends in the package name are counted, so icon downloads do not
        // raise the count.
        return server.requests.stream().filter(path -> path.endsWith("/" + packageName)).count();
    }

    static String minutesAgo(int minutes) {
        // For example, 61 gives the wall-clock time 3,660,000 ms back. The 60000L literal keeps
        // the product a long.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutes * 60000L));
    }

    @Test
    public void staleSettingsAreFetchedStoredAndTheirIconsDownloaded() throws Exception {
        serve(Backend.settings());
        Global.fetchAdsIfStale(packageName);

        File icon = new File(Global.picturesDir, "cake.png");
        File served = new File(folder.getRoot(), "icons/cake.png");
        // Waiting until the downloaded icon matches the served file's length also shows that the
        // fetch has finished.
        assertTrue(waitFor(() -> icon.length() == served.length()));
        assertTrue(server.requests.get(0).endsWith("/" + packageName));
        AdSettings settings = store.getAdConfig();
        assertTrue(settings.getActiveAdmob() && settings.getIsFbBanner());
        assertFalse(settings.getActiveStartapp());
        assertEquals(60, (int) settings.getAutoTime());
        assertEquals(3, (int) settings.getFailedRequest());
        assertEquals("https://short.example/cake", settings.getTinyUrl());
        assertEquals(Global.currentTimestamp, settings.getMyUpdateTime());
        assertEquals(" admob_banner_MainActivity-id ", store.findPlacement("admob_banner_MainActivity").getPlacementId());
        assertEquals(1, store.getAllApps().size());
        assertEquals("cake.png", store.getAllApps().get(0).getAppImage());
    }

    @Test
    public void entriesLackingTheirKeyAreSkippedAndTheRestStillStored() throws Exception {
        JSONObject settings = Backend.settings();
        JSONArray named = settings.getJSONObject("result").getJSONArray("placement_list");
        // A placement lacking its name key is put first, so skipping it must not stop the entries
        // after it from being stored.
        JSONArray placements = new JSONArray().put(new JSONObject().put("placement_id", "nameless"));
        for (int i = 0; i < named.length(); i++) {
            placements.put(named.get(i));
        }
        settings.getJSONObject("result").put("placement_list", placements);
        JSONObject cake = settings.getJSONArray("choose_package").getJSONObject(0);
        JSONObject idless = new JSONObject(cake.toString());
        idless.remove("multi_apps_id");
        settings.put("choose_package", new JSONArray().put(idless).put(cake));
        serve(settings);

        Global.fetchAdsIfStale(packageName);

        // Only the entry that still has multi_apps_id is expected to reach multi_apps_master.
        assertTrue(waitFor(() -> DatabaseUtils.queryNumEntries(store.getReadableDatabase(), "multi_apps_master") == 1));
        assertEquals(" admob_banner_MainActivity-id ", store.findPlacement("admob_banner_MainActivity").getPlacementId());
        assertEquals(named.length(), DatabaseUtils.queryNumEntries(store.getReadableDatabase(), "placement_master"));
    }

    @Test
    public void settingsAreFetchedOnlyWhenUnstampedOrAtLeastAutoTimeOld() throws Exception {
        JSONObject settings = Backend.settings();
        serve(settings);

        // The stamp is 59 minutes old against the 60-minute auto_time the first test asserts, so
        // it is not stale and no settings request is expected.
        store.saveAdConfig(settings.getJSONObject("result"), minutesAgo(59));
        Global.fetchAdsIfStale(packageName);
        // A fixed wait is used because a request that never comes cannot be polled for.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, settingsRequests());

        // 61 minutes is past the 60-minute limit, so exactly one request must follow.
        store.saveAdConfig(settings.getJSONObject("result"), minutesAgo(61));
        Global.fetchAdsIfStale(packageName);
        assertTrue(waitFor(() -> settingsRequests() == 1));

        // With the settings row deleted and the stamp cleared, a fetch is expected whatever the
        // age.
        store.getWritableDatabase().delete("adv_master", null, null);
        Global.lastUpdateTime = "";
        Global.fetchAdsIfStale(packageName);
        assertTrue(waitFor(() -> settingsRequests() == 2));
    }

    @Test
    public void anIconNameLeavingThePicturesFolderWritesNothing() throws Exception {
        JSONObject settings = Backend.settings();
        // This relative icon name climbs out of the pictures folder. The test expects no file next
        // to that folder and no request for the name.
        settings.getJSONArray("choose_package").getJSONObject(0).put("app_icon", "../outside.png");
        serve(settings);
        Backend.writeRing(new File(folder.getRoot(), "outside.png"), 64, 64, 0xFF000000);

        Global.fetchAdsIfStale(packageName);

        assertTrue(waitFor(() -> store.getAdConfig() != null));
        // The extra wait after the settings arrive gives a late icon write time to appear.
        Thread.sleep(500);
        assertFalse(new File(new File(Global.picturesDir).getParentFile(), "outside.png").exists());
        assertFalse(server.requests.toString().contains("outside"));
    }

    @Test
    public void theStoreKeepsOneSettingsRowAndAnswersNullWhenEmpty() throws Exception {
        assertNull(store.getAdConfig());
        assertNull(store.getAllApps());
        assertNull(store.findPlacement("admob_banner_MainActivity"));

        JSONObject result = Backend.settings().getJSONObject("result");
        store.saveAdConfig(result, minutesAgo(5));
        // The second save, with auto_time 30, must replace the single row rather than add a second
        // one.
        store.saveAdConfig(result.put("auto_time", 30), minutesAgo(0));

        Cursor rows = store.getReadableDatabase().rawQuery("SELECT * FROM adv_master", null);
        assertEquals(1, rows.getCount());
        rows.close();
        assertEquals(30, (int) store.getAdConfig().getAutoTime());
        assertNotNull(store.getAdConfig().getMyUpdateTime());
    }
}
