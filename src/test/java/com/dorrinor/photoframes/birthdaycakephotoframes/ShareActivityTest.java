/*
 * Runs the share screen, the album grid and the delete round trip between them under Robolectric
 * with native graphics. Before each test, two small magenta JPEGs are written into a fresh album
 * folder. setUp also clears the file provider's cached roots, replaces Global.adConfig and points
 * SliderActivity.albumDir at that folder, so static state from an earlier test cannot leak in.
 * open builds a ShareActivity for one file name, and shared clicks a button and unwraps the
 * chooser it starts. Image decoding and album listing may finish after setup, so tests idle the
 * main looper in bounded loops before asserting.
 */
package com.dorrinor.photoframes.birthdaycakephotoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import ads.cache.AdSettings;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {
    File album;
    File first, second;

    @Before
    public void setUp() throws Exception {
        // This runs before any content URI is built in the test. Otherwise the cached roots could
        // still name the previous test's storage folder.
        Host.forgetFileProviderRoots();
        // A fresh AdSettings means a short link stored by one test never reaches another test's
        // share text.
        Global.adConfig = new AdSettings();
        album = new File(Environment.getExternalStorageDirectory(), "Birthday Cake Photo Frames");
        album.mkdirs();
        // The screens under test resolve files against this static folder. open passes only a bare
        // name, yet the first test expects ShareActivity.imagePath to be the full path.
        SliderActivity.albumDir = album;
        // The 40-pixel width is what the first test waits to see on the image view once decoding
        // is done.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        first = FramesActivityTest.writeJpeg(bitmap, new File(album, "20261201_100000_Image.jpg"));
        // The second file's name sorts after the first's, so the album test expects it as item 0.
        second = FramesActivityTest.writeJpeg(bitmap, new File(album, "20261212_100000_Image.jpg"));
    }

    static ShareActivity open(String name) {
        // setup runs the lifecycle through resume with the bare file name in the "ImagePath"
        // extra. The idle that follows lets posted work run before the caller inspects views.
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, new Intent().putExtra("ImagePath", name)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The intent inside the chooser that the button starts. */
    static Intent shared(Activity activity, int button, String title) {
        activity.findViewById(button).performClick();
        // Only starts made for a result are read here. If the button started the chooser without
        // one, started would be null and the next line would throw.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        assertEquals(title, started.intent.getStringExtra(Intent.EXTRA_TITLE));
        Intent inner = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The wrapped intent must grant read access, because the receiving app reads the image
        // through this app's content provider.
        assertTrue((inner.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return inner;
    }

    @Test
    public void theImageShowsAndEachShareTargetGetsTheProvidersUriAndTheShareText() throws Exception {
        ShareActivity activity = open(first.getName());
        assertEquals(first.getPath(), ShareActivity.imagePath);
        ImageView image = activity.findViewById(R.id.imgImage);
        // This allows at most 100 rounds of idling plus 50 ms, about five seconds, for the decoded
        // 40-pixel-wide bitmap to replace the view's first drawable.
        for (int i = 0; i < 100 && image.getDrawable().getIntrinsicWidth() != 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(40, image.getDrawable().getIntrinsicWidth());
        // packages and buttons are parallel arrays. The WhatsApp, Facebook and Instagram buttons
        // pin their package. The generic share button leaves the package null, so any app may take
        // the intent.
        String[] packages = {"com.whatsapp", "com.facebook.katana", "com.instagram.android", null};
        int[] buttons = {R.id.imgWp, R.id.imgFb, R.id.imgIg, R.id.imgShare};
        for (int i = 0; i < buttons.length; i++) {
            Intent send = shared(activity, buttons[i], "Share Via");
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(packages[i], send.getPackage());
            Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals(activity.getPackageName() + ".provider", uri.getAuthority());
            // The URI comes from the app's own provider authority and ends in the file name, so
            // targets receive a content URI, not a file path.
            assertTrue(uri.getPath().endsWith("/" + first.getName()));
            // With the fresh AdSettings holding no short link, the text ends in the Play Store web
            // link for this package.
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        }
        // The set-as button goes through the same chooser path, but with ATTACH_DATA, an image
        // MIME type and its own title.
        Intent setAs = shared(activity, R.id.imgSetWall, "Set as");
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("image/*", setAs.getType());

        activity.findViewById(R.id.txtRate).performClick();
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void missingAppsToastAndRateFallsBackToThePlayStorePage() {
        // checkActivities(true) makes starting an intent fail when no registered activity matches.
        // The WhatsApp share and the market: link therefore have no target, while the browser
        // added below accepts http links.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
        ShareActivity activity = open(first.getName());

        activity.findViewById(R.id.imgWp).performClick();
        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.txtRate).performClick();
        // No activity handles market:, so rating falls back to the http Play Store page, which the
        // registered browser resolves.
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName()),
                shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void theShareTextCarriesTheStoredShortLink() {
        // Once a short link is stored, the share text ends with "Download now" and that link
        // instead of the store link.
        Global.adConfig.setTinyUrl("https://short.example/cake");
        Intent send = shared(open(first.getName()), R.id.imgShare, "Share Via");
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("Download now https://short.example/cake"));
    }

    @Test
    public void theAlbumListsNewestNameFirstAndReloadsAfterADelete() {
        ViewFilesActivity album = Robolectric.buildActivity(ViewFilesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = album.findViewById(R.id.gridview);
        // This idles at most 100 times until both files from setUp are listed.
        for (int i = 0; i < 100 && grid.getAdapter().getCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The list is in newest-name-first order: second's name sorts higher, so it comes first.
        assertEquals(second.getPath(), grid.getAdapter().getItem(0));
        assertEquals(first.getPath(), grid.getAdapter().getItem(1));
        assertEquals(View.GONE, album.findViewById(R.id.txtNoPhoto).getVisibility());
        assertFalse(album.findViewById(R.id.getNew_Frames).isShown());

        // Position 1 is first's file. The album starts ShareActivity for a result with request
        // code 5, which is how it learns to reload when the screen returns.
        grid.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult opened = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(ShareActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(5, opened.requestCode);

        // The share screen is built from the very intent the album sent, so it opens the same
        // file.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, opened.intent).setup().get();
        share.findViewById(R.id.imgDel).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(share.getString(R.string.msg_sure_delete), shadowOf(dialog).getMessage());
        // The delete is bound to the dialog's negative button. The idle lets the deletion, the
        // toast and the finish complete before the checks.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.exists());
        assertEquals(share.getString(R.string.msg_delete), ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());

        // This hands the share screen's result back to the album as the system would, which makes
        // the album reload its list.
        shadowOf(album).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(share).getResultIntent());
        // The reload can land after several idles. The loop stops once only the remaining file is
        // listed, or after 100 tries.
        for (int i = 0; i < 100 && grid.getAdapter().getCount() != 1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, grid.getAdapter().getCount());
        assertNotNull(grid.getAdapter().getItem(0));
    }
}
