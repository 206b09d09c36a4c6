/*
 * Tests, under Robolectric with native graphics, how screens place banners and interstitials from
 * stored ad settings and pass the ad turn between networks. Most tests save the settings and
 * placements through store, load them into Global.adConfig and set the starting turn. One test
 * fetches them from a local server instead. A banner is read as the first child of a screen's
 * llAds area after idling the main looper. The checks cover placement ids, banner sizes, the
 * non-personalized flag, turn order, failure limits, visibility by photo count, and navigation
 * happening exactly once after an interstitial.
 */
package com.dorrinor.photoframes.birthdaycakephotoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import ads.cache.AdDatabase;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsTest {
    JSONObject settings;
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        settings = Backend.settings();
        // These flags are static and some tests set them, so each test resets them first.
        Global.isNonPersonalized = false;
        Global.largeBanner = false;
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
        // Turns off the failure modes that tests switch on, so they do not leak into the next
        // test.
        AdRequest.setTestFailureCode(0);
        AdError.setTestFailure(false);
    }

    /** Stores the settings and their placements, loads them as the start screen does, turn at adType. */
    void store(int adType) throws Exception {
        AdDatabase database = new AdDatabase(RuntimeEnvironment.getApplication());
        JSONObject result = settings.getJSONObject("result");
        database.saveAdConfig(result, "2026-12-12 08:00:00");
        JSONArray placements = result.getJSONArray("placement_list");
        for (int i = 0; i < placements.length(); i++) {
            database.savePlacement(placements.getJSONObject(i));
        }
        Global.adConfig = database.getAdConfig();
        // The turn is set last, so it is the test's choice whatever the settings hold.
        Global.getAppState().adType = adType;
    }

    static View banner(Activity activity) {
        // Idling first lets a banner that is added by a posted task appear.
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout ads = activity.findViewById(R.id.llAds);
        // Returns null when the screen placed nothing in its ad area.
        return ads.getChildCount() == 0 ? null : ads.getChildAt(0);
    }

    @Test
    public void aScreenPlacesTheBannerOfItsPlacementAndMovesTheTurnOn() throws Exception {
        store(1);
        // Turn 1 gives the AdMob banner of this screen's placement, and placing it moves the turn
        // to 2.
        AdView admob = (AdView) banner(Robolectric.buildActivity(TextActivity.class).setup().get());
        assertEquals("admob_banner_TextActivity-id", admob.getAdUnitId());
        assertEquals("AdMob banner", admob.getText().toString());
        // Without non-personalized mode, the request carries no AdMob extras bundle.
        assertNull(admob.getRequest().getNetworkExtrasBundle(AdMobAdapter.class));
        assertEquals(2, Global.getAppState().adType);

        // With isNonPersonalized set, Facebook's turn comes first and moves the turn back to 1.
        // The AdMob request after that carries npa "1".
        Global.isNonPersonalized = true;
        com.facebook.ads.AdView facebook = (com.facebook.ads.AdView) banner(Robolectric.buildActivity(TextActivity.class).setup().get());
        assertEquals("fb_banner_TextActivity-id", facebook.getPlacementId());
        assertEquals(AdSize.BANNER_HEIGHT_50, facebook.getAdSize());
        assertEquals(1, Global.getAppState().adType);
        admob = (AdView) banner(Robolectric.buildActivity(TextActivity.class).setup().get());
        assertEquals("1", admob.getRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void fetchedSettingsGiveTheTurnToTheirFirstActiveNetwork() throws Exception {
        // With every AdMob flag off, Facebook is the first active network, so the fetched settings
        // are expected to hand the turn to it.
        for (String flag : new String[]{"active_admob", "is_admob_banner", "is_admob_inter"}) {
            settings.getJSONObject("result").put(flag, false);
        }
        server = Backend.point(Backend.start(new File(RuntimeEnvironment.getApplication().getFilesDir(), "backend"), settings));
        Global.fetchAdsIfStale(RuntimeEnvironment.getApplication().getPackageName());
        AdDatabase store = new AdDatabase(RuntimeEnvironment.getApplication());
        assertTrue(AdSettingsTest.waitFor(() -> store.getAdConfig() != null));
        // Tapping start takes the path by which the test expects the fetched settings to be
        // applied before the frames screen opens.
        Robolectric.buildActivity(FirstActivity.class).setup().get().findViewById(R.id.btn_start).performClick();
        Host.waitForScreen();
        File frames = new File(((Global) RuntimeEnvironment.getApplication()).packageDataDir);
        frames.mkdirs();
        for (String frame : new String[]{"balloons.png", "candles.png"}) {
            Backend.writeRing(new File(frames, frame), 300, 180, Color.BLUE);
        }

        com.facebook.ads.AdView facebook = (com.facebook.ads.AdView) banner(Robolectric.buildActivity(ChooseFramesActivity.class).setup().get());
        assertEquals("fb_banner_MainActivity-id", facebook.getPlacementId());
    }

    @Test
    public void theTurnGoesToFacebookBeforeTheThirdNetworkAndFromFacebookToTheThirdBeforeAdMob() throws Exception {
        // With the third network active, the turn goes from 1 to 2 and from 2 to 3. At turn 3 the
        // share screen places no banner in llAds.
        settings.getJSONObject("result").put("active_startapp", true).put("is_startapp_banner", true);
        store(1);
        ShareActivityTest.open("none.jpg");
        assertEquals(2, Global.getAppState().adType);
        ShareActivityTest.open("none.jpg");
        assertEquals(3, Global.getAppState().adType);
        assertNull(banner(ShareActivityTest.open("none.jpg")));

        // With Facebook off, the turn from 1 skips 2 and lands on 3.
        settings.getJSONObject("result").put("active_fb", false);
        store(1);
        ShareActivityTest.open("none.jpg");
        assertEquals(3, Global.getAppState().adType);
    }

    /** Runs the main thread's tasks, at most 100, and tells whether none are left. */
    static boolean settles() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The cap of 100 tasks keeps a screen that keeps reposting from hanging the test. In that
        // case settles reports false.
        for (int i = 0; i < 100 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        return looper.isIdle();
    }

    @Test
    public void failingBannersStopRetryingAtTheFailedRequestLimit() throws Exception {
        store(1);
        AdError.setTestFailure(true);
        File frames = new File(((Global) RuntimeEnvironment.getApplication()).packageDataDir);
        frames.mkdirs();
        // Two album photos are needed because, as the grid test shows, a single photo hides the
        // album's ad area.
        SliderActivity.albumDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "album");
        SliderActivity.albumDir.mkdirs();
        for (String name : new String[]{"a.png", "b.png"}) {
            Backend.writeRing(new File(frames, name), 300, 180, Color.BLUE);
            Backend.writeRing(new File(SliderActivity.albumDir, name), 200, 150, Color.RED);
        }
        ChooseFramesActivity.framesPath = frames.getPath();
        // One intent serves both the share screen and the editor. "pic" is a frame file and
        // "ImagePath" is a photo path.
        Intent photo = new Intent().putExtra("pic", new File(frames, "a.png").getPath()).putExtra("ImagePath", "none.jpg");
        // No fill, then a network error, which AdMob's first banner of a screen retries.
        for (int code : new int[]{3, 2}) {
            AdRequest.setTestFailureCode(code);
            TextActivity text = Robolectric.buildActivity(TextActivity.class).create().get();
            assertTrue(settles());
            // Every screen must settle and leave its own failure counter at 0. The first screen's
            // banner view remains with empty text.
            assertEquals("", ((TextView) banner(text)).getText().toString());
            assertEquals(0, text.adCount);
            ShareActivity share = Robolectric.buildActivity(ShareActivity.class, photo).create().get();
            assertTrue(settles());
            assertEquals(0, share.failCount);
            ChooseFramesActivity choose = Robolectric.buildActivity(ChooseFramesActivity.class).create().get();
            assertTrue(settles());
            assertNotNull(banner(choose));
            assertEquals(0, choose.failedAdCount);
            ViewFilesActivity album = Robolectric.buildActivity(ViewFilesActivity.class).create().get();
            assertTrue(settles());
            assertNotNull(banner(album));
            assertEquals(0, album.adCount);
            FramesActivity editor = Robolectric.buildActivity(FramesActivity.class, photo).create().get();
            assertTrue(settles());
            assertNotNull(banner(editor));
            assertEquals(0, editor.adFailCount);
        }
    }

    @Test
    public void gridScreensShowTheirAdAreaFromTwoPhotosOn() throws Exception {
        store(2);
        // largeBanner makes the Facebook banner BANNER_HEIGHT_90 instead of the BANNER_HEIGHT_50
        // asserted earlier.
        Global.largeBanner = true;
        SliderActivity.albumDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "album");
        SliderActivity.albumDir.mkdirs();
        new File(SliderActivity.albumDir, "a.jpg").createNewFile();
        // With one photo, the ad area stays invisible and empty.
        ViewFilesActivity one = Robolectric.buildActivity(ViewFilesActivity.class).setup().get();
        assertEquals(View.INVISIBLE, one.findViewById(R.id.llAds).getVisibility());
        assertNull(banner(one));

        // A second photo makes the area visible, holding a Facebook banner for this screen's
        // placement.
        new File(SliderActivity.albumDir, "b.jpg").createNewFile();
        ViewFilesActivity two = Robolectric.buildActivity(ViewFilesActivity.class).setup().get();
        assertEquals(View.VISIBLE, two.findViewById(R.id.llAds).getVisibility());
        com.facebook.ads.AdView facebook = (com.facebook.ads.AdView) banner(two);
        assertEquals("fb_banner_ViewFilesActivity-id", facebook.getPlacementId());
        assertEquals(AdSize.BANNER_HEIGHT_90, facebook.getAdSize());
    }

    /** Backs out of the start screen with its interstitial prepared, and answers what opens. */
    Intent backFromFirstActivity() throws Exception {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        first.findViewById(R.id.btn_start).performClick();
        // The start tap must lead to the slider screen before Back is tried.
        assertEquals(SliderActivity.class.getName(), Host.waitForScreen().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        // Turn 1 makes the AdMob interstitial the one prepared for Back.
        Global.getAppState().adType = 1;
        first.onBackPressed();
        ShadowActivity.IntentForResult exit = null;
        // Polls for about three seconds and drains every intent started for a result. A code-5
        // request must appear only once, because the inner assertNull fails on a second.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            for (ShadowActivity.IntentForResult next; (next = shadowOf(first).getNextStartedActivityForResult()) != null; ) {
                if (next.requestCode == 5) {
                    assertNull(exit);
                    exit = next;
                }
            }
        }
        // Throws NullPointerException, failing the test, when no code-5 screen was started.
        return exit.intent;
    }

    @Test
    public void theEditorsSaveOpensTheShareScreenOnceAfterItsInterstitial() throws Exception {
        store(1);
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        Backend.writeRing(photo, 200, 150, Color.RED);
        ChooseFramesActivity.framesPath = RuntimeEnvironment.getApplication().getFilesDir().getPath();
        FramesActivity editor = FramesActivityTest.open(photo);
        editor.findViewById(R.id.save).performClick();
        int shares = 0;
        // Counts every screen started within about three seconds. Any screen other than the share
        // screen fails the test, and the total must be 1.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            for (Intent next; (next = Host.nextScreen()) != null; ) {
                assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
                shares++;
            }
        }
        assertEquals(1, shares);
    }

    @Test
    public void navigationGoesOnOnceAfterTheInterstitialClosesOrWhenNoneLoaded() throws Exception {
        store(1);
        assertEquals(ExitAppActivity.class.getName(), backFromFirstActivity().getComponent().getClassName());
        // Code 3 makes the interstitial fail to load, yet Back must still open the exit question
        // exactly once.
        AdRequest.setTestFailureCode(3);
        assertEquals(ExitAppActivity.class.getName(), backFromFirstActivity().getComponent().getClassName());
    }
}
