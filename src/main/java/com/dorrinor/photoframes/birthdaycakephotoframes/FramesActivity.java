/*
 * Runs a photo-frame editor that decodes one chosen picture at reduced size, shows it behind a
 * selectable frame image, and lets the user flip it, pick one of 59 color tints (which also tint
 * the chosen frame) and add text stickers whose fonts are fetched on demand. Save captures the
 * photo layout, writes it as a JPEG on external storage, asks the media scanner to index it and
 * opens a share screen, optionally after an interstitial ad. Ad code rotates between networks
 * through a shared adType value, counts banner failures against a configured cap, and stores the
 * pending navigation in pendingIntent, pendingRequestCode and pendingFinish so that proceedToNext
 * can run it once an interstitial closes, fails or is skipped. The Back button moves through three
 * states: hide the editors, ask to confirm leaving, or finish once a save has happened.
 */
package com.dorrinor.photoframes.birthdaycakephotoframes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.exifinterface.media.ExifInterface;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import color.picker.dialog.ColorPickerDialog;
import color.picker.dialog.OnColorSelectedListener;
import ads.cache.ConnectivityChecker;
import util.ImageEditor;
import ads.cache.Placement;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

// this is photo frame editor activity
public class FramesActivity extends AppCompatActivity {
    /**
     * Font family names from the family_names resource array; the font index returned by the text
     * screen selects one of them.
     */
    String[] familyNames;
    /**
     * Used as a suffix on every placement lookup key, so ad placements are configured per screen
     * under this exact string.
     */
    String tag = "FramesActivity";
    /**
     * Caller-supplied mode read from the "index" extra; the value 2 makes "pic" a content URI that
     * is resolved to a file path, and any other value uses "pic" as the path itself.
     */
    int index;
    /**
     * File path of the source picture, either passed in directly or read from the media store DATA
     * column.
     */
    String picPath;
    /**
     * Directory that holds the frame image files; frame names in frameFileNames are relative to
     * it.
     */
    String framesDir;
    /**
     * Frame file names listed from framesDir; the thumbnail adapter reports its length as its
     * count, so it must be set before that adapter is attached.
     */
    public String[] frameFileNames;
    public Typeface typeface;
    /**
     * screenWidth is the display width in pixels and photoHeight is derived from it in onCreate to
     * size the photo layout.
     */
    int screenWidth, photoHeight;
    /**
     * Static so it outlives this instance; it holds the text sticker most recently chosen for
     * recoloring.
     */
    private static TextSticker selectedTextSticker;
    private StickerView stickerView;
    /**
     * Created lazily by getFontHandler and reused for every font request; onDestroy quits its
     * looper.
     */
    private Handler fontHandler = null;
    /**
     * The most recently created text sticker; each font retrieval replaces the reference and adds
     * a new sticker, leaving earlier ones on the view.
     */
    private TextSticker textSticker;

    /**
     * Text and font family returned by the text screen; both must be set before
     * loadDownloadableFont runs because the font callback reads them.
     */
    String textValue;
    String fontName;

    ImageEditor imageEditor=null;
    /**
     * Position of the frame chosen in the frame gallery; -1 means none, and the effect gallery
     * only tints the frame when it is 0 or more.
     */
    int selectedFrameIndex = -1;
    //UI views
    Gallery frameGallery;
    Gallery effectGallery;
    ImageView imgView;
    ImageView textImage;
    ImageView btnframe;
    ImageView btnEffect;
    ImageView btn360;
    ImageView btnSave;
    ImageView btnBackColor;
    FrameLayout camera_preview1;
    /**
     * Full-size working copy of the photo; flips replace it and every effect is applied to it, so
     * effects never stack on each other.
     */
    Bitmap originalBitmap;
    /**
     * Result of the last effect, derived from originalBitmap; starts as the same object.
     */
    Bitmap editedBitmap;
    /**
     * The preview view is removed and re-added after each bitmap change to make the frame layout
     * redraw it.
     */
    android.view.View previewView;
    /**
     * The layout captured pixel by pixel when saving; it holds the photo, frame and stickers.
     */
    ViewGroup galleryImageLayout;
    /**
     * File written by the last save; cleared whenever the frame or effect changes.
     */
    File savedFile;
    /**
     * True while a gallery was last opened or the editor is fresh; Back and Save call hideEditors
     * first when it is set, and hideEditors clears it.
     */
    boolean controlsShown = true;
    ConnectivityChecker connectivityChecker = null;
    /**
     * Set after a successful save so Back finishes directly; every edit action resets it to false.
     */
    boolean saved = false;
    /**
     * Kept for AdDelayTask, whose progress dialog is built from it when the task object is
     * created.
     */
    Context activityContext;


    /**
     * Builds a provider query for fontName and requests it from the downloadable fonts provider;
     * on success the callback creates a centered text sticker with textValue and adds it to the
     * sticker view, on failure it only shows a toast with the reason code.
     */
    private void loadDownloadableFont() {
        FontsContractCompat.FontRequestCallback callback = new FontsContractCompat.FontRequestCallback() {
            @Override
            public void onTypefaceRequestFailed(int reason) {
                Toast.makeText(
                        FramesActivity.this,
                        getString(R.string.request_failed, reason),
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onTypefaceRetrieved(Typeface typeface) {
                FramesActivity.this.typeface = typeface;
                // A new sticker is created on every retrieval, so each text entry adds another
                // sticker rather than editing an existing one.
                textSticker = new TextSticker(FramesActivity.this);

                textSticker.setDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sticker_transparent_background));
                textSticker.setText(textValue);
                textSticker.setTypeface(typeface);
                textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                // A shader, when one is set globally, takes precedence over the plain color;
                // showColorPicker clears the shader so later stickers use the color.
                if (AppConstants.textShader != null) {
                    textSticker.setTextShader(AppConstants.textShader);
                } else {
                    textSticker.setTextColor(AppConstants.textColor);
                }
                // Resizes the text to fit the sticker drawable after text, typeface and color are
                // set; calling it earlier would size for the default typeface.
                textSticker.resizeText();

                stickerView.addSticker(textSticker);
            }
        };
        String setFont = fontName;
        // The request string is built from the family name only; the certificates array lets the
        // platform verify the font provider package.
        String fontRequest = new FontQueryBuilder(setFont).build();
        // The handler thread does the fetching work; the lookup happens asynchronously, so the
        // sticker appears some time after onActivityResult returns.
        FontsContractCompat.requestFont(FramesActivity.this,
                new FontRequest(
                        "com.google.android.gms.fonts",
                        "com.google.android.gms",
                        fontRequest,
                        R.array.com_google_android_gms_fonts_certs),
                callback,
                getFontHandler());
    }

    /**
     * Lazily starts one background thread named "fonts" and wraps its looper, so repeated font
     * requests share a single thread instead of starting a new one each time.
     */
    private Handler getFontHandler() {
        if (fontHandler == null) {
            HandlerThread handlerThread = new HandlerThread("fonts");
            handlerThread.start();
            fontHandler = new Handler(handlerThread.getLooper());
        }
        return fontHandler;
    }

    //helper to hide editor controls
    private void hideEditors() {
        // Hides both galleries and locks the sticker view so stickers stop reacting to touches;
        // the sticker view's touch listener unlocks it again on the next touch.
        if (frameGallery != null) {
            frameGallery.setVisibility(View.GONE);
        }
        if (effectGallery != null) {
            effectGallery.setVisibility(View.GONE);
        }
        if (stickerView != null) {
            stickerView.setLocked(true);
        }
        controlsShown = false;
    }

    /**
     * Returns the largest power-of-two divisor that keeps both halves above the limits, or 1 when
     * the image already fits. Example with 4000 by 3000 bounds and limits 30 by 30: halves are
     * 2000 and 1500, and the loop doubles 1 through 64, where 1500/64 = 23 is no longer above 30,
     * giving 64 and a decode of about 62 by 47.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int maxAllowedWidh, int maxAllowedHeight) {
        // Raw height and width of image
        int height = options.outHeight;
        int width = options.outWidth;
        int sampleSize = 1;
        // A failed bounds decode leaves outWidth and outHeight at -1, which fails this test and
        // returns 1.
        if (height > maxAllowedHeight || width > maxAllowedWidh) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest sampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / sampleSize) > maxAllowedHeight && ((halfWidth / sampleSize) > maxAllowedWidh)) {
                // The loop needs both halves to stay above their limits, so the shorter side
                // decides when doubling stops.
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    /**
     * Returns a new mutable ARGB_8888 copy drawn through a color matrix with saturation 0, which
     * removes all color and keeps brightness; the input bitmap is not changed.
     */
    private Bitmap toGrayscale(Bitmap bmpOriginal) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        // The copy must be mutable because the Canvas below draws into it.
        Bitmap bmpGrayscale = bmpOriginal.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setColorFilter(f);
        Canvas c = new Canvas(bmpGrayscale);
        c.drawBitmap(bmpGrayscale, 0, 0, paint);
        return bmpGrayscale;
    }

    // save bitmap data to a file
    private void saveBitmap(Bitmap bitmap) {

        // IOException prints a trace and shows the retry toast; any other exception shows the same
        // toast without a trace. In both cases saved stays false and no screen is opened.
        try {
            // The file name is the local time in yyyyMMdd_HHmmss followed by "_Image", so two
            // saves in the same second target the same file and the second overwrites the first.
            SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd_HHmmss");
            Date now = new Date();
            String fn = "_Image";
            fn = fmt.format(now) + fn;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // The whole image is compressed into memory at JPEG quality 100 before any file is
            // opened.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            String filename = fn;
            // The output folder is a directory named after the app_name string at the external
            // storage root; mkdirs creates it and any missing parents.
            File folder = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name));
            if (!folder.isDirectory()) {
                folder.mkdirs();
            }
            // createNewFile returns false for an existing file, and the FileOutputStream then
            // truncates and rewrites it.
            savedFile = new File(folder, fn + ".jpg");
            savedFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(savedFile);
            fos.write(byteArray);
            fos.close();
            // The scan is requested once the bytes are written, so it finds the whole file.
            scanFile(savedFile);

            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_save), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(FramesActivity.this, ShareActivity.class);
            // Only the bare file name is passed in "ImagePath"; the receiving screen has to
            // rebuild the folder path itself.
            intent.putExtra("ImagePath",filename+".jpg");
            // saved is set on both paths, so Back then finishes the activity without asking for
            // confirmation. Without ad settings there is no ad to wait for.
            if (connectivityChecker.isConnected() && Global.adConfig != null) {
                saved = true;
                // Request code 0 and finish false make proceedToNext start the share screen, keep
                // this editor open and preload the next interstitial.
                launchWithAd(intent, 0, false);
            } else {
                saved = true;
                startActivity(intent);
            }
        } catch (IOException e) {
            // Printed only for I/O failures such as a missing folder or a failed write.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_try_again), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_try_again), Toast.LENGTH_SHORT).show();
        }
    }

    // a simple scan so the saved image shows in the gallery
    private void scanFile(File file) {
        // A null MIME type lets the scanner infer the type from the .jpg extension; the empty
        // completion listener means nothing waits for the scan.
        MediaScannerConnection.scanFile(this,
                new String[]{file.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /**
     * Returns a total byte count: 0 for null or missing input, the file length for a plain file,
     * and for a directory a breadth-first sum over every entry below it.
     */
    public long computeFolderSize( File directory)
    {
        long length = 0;
        // Null or nonexistent input returns 0 without touching the file system further.
        if (directory == null || !directory.exists())
            return length;
        if (!directory.isDirectory()) {
            length+=directory.length();
            return length;
        }
        // A queue of directories still to visit; subdirectories are appended while the loop runs,
        // so nesting depth is not limited by the call stack.
        List<File> dirs = new LinkedList<File>();
        dirs.add(directory);
        while (!dirs.isEmpty())
        {
            // Removing from the head gives breadth-first order; a directory deleted in the
            // meantime is skipped.
            File dir = dirs.remove(0);
            if (!dir.exists())
                continue;
            // listFiles returns null for an unreadable directory, which is treated like an empty
            // one.
            File[] listFiles = dir.listFiles();
            if (listFiles == null || listFiles.length == 0)
                continue;

            for (File file : listFiles) {
                // Each entry's length is added, directories included, and directories are queued
                // so their contents are counted too.
                length += file.length();
                if (file.isDirectory())
                    dirs.add(file);
            }
        }
        return length;
    }

    /**
     * Multiplies each RGB channel by the matching channel of colorToFilter divided by 255, then
     * adds the add color 1, which is the int 0x000001, so only blue gains 1. Example: red 200 with
     * a multiplier red of 213 becomes 200*213/255 = 167. The input is copied first and left
     * unchanged.
     */
    public Bitmap
    applyLightingFilter(Bitmap bitmap, int colorToFilter)
    {
        // create a mutable copy of the source bitmap
        Bitmap bmOutput = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        // set up a paint object
        Paint paint = new Paint();
        // A multiplier of white would leave the image as is; the light pastel multipliers used by
        // applyFrameColor darken it slightly and shift its hue.
        LightingColorFilter lightingFilter
                = new LightingColorFilter(colorToFilter, 1);
        paint.setColorFilter(lightingFilter);

        // set up a canvas
        Canvas canvas = new Canvas(bmOutput);
        canvas.drawBitmap(bmOutput, 0, 0, paint);

        canvas.save();
        canvas.restore();

        return bmOutput;
    }

    /**
     * Decodes a very small copy (each side near 30 px after sampling) for the effect thumbnails,
     * then rotates it by EXIF codes 6, 3 and 8 to 90, 180 and 270 degrees. Any other code leaves
     * the image unrotated but still copied. A file that does not decode gives null.
     */
    public Bitmap decodeRotatedBitmap(String path){
        // Used only for the effect thumbnails, so the image is sampled down heavily to keep 59
        // tinted copies cheap.
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions into options; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Both limits are 30, so the sample size grows until the shorter half drops to 30 or
        // below.
        int sampleSize = calculateInSampleSize(options, 30, 30);
        options.inSampleSize = sampleSize;
        options.inDither=false;
        options.inPurgeable=true;
        options.inInputShareable=true;
        // The flag has to be reset, or the second decode would again return only the bounds and no
        // bitmap.
        options.inJustDecodeBounds = false;
        bm = BitmapFactory.decodeFile(path, options);
        if (bm == null)
            return null;
        try {
            //exif support for image
            ExifInterface exif = new ExifInterface(path);
            // A missing tag reads as undefined, which matches none of the three rotation codes and
            // leaves the matrix at identity.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Matrix m = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                m.postRotate(90);
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                m.postRotate(180);
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                m.postRotate(270);
            }
            //img has the rotated bitmap
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
                    m, true);
            bm.getWidth();
            bm.getHeight();

        } catch (IOException e) {
            e.printStackTrace();
        }
        // If reading EXIF throws, the sampled bitmap is returned as decoded, without any rotation.
        return bm;
    }

    /**
     * Decodes at the given divisor, then rotates by the EXIF orientation. A missing or unreadable
     * EXIF tag counts as normal, so the bitmap is still copied with a rotation of 0. A file that
     * does not decode gives null.
     */
    public Bitmap decodeSampledRotatedBitmap(String path, int sampleSize){
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The divisor is chosen by loadScaledBitmap from the file size; for a 4000 by 3000 file
        // and divisor 4 the decode is 1000 by 750.
        options.inSampleSize = sampleSize;
        // No bounds pass is made here, so the divisor is used as given without checking it against
        // the screen size.
        bitmap = BitmapFactory.decodeFile(path,options);
        if (bitmap == null)
            return null;
        ExifInterface orginalexif = null;

        try {
            orginalexif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A failed EXIF read leaves orginalexif null and falls through to normal orientation.
        String orientation = null;
        if(orginalexif != null)
            orientation = orginalexif.getAttribute(ExifInterface.TAG_ORIENTATION);

        int orientationval;
        // The tag is read as a string and parsed, so it must hold a decimal integer.
        if(orientation != null)
            orientationval = Integer.parseInt(orientation);
        else
            orientationval = ExifInterface.ORIENTATION_NORMAL;
        // Any orientation value other than the three rotation codes, including flips, yields
        // rotation 0.
        int rotation = 0;

        if (orientationval == ExifInterface.ORIENTATION_ROTATE_270) {
            rotation = 270;
        } else if (orientationval == ExifInterface.ORIENTATION_ROTATE_180) {
            rotation = 180;
        } else if (orientationval == ExifInterface.ORIENTATION_ROTATE_90) {
            rotation = 90;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(rotation, bitmap.getWidth(), bitmap.getHeight());
        // createBitmap places the rotated result at the origin, so 90 or 270 swaps the sides: the
        // 1000 by 750 example becomes 750 by 1000.
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap = rotatedBitmap;
        return bitmap;
    }

    // shows a short progress dialog before the interstitial ad after saving
    private class AdDelayTask extends AsyncTask<Void, Void, Void> {

        /**
         * The dialog is created when the task object is constructed, so activityContext must
         * already be set; onCreate sets it before any ad call can start this task.
         */
        ProgressDialog progressDialog = new ProgressDialog(activityContext);

        /**
         * Shows a non-cancelable progress message so the user cannot interact during the
         * one-second pause before the ad.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (progressDialog != null) {
                    progressDialog.setMessage(getResources().getString(R.string.msg_ads));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Runs on a background thread, so the one-second sleep does not block the UI.
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs back on the UI thread: dismisses the dialog, then showInterstitialAd either shows
         * an ad, whose close or failure callbacks call proceedToNext, or calls proceedToNext
         * directly.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                showInterstitialAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses a decode divisor from the file size measured in units of 10,000 bytes and decodes
     * with rotation applied. Example: 3,000,000 bytes gives 300 units, above 250 and below 1500,
     * so the divisor is 4.
     */
    public Bitmap loadScaledBitmap(String imagePath){
        long sizeUnits = computeFolderSize(new File(imagePath) );
        // Integer division, so 499,999 bytes gives 49 units and still decodes at full size.
        sizeUnits /= 10000;// we need this in 10 KB units
        // 16 is the fallback for anything above 4500 units; a missing file measures 0 units and
        // takes divisor 1, after which the decode returns null.
        int scalelevel = 16; // if the image is above 45 MB
        if (sizeUnits <= 50)// < 0.5 MB
            scalelevel = 1;
        else if (sizeUnits > 50 && sizeUnits <= 250)// between .5 MB and 2.5 MB
            scalelevel = 2;
        else if (sizeUnits > 250 && sizeUnits < 1500)// for less than 15 MB
            scalelevel = 4;
        else if (sizeUnits >= 1500 && sizeUnits < 3000)// for less than 30 MB
            scalelevel = 8;
        else if (sizeUnits >= 3000 && sizeUnits <= 4500)// for up to 45 MB
            scalelevel = 12;
        // Null when the file cannot be decoded; onCreate checks for that and closes the screen.
        Bitmap originalBitmap = decodeSampledRotatedBitmap(imagePath, scalelevel);
        return originalBitmap;
    }

    // A very simple class to hold effects in a bitmap gallery style
    public class ColorVariantAdapter extends BaseAdapter {
        /**
         * Adapter that precomputes all tinted thumbnails of one small bitmap; item positions equal
         * the applyFrameColor indexes, so a click position can be passed straight to that method.
         */
        private Context context;
        int backgroundResId;
        Bitmap baseBitmap = null;
        ArrayList<Bitmap> variants;

        /**
         * All variants are built in the constructor on the calling thread, so the cost grows with
         * the thumbnail size passed in.
         */
        public ColorVariantAdapter(Context c, Bitmap bitmap) {
            context = c;
            baseBitmap = bitmap;

            backgroundResId=R.drawable.box;
            buildVariants(baseBitmap);
        }

        /**
         * Builds indexes 0 through 58 in order: 0 returns the input bitmap itself, 2 is grayscale,
         * and the rest are lighting-filter tints, giving 59 entries.
         */
        public void buildVariants(Bitmap baseBitmap) {
            variants=new ArrayList<Bitmap>();
            Bitmap variant;
            // The upper bound 58 must match the last case in applyFrameColor; a larger bound would
            // only add more untinted copies through the default branch.
            for(int i = 0; i<=58; i++){
                variant = applyFrameColor(baseBitmap, i);
                variants.add(variant);
            }

        }
        // returns the number of images
        public int getCount() {
            // Always 59 after construction.
            return variants.size();
        }

        // returns the ID of an item
        public Object getItem(int position) {
            // The position is used as both item and id because the adapter's clients only need the
            // index.
            return position;
        }

        // returns the ID of an item
        public long getItemId(int position) {
            return position;
        }

        // returns an ImageView view
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new ImageView is built on every call and convertView is not reused; each holds a
            // bitmap already kept in variants.
            ImageView iv = new ImageView(context);
            iv.setImageBitmap(variants.get(position));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setBackgroundResource(backgroundResId);
            // 150 by 180 pixels regardless of screen density, with the box drawable behind and 5
            // pixels of padding.
            iv.setLayoutParams(new Gallery.LayoutParams(150,180));
            iv.setPadding(5, 5, 5, 5);
            return iv;
        }
    }

    /**
     * Maps an effect index to a result: 2 gives grayscale, 1 and 3 through 58 give a
     * lighting-filter tint with that case's color, and 0 or any index outside 1 to 58 returns the
     * input bitmap unchanged and uncopied.
     */
    public Bitmap applyFrameColor(Bitmap editedBitmap, int index){
        // Every color case sets this before breaking, so the value 0 is never passed to the
        // filter.
        int color = 0;
        switch(index){
            case 1:
                color = Color.rgb(213,216,220); //Cool Gray
                break;
            case 2:
                // Returns early because grayscale uses a color matrix instead of the lighting
                // filter.
                Bitmap gray =toGrayscale(editedBitmap);
                return gray;
            case 3:
                color = Color.LTGRAY ; //Light gray
                break;
            case 4:
                color = Color.rgb(242,215,213);//Pink
                break;
            case 5:
                color = Color.rgb(230,176,170); //Bright Pink
                break;
            case 6:
                color = Color.rgb(217,136,128); //Carmine Pink
                break;
            case 7:
                color = Color.rgb(250,219,216); //pearl pink
                break;
            case 8:
                color = Color.rgb(245,183,177);//Pink Salmon
                break;
            case 9:
                color = Color.rgb(241,148,138);//Brink pink
                break;
            case 10:
                color = Color.rgb(235,222,240); //Lilac
                break;
            case 11:
                color = Color.rgb(215,189,226);//English Lavender
                break;
            case 12:
                color = Color.rgb(232,218,239); //Light Purple
                break;
            case 13:
                color = Color.rgb(210,180,222); //Wisteria
                break;
            case 14:
                color = Color.rgb(187,143,206);//Amethyst
                break;
            case 15:
                color = Color.rgb(212,230,241); //Light Blue
                break;
            case 16:
                color = Color.rgb(169,204,227);
                break;
            case 17:
                color = Color.rgb(127,179,213);//Dodger blue
                break;
            case 18:
                color = Color.rgb(214,234,248);
                break;
            case 19:
                color = Color.rgb(174,214,241); //AliceBlue
                break;
            case 20:
                color = Color.rgb(133,193,233); //Sky Blue
                break;
            case 21:
                color = Color.rgb(209,242,235);
                break;
            case 22:
                color = Color.rgb(163,228,215); //Aquamarine
                break;
            case 23:
                color = Color.rgb(118,215,196); //Turquoise
                break;
            case 24:
                color = Color.rgb(208,236,231); //Tiffany color
                break;
            case 25:
                color = Color.rgb(162,217,206); //Celeste
                break;
            case 26:
                color = Color.rgb(115,198,182); // Ming
                break;
            case 27:
                color = Color.rgb(212,239,223); //Mint
                break;
            case 28:
                color = Color.rgb(169,223,191); //Pale Green
                break;
            case 29:
                color = Color.rgb(125,206,160);//Green Pea
                break;
            case 30:
                color = Color.rgb(213,245,227); //Honeydew color
                break;
            case 31:
                color = Color.rgb(171,235,198); //Light Jade
                break;
            case 32:
                color = Color.rgb(130,224,170); //Jade
                break;
            case 33:
                color = Color.rgb(252,243,207); //cornsilk
                break;
            case 34:
                color = Color.rgb(249,231,159); //Canary
                break;
            case 35:
                color = Color.rgb(247,220,111); //Mustard color
                break;
            case 36:
                color = Color.rgb(253,235,208); //Papaya whip
                break;
            case 37:
                color = Color.rgb(250,215,160); //Peach
                break;
            case 38:
                color = Color.rgb(248,196,113); //Sunflower color
                break;
            case 39:
                color = Color.rgb(250,229,211); //Blush
                break;
            case 40:
                color = Color.rgb(245,203,167); //Melon
                break;
            case 41:
                color = Color.rgb(240,178,122); //Pumpkin
                break;
            case 42:
                color = Color.rgb(246,221,204); //Bisque
                break;
            case 43:
                color = Color.rgb(237,187,153); //Yam
                break;
            case 44:
                color = Color.rgb(229,152,102); //Carrot
                break;
            case 45:
                color = Color.rgb(242,243,244); //Alabaster color
                break;
            case 46:
                color = Color.rgb(229,231,233); //Infra-white
                break;
            case 47:
                color = Color.rgb(215,219,221); //White smoke
                break;
            case 48:
                color = Color.rgb(234,237,237); //Aluminum color
                break;
            case 49:
                color = Color.rgb(213,219,219);
                break;
            case 50:
                color = Color.rgb(191,201,202); //Grullo color
                break;
            case 51:
                color = Color.rgb(229,232,232); //Asbestos color
                break;
            case 52:
                color = Color.rgb(204,209,209); //Microchip color
                break;
            case 53:
                color = Color.rgb(178,186,187); //Monsoon color
                break;
            case 54:
                color = Color.rgb(214,219,223); //Innuendo
                break;
            case 55:
                color = Color.rgb(174,182,191);
                break;
            case 56:
                //Gun Metal color
                color = Color.rgb(133,146,158);
                break;
            case 57:
                color = Color.rgb(171,178,185);
                break;
            case 58:
                color = Color.rgb(128,139,150); //Glaucous color
                break;
            default:
                // Returns the same object, not a copy; callers that store the result share it with
                // the input.
                return editedBitmap;
        }
        // A new bitmap is allocated for every tinted call, so repeated effect clicks each allocate
        // a full-size copy.
        Bitmap result = applyLightingFilter(editedBitmap, color);
        return result;
    }

    // A very simple class to hold Thumbnails in a bitmap gallery style
    public class ThumbnailAdapter extends BaseAdapter {
        private Context context;
        int backgroundResId;

        /**
         * Reads the item background from the Gallery1 styleable once; 1 is returned when the
         * attribute is missing.
         */
        public ThumbnailAdapter(Context c) {
            context = c;
            // get the styling attributes
            TypedArray a = obtainStyledAttributes(R.styleable.Gallery1);
            // The TypedArray is recycled right after reading, since only the resource id is kept.
            backgroundResId = a.getResourceId(R.styleable.Gallery1_android_galleryItemBackground, 1);
            a.recycle();
        }

        // returns the number of images
        public int getCount() {
            // Tracks the current frameFileNames array, so replacing that array changes the count
            // on the next layout.
            return frameFileNames.length;
        }

        // returns the ID of an item
        public Object getItem(int position) {
            return position;
        }

        // returns the ID of an item
        public long getItemId(int position) {
            return position;
        }

        // returns an ImageView view
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call decodes the frame file again at one eighth of its size; nothing is cached
            // between calls.
            ImageView iv = new ImageView(context);
            BitmapFactory.Options options=new BitmapFactory.Options();
            options.inSampleSize = 8;
            // A file that fails to decode gives a null bitmap and an empty thumbnail instead of an
            // exception.
            iv.setImageBitmap(BitmapFactory.decodeFile(framesDir + "/" + frameFileNames[position], options));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            //This is for custom gallery object
              iv.setLayoutParams(new Gallery.LayoutParams(220,180));
             iv.setBackgroundResource(backgroundResId);
            return iv;
        }
    }

    // Ad related
    String admobBannerId;
    /**
     * Placement ids filled from the config manager before each load; they are trimmed of
     * surrounding whitespace.
     */
    String admobInterstitialId;
    String fbBannerId;
    String fbInterstitialId;

    LinearLayout adLayout;

    /**
     * Current ad objects; each load replaces the field, and onDestroy releases whichever are set.
     */
    private com.google.android.gms.ads.AdView admobBannerView = null;
    private com.google.android.gms.ads.InterstitialAd admobInterstitial = null;
    private AdView fbBannerView = null;
    private InterstitialAd fbInterstitial = null;
    /**
     * Navigation deferred until an interstitial finishes: the intent, its request code (0 for
     * none) and whether to finish afterwards.
     */
    Intent pendingIntent = null;
    int pendingRequestCode = 0;
    Boolean pendingFinish = false;
    /**
     * Starts true; loadNextInterstitial sets it false when the current network has no usable
     * placement, which makes launchWithAd skip the ad delay.
     */
    Boolean adReady = true;
    /**
     * Counts banner load failures; once it reaches the configured limit the next show call resets
     * it to 0 and stops retrying.
     */
    int adFailCount = 0;
    /**
     * Replaces whatever is in adLayout with a 320 by 50 AdMob banner; a load failure counts toward
     * the cap and goes back through showBanner, which by then has moved adType to another network.
     */
    public void loadAdmobBanner(LinearLayout adLayout) {
        adLayout.removeAllViews();

        // Create the adView
        admobBannerView = new com.google.android.gms.ads.AdView(this);
        // Fixed 320 by 50 size, unlike loadAdmobBannerOrFallback which uses the smart banner size.
        com.google.android.gms.ads.AdSize adSize = new com.google.android.gms.ads.AdSize(320, 50);
        admobBannerView.setAdSize(adSize);
        admobBannerView.setAdUnitId(admobBannerId);
        adLayout.addView(admobBannerView);

        AdRequest adRequest;

        // When non-personalized ads are required, the extras bundle from Global is attached to the
        // request; the test device id is added in both cases.
        if (Global.isNonPersonalized) {
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, Global.createAdRequestExtras()).addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        } else {
            adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        }

        // Start loading the ad in the background.
        admobBannerView.loadAd(adRequest);

        // The listener is attached after loadAd; only the failure callback does anything.
        admobBannerView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.

                adFailCount++;

                // Retries through showBanner, so a chain of failures alternates networks until
                // adFailCount reaches the configured limit.
                showBanner(adLayout);

            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }
        });
    }

    /**
     * Replaces adLayout's contents with a Facebook banner 90 or 50 units tall depending on
     * Global.largeBanner; on error it counts the failure and retries through showBannerFallback.
     */
    public void loadFacebookBanner(LinearLayout adLayout) {
        // Find the Ad Container
        adLayout.removeAllViews();

        fbBannerView = (Global.largeBanner) ?  new AdView(this, fbBannerId, AdSize.BANNER_HEIGHT_90) : new AdView(this, fbBannerId, AdSize.BANNER_HEIGHT_50);
        adLayout.addView(fbBannerView);

        // Now that fbBannerView has been initialized, call loadAd() to load the ad.
        fbBannerView.loadAd();

        fbBannerView.setAdListener(new AdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                adFailCount++;
                // Retrying through the fallback path means that if adType now points at AdMob,
                // that retry uses the smart-size banner loader.
                showBannerFallback(adLayout);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
    }

    /**
     * Loads a banner from the network adType points to, then moves adType to the next enabled
     * network so the following call tries a different one. Any exception, including a missing ad
     * config, is caught and only printed.
     */
    public void showBanner(LinearLayout adLayout) {

        try {
            // Offline devices skip everything, including the failure counter check.
            if (connectivityChecker.isConnected()) {

                // Reaching the cap resets the counter and returns, which ends a retry chain
                // started by a failing banner listener.
                if (adFailCount >= Global.adConfig.getFailedRequest()) {
                    adFailCount = 0;
                    return;
                }

                // The AdMob branch requires adType 1 plus both the AdMob banner flag and the
                // active flag.
                if (Global.getAppState().adType == 1 && Global.adConfig.getIsAdmobBanner() && Global.adConfig.getActiveAdmob()) { // Google Admob

                    Placement pl = null;
                    // The key is the admob_banner string followed by tag; a missing placement or
                    // an empty id skips loading but still advances adType.
                    pl = Global.configManager.findPlacement(getResources().getString(R.string.admob_banner) + tag);

                    if (pl != null) {
                        if (!pl.getPlacementId().equalsIgnoreCase("")){
                            admobBannerId = pl.getPlacementId();
                            admobBannerId = admobBannerId.trim();
                            loadAdmobBanner(adLayout);
                        }
                    }

                    // Facebook is checked first, so with both Facebook and the third network
                    // enabled, adType moves from 1 to 2; the next line only applies when this one
                    // left it at 1.
                    Global.getAppState().adType = (Global.getAppState().adType == 1 && Global.adConfig.getIsFbBanner() && Global.adConfig.getActiveFb()) ? 2 : Global.getAppState().adType;
                    // Reached only if Facebook is not enabled; adType then becomes 3, a value
                    // neither branch of this method serves.
                    Global.getAppState().adType = (Global.getAppState().adType == 1 && Global.adConfig.getIsStartappBanner() && Global.adConfig.getActiveStartapp()) ? 3 : Global.getAppState().adType;

                } else if (Global.getAppState().adType == 2 && Global.adConfig.getIsFbBanner() && Global.adConfig.getActiveFb()) { // Facebook

                    Placement pl = null;
                    pl = Global.configManager.findPlacement(getResources().getString(R.string.fb_banner) + tag);

                    if (pl != null) {
                        if (!pl.getPlacementId().equalsIgnoreCase("")){
                            fbBannerId = pl.getPlacementId();
                            fbBannerId = fbBannerId.trim();
                            loadFacebookBanner(adLayout);
                        }
                    }

                    // After Facebook the third network is preferred; example: third network
                    // disabled and AdMob enabled moves adType from 2 back to 1, so the two
                    // alternate.
                    Global.getAppState().adType = (Global.getAppState().adType == 2 && Global.adConfig.getIsStartappBanner() && Global.adConfig.getActiveStartapp()) ? 3 : Global.getAppState().adType;
                    Global.getAppState().adType = (Global.getAppState().adType == 2 && Global.adConfig.getIsAdmobBanner() && Global.adConfig.getActiveAdmob()) ? 1 : Global.getAppState().adType;

                } else {
                    // Any other adType, such as 3, or a network whose flags are off, runs
                    // proceedToNext; if an intent is pending at that moment it is launched from
                    // here.
                    proceedToNext();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same rotation and failure cap as showBanner, but the AdMob branch uses the retrying loader.
     * It is used for the first banner and for Facebook failures.
     */
    public void showBannerFallback(LinearLayout adLayout) {
        // Unlike showBanner, there is no final branch here, so adType 3 or a disabled network
        // leaves the banner area untouched and makes no navigation call.
        try {
            if (connectivityChecker.isConnected()) {
                // Shares adFailCount and the limit with showBanner, so failures from either loader
                // count toward one cap.
                if (adFailCount >= Global.adConfig.getFailedRequest()) {
                    adFailCount = 0;
                    return;
                }
                if (Global.getAppState().adType == 1 && Global.adConfig.getIsAdmobBanner() && Global.adConfig.getActiveAdmob()) { // Google Admob

                    Placement pl = null;
                    pl = Global.configManager.findPlacement(getResources().getString(R.string.admob_banner) + tag);

                    if (pl != null) {
                        if (!pl.getPlacementId().equalsIgnoreCase("")){
                            admobBannerId = pl.getPlacementId();
                            admobBannerId = admobBannerId.trim();
                            // The only difference from showBanner: the smart-size loader, whose
                            // failure handling separates no-fill from other errors.
                            loadAdmobBannerOrFallback(adLayout);
                        }
                    }

                    // Same rotation order as showBanner: after AdMob, Facebook first, then the
                    // third network.
                    Global.getAppState().adType = (Global.getAppState().adType == 1 && Global.adConfig.getIsFbBanner() && Global.adConfig.getActiveFb()) ? 2 : Global.getAppState().adType;
                    Global.getAppState().adType = (Global.getAppState().adType == 1 && Global.adConfig.getIsStartappBanner() && Global.adConfig.getActiveStartapp()) ? 3 : Global.getAppState().adType;

                } else if (Global.getAppState().adType == 2 && Global.adConfig.getIsFbBanner() && Global.adConfig.getActiveFb()) { // Facebook

                    Placement pl = null;
                    pl = Global.configManager.findPlacement(getResources().getString(R.string.fb_banner) + tag);

                    if (pl != null) {
                        if (!pl.getPlacementId().equalsIgnoreCase("")){
                            fbBannerId = pl.getPlacementId();
                            fbBannerId = fbBannerId.trim();
                            loadFacebookBanner(adLayout);
                        }
                    }

                    Global.getAppState().adType = (Global.getAppState().adType == 2 && Global.adConfig.getIsStartappBanner() && Global.adConfig.getActiveStartapp()) ? 3 : Global.getAppState().adType;
                    Global.getAppState().adType = (Global.getAppState().adType == 2 && Global.adConfig.getIsAdmobBanner() && Global.adConfig.getActiveAdmob()) ? 1 : Global.getAppState().adType;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the preloaded interstitial of the network adType selects, or goes straight to
     * proceedToNext when none is loaded, then rotates adType in the same order as the banners.
     * Because banners and interstitials share adType, the network used here is whichever the last
     * rotation left.
     */
    public void showInterstitialAd() {
        if (Global.getAppState().adType == 1 && Global.adConfig.getIsAdmobInter() && Global.adConfig.getActiveAdmob()) { // Google Admob

            // A null or still-loading AdMob interstitial does not wait; navigation happens
            // immediately.
            if (admobInterstitial != null && admobInterstitial.isLoaded()) {
                admobInterstitial.show();
            } else {
                proceedToNext();
            }

            // Rotation happens after the show call whether or not an ad was shown.
            Global.getAppState().adType = (Global.getAppState().adType == 1 && Global.adConfig.getIsFbInter() && Global.adConfig.getActiveFb()) ? 2 : Global.getAppState().adType;
            Global.getAppState().adType = (Global.getAppState().adType == 1 && Global.adConfig.getIsStartappInter() && Global.adConfig.getActiveStartapp()) ? 3 : Global.getAppState().adType;

        } else if (Global.getAppState().adType == 2 && Global.adConfig.getIsFbInter() && Global.adConfig.getActiveFb()) { // Facebook

            // A shown Facebook ad continues through onInterstitialDismissed, which calls
            // proceedToNext.
            if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
                fbInterstitial.show();
            } else {
                proceedToNext();
            }

            Global.getAppState().adType = (Global.getAppState().adType == 2 && Global.adConfig.getIsStartappInter() && Global.adConfig.getActiveStartapp()) ? 3 : Global.getAppState().adType;
            Global.getAppState().adType = (Global.getAppState().adType == 2 && Global.adConfig.getIsAdmobInter() && Global.adConfig.getActiveAdmob()) ? 1 : Global.getAppState().adType;

        } else {
            // adType 3 or disabled flags reach here, so navigation is never blocked by an ad that
            // cannot be shown.
            proceedToNext();
        }
    }

    /**
     * Runs the navigation stored by launchWithAd and clears it so later ad callbacks do not repeat
     * it. A positive request code starts for a result; code 0 either starts and preloads the next
     * interstitial, or starts and finishes.
     */
    public void proceedToNext() {
        if (pendingIntent != null) {
            // The result branch clears the intent and code but leaves pendingFinish as set.
            if (pendingRequestCode > 0) {
                startActivityForResult(pendingIntent, pendingRequestCode);
                pendingIntent = null;
                pendingRequestCode = 0;
            } else {
                // Keeping this screen open means another ad may be wanted later, so the next
                // interstitial is loaded right away.
                if (!pendingFinish) {
                    startActivity(pendingIntent);
                    pendingIntent = null;
                    pendingRequestCode = 0;
                    pendingFinish = false;
                    // Reloads using the current adType, which showInterstitialAd has already
                    // rotated.
                    loadNextInterstitial();
                } else {
                    startActivity(pendingIntent);
                    pendingIntent = null;
                    pendingRequestCode = 0;
                    pendingFinish = false;
                    finish();
                }
            }
        } else {
            // With nothing pending, only a stored finish request has an effect; repeated calls
            // from ad callbacks are otherwise harmless.
            if (pendingFinish) {
                finish();
            }
        }
    }

    /**
     * Stores the navigation first so every later path can reach it, then shows a one-second wait
     * and an interstitial only when online, at least one network's interstitial is enabled, and
     * adReady is true.
     */
    public void launchWithAd(Intent intent, int reqCode, boolean finishOnSuccess) {

        try{
            // Assigning before the checks means an exception below still leaves the intent pending
            // for the next proceedToNext call.
            pendingIntent = intent;
            pendingRequestCode = reqCode;
            pendingFinish = finishOnSuccess;

            // Any single network with both its active and interstitial flags on is enough; whether
            // that network is the one adType selects is decided later in showInterstitialAd.
            if (connectivityChecker.isConnected() && ((Global.adConfig.getActiveFb() && Global.adConfig.getIsFbInter()) || (Global.adConfig.getActiveStartapp() && Global.adConfig.getIsStartappInter()) || (Global.adConfig.getActiveAdmob() && Global.adConfig.getIsAdmobInter()) ) && adReady) {
                // Navigation now waits for the task's onPostExecute and, if an ad shows, for its
                // dismissal.
                new AdDelayTask().execute();
            } else {
                // Without an ad the pending intent runs immediately.
                proceedToNext();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Like loadAdmobBanner but with the smart banner size, and with failures routed by error code:
     * code 3 retries through showBanner without counting, any other code counts a failure and
     * retries through showBannerFallback.
     */
    public void loadAdmobBannerOrFallback(LinearLayout adLayout) {
        adLayout.removeAllViews();

        // Create the adView
        admobBannerView = new com.google.android.gms.ads.AdView(this);
        // The smart size adapts the banner width to the screen instead of fixed 320 by 50.
        admobBannerView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        admobBannerView.setAdUnitId(admobBannerId);
        adLayout.addView(admobBannerView);
        AdRequest adRequest;

        if (Global.isNonPersonalized) {
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, Global.createAdRequestExtras()).addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        } else {
            adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        }

        // Start loading the ad in the background.
        admobBannerView.loadAd(adRequest);

        admobBannerView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.

                //if error is code 3 (no fill) then show next ad banner else retry with the fallback
                if (errorCode == 3) {
                    // No count is added on this path, so repeated code 3 failures do not advance
                    // toward the cap.
                    showBanner(adLayout);
                } else {
                    // Counted before retrying so the cap check in showBannerFallback sees this
                    // failure.
                    adFailCount++;
                    showBannerFallback(adLayout);
                }

            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }
        });
    }

    /**
     * Preloads an interstitial only for the network adType currently points at, setting adReady to
     * whether a non-empty placement id was found. For adType 3 or disabled flags nothing loads and
     * adReady keeps its previous value.
     */
    public void loadNextInterstitial(){

        if (Global.adConfig.getIsAdmobInter() && Global.getAppState().adType == 1 && Global.adConfig.getActiveAdmob()) { // Admob first in order

            Placement pl = null;
            // The key is the admob_inter string followed by tag, so each screen can have its own
            // placement.
            pl = Global.configManager.findPlacement(getResources().getString(R.string.admob_inter) + tag);

            if (pl != null) {
                if (!pl.getPlacementId().equalsIgnoreCase("")) {
                    admobInterstitialId = pl.getPlacementId();
                    admobInterstitialId = admobInterstitialId.trim();
                    loadAdmobInterstitial();
                    // adReady becomes true when loading starts, before the ad is actually loaded;
                    // showInterstitialAd still checks isLoaded.
                    adReady = true;
                } else {
                    // An empty placement id disables the ad wait in launchWithAd until a later
                    // call finds a valid id.
                    adReady = false;
                }
            } else {
                adReady = false;
            }

        } else if (Global.adConfig.getIsFbInter() && Global.getAppState().adType == 2 && Global.adConfig.getActiveFb()) { // Facebook second in order

            Placement pl = null;
            pl = Global.configManager.findPlacement(getResources().getString(R.string.fb_inter) + tag);

            if (pl != null) {
                if (!pl.getPlacementId().equalsIgnoreCase("")) {
                    fbInterstitialId = pl.getPlacementId();
                    fbInterstitialId = fbInterstitialId.trim();
                    loadFacebookInterstitial();
                    adReady = true;
                } else {
                    adReady = false;
                }
            } else {
                adReady = false;
            }
        }
    }

    /**
     * Creates a fresh AdMob interstitial for admobInterstitialId, replacing any earlier one, and
     * starts loading it; failure and close both lead to proceedToNext.
     */
    public void loadAdmobInterstitial() {

        // Create the interstitial.
        admobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        // admobInterstitialId must be set first; loadNextInterstitial does this before calling
        // here.
        admobInterstitial.setAdUnitId(admobInterstitialId);

        // Create ad request.
        AdRequest adRequest;

        if (Global.isNonPersonalized) {
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, Global.createAdRequestExtras()).addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        } else {
            adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        }

        // Begin loading your interstitial.
        admobInterstitial.loadAd(adRequest);

        // Set the AdListener.
        admobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdOpened() {
            }

            // A load failure at preload time normally finds nothing pending, so proceedToNext does
            // nothing unless a finish was requested.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                proceedToNext();
            }

            // Closing a shown ad is the point where the stored navigation finally runs.
            @Override
            public void onAdClosed() {
                proceedToNext();
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * Creates a Facebook interstitial for fbInterstitialId, attaches the listener, then starts
     * loading; dismissal and errors lead to proceedToNext.
     */
    public void loadFacebookInterstitial() {

        // Create the interstitial object
        fbInterstitial = new InterstitialAd(this, fbInterstitialId);

        // Load ad into the ad object
        fbInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Code to be executed when an ad is displayed.
            }

            // Runs the stored navigation after the user closes the ad.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                proceedToNext();
            }

            // Errors at any stage end in proceedToNext, so a failed ad never leaves navigation
            // stuck.
            @Override
            public void onError(Ad ad, AdError adError) {
                // Code to be executed when an error occurs.
                proceedToNext();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Code to be executed when ad is loaded.
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Code to be executed when ad is clicked.
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Code to be executed when ad impression is logged.
            }
        });

        // The listener is attached before loading so no callback from this load is missed.
        fbInterstitial.loadAd();
    }

    /**
     * Releases the ad views and the Facebook interstitial, then stops the font thread, before the
     * superclass teardown.
     */
    @Override
    public void onDestroy() {

        if (admobBannerView != null) {
            admobBannerView.destroy();
        }

        if (fbBannerView != null) {
            fbBannerView.destroy();
            fbBannerView = null;
        }


        if (fbInterstitial != null) {
            fbInterstitial.destroy();
            fbInterstitial = null;
        }

        if (fontHandler != null) {
            // quitSafely lets messages already due run before the thread's looper stops.
            fontHandler.getLooper().quitSafely();
        }

        super.onDestroy();
    }

    /**
     * Pauses the AdMob banner while the screen is not in front; onResume resumes it.
     */
    @Override
    public void onPause() {
        if (admobBannerView != null) {
            admobBannerView.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        if (admobBannerView != null) {
            admobBannerView.resume();
        }

        super.onResume();
    }


    /**
     * Handles two results, both only with RESULT_OK: code 1 from the text screen adds a text
     * sticker, code 5 from the leave-confirmation screen either saves or finishes.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

            if (resultCode == RESULT_OK) {
                if (requestCode == 1) {
                    try {
                        // Reads the text, font index and color, then picks the family name by
                        // index; any exception, such as an index beyond familyNames, is caught and
                        // no sticker is added.
                        textValue = data.getStringExtra("text");
                        AppConstants.fontIndex = data.getExtras().getInt("textTypeface");
                        // The font index is also stored globally in AppConstants, so other screens
                        // can see the last chosen font.
                        fontName = familyNames[AppConstants.fontIndex];
                        AppConstants.textColor = data.getExtras().getInt("textColor");
                        // Starts the asynchronous font fetch; the sticker is added later from the
                        // font callback.
                        loadDownloadableFont();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
               // Code 5 is the confirmation screen started from onBackPressed.
               if (requestCode == 5) {
                    String result = data.getStringExtra("code");
                    // The reply is compared as a string: "11" saves the current layout, "12"
                    // closes the editor without saving, and any other value does nothing.
                    if (result.equals("11")) {
                       //save the image
                        try {
                            if (controlsShown) {
                                hideEditors();
                            }
                            // Saving from here follows the same steps as the Save button, so Back
                            // after a successful save finishes directly.
                            Bitmap bitmap = ImageEditor.captureView(galleryImageLayout);
                            saveBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (result.equals("12")) {
                        finish();
                    }
                }
            }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * First Back after edits hides the editors, the next one asks for confirmation through a
     * result screen, and once saved Back finishes immediately.
     */
    @Override
    public void onBackPressed() {
        if(saved){
            finish();
        } else{
            // controlsShown starts true, so the first Back on a fresh screen only hides controls.
            if (controlsShown) {
                hideEditors();
            } else {
                // The answer comes back in onActivityResult under request code 5.
                Intent intent = new Intent(FramesActivity.this, ConfirmLeaveBeforeSave.class);
                startActivityForResult(intent, 5);
            }
        }
    }

    /**
     * Sets up in an order later steps depend on: connectivity checker and context before any ad
     * call, frame names before the frame adapter, the decoded picture before the previews, and the
     * picture path before the effect thumbnails.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Every ad method reads connectivityChecker, so it is created before any of them can run.
        connectivityChecker = new ConnectivityChecker(this);

        setContentView(R.layout.activity_frames);

        // Set before any ad code can construct an AdDelayTask, whose dialog needs it.
        activityContext = this;

        // The frames directory comes from a static on the frame chooser when set; otherwise a path
        // is built under external storage from the dir_paths string and the package name.
        framesDir = ChooseFramesActivity.framesPath;
        if (framesDir == null) {
            framesDir = Environment.getExternalStorageDirectory().toString() + getResources().getString(R.string.dir_paths) + AppConstants.packageName;
        }

        imageEditor = new ImageEditor();
        // listFrames supplies the names used by both galleries and by every frame decode below.
        frameFileNames = imageEditor.listFrames(framesDir);

        adLayout = (LinearLayout) findViewById(R.id.llAds);

        // Ads are set up only when online and the ad configuration exists; the first banner goes
        // through the fallback path, and an interstitial is preloaded for later saves.
        if (connectivityChecker.isConnected()) {

            if (Global.adConfig != null) {

                showBannerFallback(adLayout);

                loadNextInterstitial(); // Pre-load next interstitial
            }
        }

        // set up maximum width and height for the canvas/camera view
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenH = dm.heightPixels;
        screenWidth = dm.widthPixels;
// This is to make the height proportional to the width
        photoHeight = (int)(screenWidth / 1.66);
        // The photo area is screen width by width divided by 1.66; for a 1080-pixel-wide screen
        // that is 1080 by 650.
        RelativeLayout photoLayout = (RelativeLayout)findViewById(R.id.galleryImageLayout);
        ViewGroup.LayoutParams params = photoLayout.getLayoutParams();
        params.height = photoHeight;
        params.width = screenWidth;
        photoLayout.requestLayout();

        // Sticker view setup: delete, zoom and flip icons are attached with their event handlers,
        // and the view starts unlocked with a transparent background.
        stickerView = findViewById(R.id.sticker_view);

        // sticker view settings: icons and their events
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(
                ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp), 0);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(
                ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp), 3);
        zoomIcon.setIconEvent(new ZoomIconEvent());

        BitmapStickerIcon flipIcon = new BitmapStickerIcon(
                ContextCompat.getDrawable(this, R.drawable.sticker_ic_flip_white_18dp), 1);
        flipIcon.setIconEvent(new com.xiaopo.flying.sticker.FlipHorizontallyEvent());

        // noinspection unchecked
        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon));
        // Background Color Change
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        stickerView.setLocked(false);
        // Constrained mode keeps stickers inside the sticker view while they are moved.
        stickerView.setConstrained(true);

        // Any touch unlocks the sticker view again after hideEditors locked it; returning false
        // lets the sticker view still handle the touch itself.
        stickerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                stickerView.setLocked(false);
                return false;
            }
        });

        Resources res = getResources();

        // Loaded here, so a text result can only arrive after it is set.
        familyNames = res.getStringArray(R.array.family_names);
        // this layout is captured when saving
        galleryImageLayout = (ViewGroup)findViewById(R.id.galleryImageLayout);


        // Looked up but not used by any code that follows in this method.
        final LinearLayout layout_MainMenu = (LinearLayout) findViewById(R.id.bottombar_Main);

        //Setting controls
        camera_preview1 = (FrameLayout) findViewById(R.id.camera_preview1);
        imgView = (ImageView) findViewById(R.id.imgFrames);
        btnBackColor = (ImageView) findViewById(R.id.btn_BackColor);
        btnframe = (ImageView) findViewById(R.id.frame);
        btnEffect = (ImageView) findViewById(R.id.effect);
        btn360 = (ImageView) findViewById(R.id.flipImg);
        textImage = (ImageView) findViewById(R.id.text);
        btnSave = (ImageView) findViewById(R.id.save);


        // Recolors text: requires the current sticker to be a text sticker, otherwise shows a
        // "Select Text" toast.
        btnBackColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counts as an edit, so Back no longer finishes directly.
                saved = false;
                if (frameGallery != null) {
                    frameGallery.setVisibility(View.GONE);
                }
                if (effectGallery != null) {
                    effectGallery.setVisibility(View.GONE);
                }
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    // Stored in the static field and then reread in the picker callback, which
                    // uses whichever sticker is current when the color is chosen.
                    selectedTextSticker = (TextSticker) stickerView.getCurrentSticker();
                    showColorPicker();
                } else{
                    Toast.makeText(FramesActivity.this, "Select Text", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Get parameters from the caller
        Intent intent = getIntent();
        // Defaults to 1 when "index" is missing; getExtras itself must be present or this line
        // throws.
        index = intent.getExtras().getInt("index", 1);
        String pic = intent.getExtras().getString("pic");
        Uri uri;
        String[] projection;
        Cursor cursor;
        int column_index_data;
        // Mode 2 resolves the content URI by querying the media store and reading the file path
        // from its DATA column.
        if (index == 2) {
            uri = Uri.parse(pic);
            projection = new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.ORIENTATION,
                    MediaStore.Images.Media.DATA
            };
            // Only the first row is read; getColumnIndexOrThrow throws if the provider lacks the
            // DATA column.
            cursor = getContentResolver().query(uri, projection, null, null, null);
            cursor.moveToFirst();
            column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            String picturePath = cursor.getString(column_index_data);
            cursor.close();
            picPath = picturePath;
        } else {
            // Any other mode treats the extra as a file path directly.
            picPath = pic;
        }
        // A null path leaves originalBitmap null and falls into the failure toast below.
        if (picPath != null) {
            originalBitmap = loadScaledBitmap(picPath);
        }
        // A decode failure shows the retry toast and closes the screen; finish only schedules the
        // close, so the remaining setup below still runs.
        if (originalBitmap == null) {
            Toast.makeText(this, getResources().getString(R.string.msg_try_again), Toast.LENGTH_LONG).show();
            finish();
        }
        // Both fields point to the same bitmap until an effect is applied.
        editedBitmap = originalBitmap; //set editedBitmap to original bitmap

        // this is to show the original bitmap
        previewView = new ImagePreview(this, originalBitmap);
        // The preview view draws the bitmap it was given; later changes go through
        // ImagePreview.setBitmap and a remove-and-add of this view.
        camera_preview1.addView(previewView);

        // A background chosen elsewhere is shown behind the photo until a frame is picked, which
        // replaces it.
        if (AppConstants.backgroundPath != null) {
            BitmapDrawable itemDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(AppConstants.backgroundPath));
            imgView.setBackground(itemDrawable);
        }

        //Get frames in a gallery
        frameGallery = (Gallery) findViewById(R.id.myGallery);
        // The thumbnail adapter reads frameFileNames, so this line depends on the listing done
        // above.
        frameGallery.setAdapter(new ThumbnailAdapter(this));

        // Choosing a frame decodes the frame file at full size, sets it as the image view
        // background and remembers its position for later tinting.
        frameGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                saved = false;
                selectedFrameIndex = position;
                BitmapDrawable itemDrawable = null;
                itemDrawable = new BitmapDrawable(
                        getResources(),
                        BitmapFactory.decodeFile(framesDir + "/" + frameFileNames[selectedFrameIndex])
                );
                imgView.setBackground(itemDrawable);
                // A new frame means any earlier save no longer matches the screen.
                savedFile = null;
            }
        });
        //Setting component onclick events
        btnframe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle the frame gallery
                if (frameFileNames != null) {
                    if (effectGallery != null) {
                        effectGallery.setVisibility(View.GONE);
                    }
                    // The frame gallery only toggles when frames were listed; the effect gallery
                    // is hidden so only one gallery is open at a time.
                    frameGallery.setVisibility(frameGallery.getVisibility() == android.view.View.VISIBLE ? View.GONE : View.VISIBLE);
                    // Marks controls as shown so the next Back or Save hides them first.
                    controlsShown = true;
                }
            }
        });
        // Flips the photo through the image editor and refreshes the preview with the flipped
        // original; any effect picked earlier is no longer shown until an effect is picked again.
        btn360.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                          try {
                                              saved = false;
                                              if (frameGallery != null) {
                                                  frameGallery.setVisibility(View.GONE);
                                              }
                                              if (effectGallery != null) {
                                                  effectGallery.setVisibility(View.GONE);
                                              }

                                              // The flip replaces originalBitmap, so later effects
                                              // are applied to the flipped image.
                                              originalBitmap = imageEditor.flipBitmap(originalBitmap);
                                              ImagePreview.setBitmap(originalBitmap);
                                              // Removing and re-adding the view makes the frame
                                              // layout redraw it with the new bitmap.
                                              camera_preview1.removeView(previewView);
                                              camera_preview1.addView(previewView);

                                          } catch (Exception e) {
                                              e.printStackTrace();
                                          }

                                      }
                                  }
        );

        effectGallery = (Gallery) findViewById(R.id.myGallery1);
        if (picPath != null) {
            // A separate heavily sampled decode feeds the 59 effect thumbnails, independent of the
            // full-size photo.
            Bitmap bmp = decodeRotatedBitmap(picPath);

            // The adapter is attached only when the full-size decode succeeded, since clicks tint
            // originalBitmap.
            if (originalBitmap != null) {
                effectGallery.setAdapter(new ColorVariantAdapter(this, bmp));
                effectGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                         @Override
                                                         public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                                             // The gallery position is the applyFrameColor index;
                                                             // the effect is always applied to the unedited
                                                             // original, so picking a new effect replaces the old
                                                             // one.
                                                             editedBitmap = applyFrameColor(originalBitmap, position);
                                                             // The preview is switched to the tinted copy and
                                                             // redrawn by re-adding its view.
                                                             ImagePreview.setBitmap(editedBitmap);
                                                             camera_preview1.removeView(previewView);
                                                             camera_preview1.addView(previewView);
                                                             saved = false;
                                                             savedFile = null;
                                                             // The frame is tinted once one was picked in the frame
                                                             // gallery; -1 means none was.
                                                             if (selectedFrameIndex >= 0) {
                                                                 // The frame is decoded again from its file for each
                                                                 // click, so tints never stack on an already tinted
                                                                 // frame.
                                                                 BitmapDrawable itemDrawable = new BitmapDrawable(
                                                                         getResources(),
                                                                         BitmapFactory.decodeFile(framesDir + "/" + frameFileNames[selectedFrameIndex]));
                                                                 Bitmap bm = itemDrawable.getBitmap();
                                                                 if (bm != null) {
                                                                     // Same index as the photo, so photo and frame get
                                                                     // the same tint; index 0 restores the plain frame.
                                                                     bm = applyFrameColor(bm, position);
                                                                     itemDrawable = new BitmapDrawable(getResources(), bm);
                                                                     imgView.setBackground(itemDrawable);
                                                                 }
                                                             }
                                                         }
                                                     }
                );
            }
        }
        // Toggles the effect gallery and hides the frame gallery; controlsShown is set so Back and
        // Save hide it again.
        btnEffect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle the effect gallery
                if (frameGallery != null) {
                    frameGallery.setVisibility(View.GONE);
                }
                // effectGallery is used without a null check; it is assigned above from the
                // layout.
                effectGallery.setVisibility(effectGallery.getVisibility() == android.view.View.VISIBLE ? View.GONE : View.VISIBLE);
                controlsShown = true;
            }
        });
        // Opening the text screen counts as an edit and closes both galleries; its result arrives
        // under request code 1.
        textImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saved = false;
                if (frameGallery != null) {
                    frameGallery.setVisibility(View.GONE);
                }
                if (effectGallery != null) {
                    effectGallery.setVisibility(View.GONE);
                }
                Intent intent = new Intent(getApplicationContext(), TextActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        // Saving hides galleries and locks stickers first, then captures galleryImageLayout into a
        // bitmap and writes it through saveBitmap.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // before saving the photo, hide all controls
                if (controlsShown) {
                    hideEditors();
                }

                // The capture covers only galleryImageLayout, so content outside that layout never
                // reaches the saved image.
                Bitmap bitmap = ImageEditor.captureView(galleryImageLayout);

                saveBitmap(bitmap);


            }
        });

    }

    /**
     * Opens a color picker titled by title_color; picking a color stores it globally and applies
     * it to the text sticker that is current at that moment.
     */
    public void showColorPicker(){
        ColorPickerDialog dialog = new ColorPickerDialog(this);
        dialog.setTitle(R.string.title_color);
        dialog.setOnColorSelectedListener(new OnColorSelectedListener() {
            @Override
            public void onColorSelected(View v, int color) {
                // The color is stored globally before the sticker check, so it is kept for the
                // next text sticker even if none is selected now.
                AppConstants.textColor = color;
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    selectedTextSticker = (TextSticker) stickerView.getCurrentSticker();
                    selectedTextSticker.setTextColor(AppConstants.textColor);
                    // Clearing the global shader makes later stickers from loadDownloadableFont
                    // use the plain color as well.
                    AppConstants.textShader = null;
                    selectedTextSticker.setTextShader(AppConstants.textShader);
                    // Replacing the sticker with itself and invalidating makes the sticker view
                    // redraw it with the new color.
                    stickerView.replace(selectedTextSticker);
                    stickerView.invalidate();
                }
            }
        });
        dialog.show();
    }

}
