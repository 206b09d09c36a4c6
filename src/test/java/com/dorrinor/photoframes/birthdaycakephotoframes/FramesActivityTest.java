/*
 * Robolectric tests with native graphics for FramesActivity, the photo editor. They cover frame
 * and effect galleries, flipping, saving to shared storage and handing off to ShareActivity,
 * back-press confirmation, text stickers from TextActivity, the sample-size and file-size scaling
 * rules, frame tinting, and closing on an unreadable file. setUp writes two ring frames into a
 * temporary frames folder, picks balloons.png as the background, builds a photo red on the left
 * and blue on the right, and opens the editor on it. Pixel checks rely on real decoding and
 * drawing.
 */
package com.dorrinor.photoframes.birthdaycakephotoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;

import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import ads.cache.AdSettings;
import util.ImageEditor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FramesActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    File photo;
    FramesActivity activity;

    @Before
    public void setUp() throws Exception {
        Global.adConfig = new AdSettings();
        // Both frames are 300×180 rings, so each frame's pixel (0,0) lies in its solid border.
        ChooseFramesActivity.framesPath = folder.newFolder("frames").getPath();
        Backend.writeRing(new File(ChooseFramesActivity.framesPath, "balloons.png"), 300, 180, 0xFFFFC107);
        Backend.writeRing(new File(ChooseFramesActivity.framesPath, "candles.png"), 300, 180, 0xFF03A9F4);
        AppConstants.backgroundPath = new File(ChooseFramesActivity.framesPath, "balloons.png").getPath();
        // A photo red on the left half and blue on the right.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Canvas right = new Canvas(bitmap);
        // The clip limits drawColor to x 200–400, so only the right half turns blue.
        right.clipRect(200, 0, 400, 300);
        right.drawColor(Color.BLUE);
        photo = writeJpeg(bitmap, folder.newFile("photo.jpg"));
        activity = open(photo);
    }

    static File writeJpeg(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    static FramesActivity open(File photo) {
        // Index 1 is the value the chooser passes for a gallery pick.
        Intent intent = new Intent().putExtra("pic", photo.getPath()).putExtra("index", 1);
        FramesActivity activity = Robolectric.buildActivity(FramesActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static boolean isRed(int color) {
        // These thresholds allow for JPEG drift instead of requiring an exact red.
        return Color.red(color) > 200 && Color.blue(color) < 60;
    }

    static File onlySavedPhoto() {
        // The test requires exactly one file here. If the folder does not exist, listFiles returns
        // null and the length check throws.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Birthday Cake Photo Frames").listFiles();
        assertEquals(1, saved.length);
        return saved[0];
    }

    @Test
    public void framesEffectsFlipAndSaveMakeTheSharedPhoto() {
        assertEquals(400, activity.originalBitmap.getWidth());
        // The background is 300 wide, the width of the balloons frame.
        assertEquals(300, ((BitmapDrawable) activity.imgView.getBackground()).getBitmap().getWidth());

        Gallery frames = activity.findViewById(R.id.myGallery);
        activity.findViewById(R.id.frame).performClick();
        assertEquals(View.VISIBLE, frames.getVisibility());
        assertEquals(2, frames.getAdapter().getCount());
        frames.performItemClick(null, 1, 1);
        int ring = ((BitmapDrawable) activity.imgView.getBackground()).getBitmap().getPixel(0, 0);
        // PNG is lossless, so the candles border colour comes back exactly.
        assertEquals(0xFF03A9F4, ring);
        activity.findViewById(R.id.frame).performClick();
        assertEquals(View.GONE, frames.getVisibility());

        Gallery effects = activity.findViewById(R.id.myGallery1);
        activity.findViewById(R.id.effect).performClick();
        assertEquals(View.VISIBLE, effects.getVisibility());
        // The effects gallery has 59 entries. Item 2 is a grey effect: it makes red, green and
        // blue equal in the photo and in the frame ring too.
        assertEquals(59, effects.getAdapter().getCount());
        effects.performItemClick(null, 2, 2);
        int gray = activity.editedBitmap.getPixel(10, 10);
        assertTrue(Color.red(gray) == Color.green(gray) && Color.green(gray) == Color.blue(gray));
        int grayRing = ((BitmapDrawable) activity.imgView.getBackground()).getBitmap().getPixel(0, 0);
        assertEquals(Color.red(grayRing), Color.blue(grayRing));

        assertTrue(isRed(activity.originalBitmap.getPixel(10, 10)));
        activity.findViewById(R.id.flipImg).performClick();
        // The flip mirrors left to right, so x=10 now shows the blue half and x=390 the red half.
        assertFalse(isRed(activity.originalBitmap.getPixel(10, 10)));
        assertTrue(isRed(activity.originalBitmap.getPixel(390, 10)));

        activity.findViewById(R.id.save).performClick();
        assertEquals(View.GONE, effects.getVisibility());
        File saved = onlySavedPhoto();
        assertTrue(saved.getName().endsWith("_Image.jpg"));
        Bitmap decoded = BitmapFactory.decodeFile(saved.getPath());
        // The saved JPEG has the size of the on-screen image layout, not of the photo.
        assertEquals(activity.galleryImageLayout.getWidth(), decoded.getWidth());
        assertEquals(activity.galleryImageLayout.getHeight(), decoded.getHeight());
        Intent share = Host.nextScreen();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // ShareActivity gets only the file name, not the full path.
        assertEquals(saved.getName(), share.getStringExtra("ImagePath"));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backHidesTheEditorsThenAsksToSaveOrLeave() {
        activity.onBackPressed();
        // The first back only hides the editing controls. The second asks for confirmation with
        // request code 5.
        assertFalse(activity.controlsShown);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowActivity.IntentForResult confirm = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ConfirmLeaveBeforeSave.class.getName(), confirm.intent.getComponent().getClassName());
        assertEquals(5, confirm.requestCode);

        // Yes saves the photo and opens ShareActivity, but the editor stays open.
        shadowOf(activity).receiveResult(confirm.intent, Activity.RESULT_OK, FirstActivityTest.answer(ConfirmLeaveBeforeSave.class, R.id.btnYes));
        onlySavedPhoto();
        assertEquals(ShareActivity.class.getName(), Host.nextScreen().getComponent().getClassName());
        assertFalse(activity.isFinishing());

        // A fresh editor shows that No leaves without saving and finishes.
        FramesActivity other = open(photo);
        other.onBackPressed();
        other.onBackPressed();
        confirm = shadowOf(other).getNextStartedActivityForResult();
        shadowOf(other).receiveResult(confirm.intent, Activity.RESULT_OK, FirstActivityTest.answer(ConfirmLeaveBeforeSave.class, R.id.btnNo));
        assertTrue(other.isFinishing());
    }

    @Test
    public void textFromTheTextScreenBecomesAStickerThatTheColourButtonRecolours() throws Exception {
        activity.findViewById(R.id.btn_BackColor).performClick();
        // With no text sticker yet, the colour button only shows a toast.
        assertEquals("Select Text", ShadowToast.getTextOfLatestToast());

        Host.installFontProvider();
        activity.findViewById(R.id.text).performClick();
        ShadowActivity.IntentForResult text = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TextActivity.class.getName(), text.intent.getComponent().getClassName());
        // The result carries the text, typeface index 1 and a colour, the extras this screen reads
        // back.
        Intent result = new Intent().putExtra("text", "Party").putExtra("textTypeface", 1).putExtra("textColor", Color.RED);
        shadowOf(activity).receiveResult(text.intent, Activity.RESULT_OK, result);

        StickerView stickers = activity.findViewById(R.id.sticker_view);
        // The sticker is added asynchronously, so the test polls for up to about 5 seconds.
        for (int i = 0; i < 100 && stickers.getCurrentSticker() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        TextSticker sticker = (TextSticker) stickers.getCurrentSticker();
        assertEquals("Party", sticker.getText());
        assertEquals(Color.RED, sticker.getTextColor());
        assertNotEquals(null, sticker.getTypeface());
        // More than 20 exact-red pixels in the captured layout show the sticker was actually
        // drawn.
        assertTrue(countPixels(ImageEditor.captureView(activity.galleryImageLayout), Color.RED) > 20);

        activity.findViewById(R.id.btn_BackColor).performClick();
        TextActivityTest.pickColor(9);
        // The picked colour updates both the live sticker and AppConstants.textColor.
        assertEquals(Color.BLUE, sticker.getTextColor());
        assertEquals(Color.BLUE, AppConstants.textColor);
    }

    /**
     * Only exact matches of the full ARGB value count; nearby colours do not.
     */
    static int countPixels(Bitmap bitmap, int color) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) count++;
            }
        }
        return count;
    }

    @Test
    public void sampleSizeHalvesWhileBothHalvesStayAboveTheLimits() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // The expected values follow doubling while half of each side divided by the sample stays
        // at or above the request. For 4000×3000 and 30×30 the halves are 2000 and 1500: 1500/32 ≈
        // 46 still passes, giving 64, while 1500/64 ≈ 23 stops. For 1000×1000, 1500/2 = 750 stops
        // at 2. A request of 4000×3000 gives 1 straight away.
        assertEquals(64, FramesActivity.calculateInSampleSize(options, 30, 30));
        assertEquals(1, FramesActivity.calculateInSampleSize(options, 4000, 3000));
        assertEquals(2, FramesActivity.calculateInSampleSize(options, 1000, 1000));
        options.outWidth = 100;
        // With a width of 100, half is 50, below the 60 asked, so no reduction happens.
        assertEquals(1, FramesActivity.calculateInSampleSize(options, 60, 30));
    }

    /** A 400x300 photo padded with trailing bytes to the given length. */
    File photoOfLength(long length) throws IOException {
        File file = folder.newFile();
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        writeJpeg(bitmap, file);
        try (RandomAccessFile padded = new RandomAccessFile(file, "rw")) {
            // setLength adds zero bytes past the JPEG data, so only the file length grows and the
            // pixels stay 400×300.
            padded.setLength(length);
        }
        return file;
    }

    @Test
    public void loadScaledBitmapDividesBySizeThresholds() throws Exception {
        // Only file length changes here. Up to 500,000 bytes the width stays 400. From 510,000 up
        // to 2,509,999 it is halved to 200. 2,510,000 quarters it to 100, and 15,000,000 gives 50.
        assertEquals(400, activity.loadScaledBitmap(photoOfLength(500_000).getPath()).getWidth());
        assertEquals(200, activity.loadScaledBitmap(photoOfLength(510_000).getPath()).getWidth());
        assertEquals(200, activity.loadScaledBitmap(photoOfLength(2_509_999).getPath()).getWidth());
        assertEquals(100, activity.loadScaledBitmap(photoOfLength(2_510_000).getPath()).getWidth());
        assertEquals(50, activity.loadScaledBitmap(photoOfLength(15_000_000).getPath()).getWidth());
    }

    @Test
    public void applyFrameColorLeavesTintsOrGreys() {
        Bitmap bitmap = activity.originalBitmap;
        // Indices 0 and 59 return the very same bitmap object rather than a copy.
        assertSame(bitmap, activity.applyFrameColor(bitmap, 0));
        assertSame(bitmap, activity.applyFrameColor(bitmap, 59));
        int gray = activity.applyFrameColor(bitmap, 2).getPixel(10, 10);
        // Grey at a red pixel keeps equal channels but is not black.
        assertTrue(Color.red(gray) == Color.green(gray) && Color.green(gray) == Color.blue(gray) && Color.red(gray) > 0);
        int pink = activity.applyFrameColor(bitmap, 4).getPixel(10, 10);
        // Tint 4 on a red pixel leaves red high and green near zero.
        assertTrue(Color.red(pink) > 200 && Color.green(pink) < 10);
        Bitmap decoded = BitmapFactory.decodeFile(photo.getPath());
        Bitmap tinted = activity.applyFrameColor(decoded, 4);
        // Tinting keeps the decoded photo's width and height.
        assertEquals(decoded.getWidth(), tinted.getWidth());
        assertEquals(decoded.getHeight(), tinted.getHeight());
    }

    @Test
    public void aFileThatIsNoPictureClosesTheEditorWithAMessage() throws Exception {
        File notes = folder.newFile("notes.jpg");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write("not a picture".getBytes("UTF-8"));
        }
        FramesActivity editor = open(notes);
        // Text bytes named .jpg do not decode, so the editor shows the try-again message and
        // finishes.
        assertEquals(editor.getString(R.string.msg_try_again), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }
}
