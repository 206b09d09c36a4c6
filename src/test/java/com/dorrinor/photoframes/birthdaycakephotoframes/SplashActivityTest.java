/*
 * Drives the splash screen's permission flow, with a backend server started per test in a
 * temporary folder and stopped afterward. One test grants everything and checks that ad settings
 * are fetched and stored and that FirstActivity opens. The other denies storage access, expecting
 * a repeat request while a rationale should be shown and a plain finish once it should not.
 */
package com.dorrinor.photoframes.birthdaycakephotoframes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import ads.cache.AdDatabase;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * This is the exact order the screen requests. The denial test uses index 1, the write-storage
     * permission, as the one refused.
     */
    static final String[] PERMISSIONS = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.INTERNET"};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    BackendServer server;

    @Before
    public void pointAtThisMachine() throws Exception {
        // A fresh server per test keeps its requests list empty at the start, so index 0 below is
        // this test's first request.
        server = Backend.point(Backend.start(folder.getRoot(), Backend.settings()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void grantedPermissionsFetchTheAdSettingsOpenFirstActivityAndFinish() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // setup alone has already asked for all three permissions in one request.
        assertArrayEquals(PERMISSIONS, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // The shadow application grants the permissions first, so later permission checks agree
        // with this all-granted result (0 is PERMISSION_GRANTED) for request code 1.
        controller.get().onRequestPermissionsResult(1, PERMISSIONS, new int[]{0, 0, 0});

        // The next screen appears only after work that the looper must run. waitForScreen polls
        // for up to ten seconds.
        Intent next = Host.waitForScreen();
        assertEquals(FirstActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        AdDatabase store = new AdDatabase(RuntimeEnvironment.getApplication());
        // The fetched settings land in the ad database, so the test waits until a config can be
        // read back.
        assertTrue(AdSettingsTest.waitFor(() -> store.getAdConfig() != null));
        // The first request goes to a path ending in the app's package name.
        assertTrue(server.requests.get(0).endsWith("/" + controller.get().getPackageName()));
    }

    @Test
    public void aDeniedPermissionAsksAgainWhileThePromptStillShowsThenCloses() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowActivity.PermissionsRequest first = shadowOf(controller.get()).getLastRequestedPermission();

        // When a rationale should be shown for the denied permission, the screen asks for the
        // whole list again with the same code instead of closing.
        shadowOf(controller.get().getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[1], true);
        controller.get().onRequestPermissionsResult(1, PERMISSIONS,
                new int[]{0, PackageManager.PERMISSION_DENIED, 0});

        ShadowActivity.PermissionsRequest again = shadowOf(controller.get()).getLastRequestedPermission();
        // Seeing a different request object proves a new request was made.
        assertNotSame(first, again);
        assertArrayEquals(PERMISSIONS, again.requestedPermissions);
        assertEquals(1, again.requestCode);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Host.nextScreen());
        assertFalse(controller.get().isFinishing());

        // With no rationale to show, a denial makes the screen finish without asking again. The
        // next assertSame checks that no new request was made.
        shadowOf(controller.get().getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[1], false);
        controller.get().onRequestPermissionsResult(1, PERMISSIONS,
                new int[]{0, PackageManager.PERMISSION_DENIED, 0});
        assertSame(again, shadowOf(controller.get()).getLastRequestedPermission());
        assertTrue(controller.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Host.nextScreen());
    }
}
