/*
 * Robolectric tests for ChooseFramesActivity. They cover fetching new frames from a local
 * BackendServer, the toast that reports each fetch's outcome, and dropping downloads that are cut
 * short or whose names leave the frames folder. They also cover the chooser dialog's camera and
 * gallery paths into FramesActivity. serve repoints the app and builds the activity, which
 * getNewFrames and grid then use. tearDown stops whichever server a test started.
 */
package com.dorrinor.photoframes.birthdaycakephotoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ChooseFramesActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Stays null in tests that only use choose, which is why tearDown checks it.
     */
    BackendServer server;
    ChooseFramesActivity activity;

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /**
     * The app's URLs are repointed before the activity is built. Idling the main looper afterwards
     * runs the work posted during setup.
     */
    void serve(BackendServer backend) {
        server = Backend.point(backend);
        activity = Robolectric.buildActivity(ChooseFramesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps get new frames and waits for the toast that ends the fetch. */
    String getNewFrames() throws InterruptedException {
        // Clearing earlier toasts keeps a toast from a previous fetch from ending this wait early.
        ShadowToast.reset();
        activity.findViewById(R.id.getNew_Frames).performClick();
        // Polls up to 200 × 50 ms, about 10 seconds. Each round idles the main looper so callbacks
        // posted from the background fetch can run and raise the toast.
        for (int i = 0; i < 200 && ShadowToast.shownToastCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle after the toast lets the rest of the posted work run, such as hiding the
        // progress dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    GridView grid() {
        return activity.findViewById(R.id.gridview);
    }

    @Test
    public void newFramesAreDownloadedOnceAndListedNewestFirst() throws Exception {
        serve(Backend.start(folder.getRoot(), Backend.settings(), "balloons.png", "candles.png"));
        // Before any fetch the frames folder is empty, so the no-frame label is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoFrame).getVisibility());

        assertEquals("2 New frames added", getNewFrames());
        // The server recorded a request to the path part of baseApiUrl.
        assertTrue(server.requests.contains(Uri.parse(Global.baseApiUrl).getPath()));
        assertEquals(2, grid().getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.txtNoFrame).getVisibility());
        for (String name : new String[]{"balloons.png", "candles.png"}) {
            // Each downloaded file must have the same length as the one served.
            assertEquals(new File(folder.getRoot(), "frames/" + name).length(), new File(ChooseFramesActivity.framesPath, name).length());
        }
        // Item 0 is candles.png, the second name served, so the newest frame comes first.
        assertEquals(new File(ChooseFramesActivity.framesPath, "candles.png").getAbsolutePath(), grid().getAdapter().getItem(0));

        // Both files now exist locally, so a second fetch finds nothing new.
        assertEquals("No more frames now, Check after sometimes...", getNewFrames());
    }

    @Test
    public void anEmptyCatalogueOrAFailedRequestSaysSoAndEndsTheWait() throws Exception {
        serve(Backend.start(folder.getRoot(), Backend.settings()));
        // Served with no frame names, the catalogue is empty.
        assertEquals("No frames for this app yet", getNewFrames());
        assertFalse(activity.progressDialog.isShowing());

        // With the server stopped the request fails, and the generic try-again text is shown
        // instead.
        server.stop();
        assertEquals(activity.getString(R.string.msg_try_again), getNewFrames());
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    public void aDownloadCutShortIsDroppedAndNotCountedAsNew() throws Exception {
        serve(Backend.start(folder.getRoot(), Backend.settings(), "balloons.png"));
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", exchange -> {
            // A length of 0 sends the body chunked. 2048 bytes go out, then the handler throws and
            // the connection breaks mid-file.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[2048]);
            exchange.getResponseBody().flush();
            throw new IOException("connection lost");
        });
        files.start();
        // Only baseUrl moves here; baseApiUrl still points at the backend.
        Global.baseUrl = "http://127.0.0.1:" + files.getAddress().getPort() + "/";
        try {
            assertEquals("No more frames now, Check after sometimes...", getNewFrames());
            // The partly written file must not stay behind.
            assertFalse(new File(ChooseFramesActivity.framesPath, "balloons.png").exists());
        } finally {
            files.stop(0);
        }
    }

    @Test
    public void aFrameNameLeavingTheFramesFolderIsSkipped() throws Exception {
        File parent = new File(folder.getRoot(), "outside");
        // Starting and then stopping this server only writes ok.png and the settings into
        // parent/frames. escape.png is then placed one level above frames.
        Backend.start(parent, Backend.settings(), "ok.png").stop();
        Backend.writeRing(new File(parent, "escape.png"), 300, 180, 0xFF000000);
        serve(new BackendServer(parent) {
            @Override
            protected List<String> frameNames() {
                // The first name climbs out of the frames folder. Only ok.png may be saved, hence
                // "1 New frames added".
                return Arrays.asList("../escape.png", "ok.png");
            }
        });

        assertEquals("1 New frames added", getNewFrames());
        assertFalse(new File(new File(ChooseFramesActivity.framesPath).getParentFile(), "escape.png").exists());
        assertTrue(new File(ChooseFramesActivity.framesPath, "ok.png").isFile());
    }

    /** Taps the first frame and then the chooser's button. */
    void choose(int button) throws Exception {
        // An activity is built once before framesPath is used. ribbon.png is then written there,
        // and a second activity is built so its grid lists it.
        Host.forgetFileProviderRoots();
        Robolectric.buildActivity(ChooseFramesActivity.class).setup();
        new File(ChooseFramesActivity.framesPath).mkdirs();
        Backend.writeRing(new File(ChooseFramesActivity.framesPath, "ribbon.png"), 300, 180, 0xFFFF0000);
        activity = Robolectric.buildActivity(ChooseFramesActivity.class).setup().get();
        // Waits up to 100 × 50 ms for the grid to load the frame.
        for (int i = 0; i < 100 && grid().getAdapter().getCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Tapping item 0 records the frame as the background and opens the chooser dialog that
        // holds the camera and gallery buttons.
        grid().performItemClick(null, 0, 0);
        assertEquals(new File(ChooseFramesActivity.framesPath, "ribbon.png").getAbsolutePath(), AppConstants.backgroundPath);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void theCameraAsksForPermissionThenHandsItsPhotoToTheEditor() throws Exception {
        choose(R.id.btn_camera);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Request code 2 with grant result 0 (PERMISSION_GRANTED) tells the activity that the
        // camera permission was granted.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{0});

        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture target is a content URI under the app's ".provider" authority that ends in
        // temp.jpg.
        assertEquals(activity.getPackageName() + ".provider", output.getAuthority());
        assertTrue(output.getPath().endsWith("/temp.jpg"));
        // Three bytes in hiddenPicturePath/temp.jpg act as the photo the camera would have written
        // there.
        try (OutputStream out = new FileOutputStream(new File(Global.hiddenPicturePath, "temp.jpg"))) {
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        Intent editor = Host.nextScreen();
        assertEquals(FramesActivity.class.getName(), editor.getComponent().getClassName());
        String pic = editor.getStringExtra("pic");
        assertEquals(new File(Global.hiddenPicturePath, "temp.jpg").getPath(), pic);
        assertEquals(3, new File(pic).length());
        // The editor is told the photo came from the camera with index 0; the gallery path uses 1.
        assertEquals(0, editor.getIntExtra("index", -1));

        // A cancelled capture shows the try-again message.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.msg_try_again), ShadowToast.getTextOfLatestToast());
    }

    /** The host's gallery: answers the DATA column of a picked image. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the test before the provider is registered; every query returns it.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPickedGalleryPhotoOpensTheEditorWithItsPath() throws Exception {
        choose(R.id.btn_gallery);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(2, pick.requestCode);

        Gallery.path = folder.newFile("party.jpg").getPath();
        Robolectric.setupContentProvider(Gallery.class, "gallery.host");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.host/images/7")));

        Intent editor = Host.nextScreen();
        assertNotNull(editor);
        assertEquals(FramesActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the file path read from the DATA column, not the content URI.
        assertEquals(Gallery.path, editor.getStringExtra("pic"));
        assertEquals(1, editor.getIntExtra("index", -1));
    }
}
