/*
 * Shows downloaded photo frames in a grid, fetches new frames from a server, and passes the chosen
 * frame and a camera or gallery photo to FramesActivity. onCreate sets up the storage paths and
 * the grid, then starts FrameLoadTask, which lists the frames folder, sorts the files newest first
 * and feeds each path to FrameAdapter. The floating button posts to Global.baseApiUrl through
 * Volley and fills frames from the JSON reply; FrameDownloadTask then downloads missing or
 * near-empty files and reloads the grid if any were added. Tapping a frame stores its path in
 * AppConstants.backgroundPath and opens a chooser, and the camera (request 1) or gallery (request
 * 2) result starts FramesActivity with the picture path. Banner ads are loaded by showNextAd and
 * rotateAds, which pick a network from Global.getAppState().adType and share failedAdCount, capped
 * by Global.adConfig.getFailedRequest().
 */
package com.dorrinor.photoframes.birthdaycakephotoframes;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ads.cache.Placement;
import ads.cache.ConnectivityChecker;
import ads.cache.AltStringPair;
import ads.JsonResponse;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseFramesActivity extends Activity {
    /**
     * Static list read by the grid click listener using the clicked position, so its order has to
     * match the order of the adapter's items.
     */
    public static ArrayList<String> frameList = new ArrayList<>();
    /**
     * Set in onCreate to external storage plus dir_paths plus the package name; FrameDownloadTask
     * writes into this folder, and FrameLoadTask lists the same path, which it rebuilds with the
     * same expression.
     */
    public static String framesPath;
    public static File appFolder;
    TextView noFrameText, titleText, subtitleText;
    FloatingActionButton getNewFramesButton;
    Context context;
    /**
     * Reset to 0 at the start of each download run, raised before each download attempt and
     * lowered again by downloadFrame on failure, so at the end of the run it holds the number of
     * frames that were written successfully.
     */
    public static int newFramesCount = 0;
    /**
     * Replaced on every loadFrames call; the previous task object is simply dropped.
     */
    FrameLoadTask loadTask;
    FrameAdapter gridAdapter;
    RequestQueue requestQueue; // queue for the json request
    ProgressDialog progressDialog; // json show progress
    /**
     * Set in openCamera and read in onActivityResult for request 1, where it is passed to
     * FramesActivity as the "pic" extra.
     */
    private static String cameraImagePath = null;
    private Uri cameraImageUri;
    private Uri galleryImageUri;
    String admobBannerId, fbBannerId;
    private com.google.android.gms.ads.AdView admobBanner = null; // Admob banner view
    private AdView fbBanner = null; // Fb banner view
    ConnectivityChecker connectionDetector = null;
    private File cameraImageFile = null;
    /**
     * Null until the first server reply; each reply replaces it with a new list, which
     * FrameDownloadTask then reads on its background thread.
     */
    public ArrayList<AltStringPair> frames = null;
    /**
     * Appended to the banner resource strings to build the placement key passed to
     * Global.configManager.findPlacement.
     */
    String screenTag = "MainActivity";
    /**
     * Stores the chosen frame's path as the shared background before the photo chooser opens, so
     * the next screen can read it.
     */
    AdapterView.OnItemClickListener onFrameClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            AppConstants.backgroundPath = ChooseFramesActivity.frameList.get(position);
            showPhotoChooser();
        }
    };

    /**
     * Failure counter shared by both AdMob loaders, the fb loader and both rotation methods; once
     * it reaches the configured limit, the rotation methods set it back to 0 and load nothing.
     */
    int failedAdCount = 0;

    /**
     * Builds the URL from Global.baseUrl, Global.folderName and the frame's label, which is
     * decrypted with Global.cipher and trimmed, then copies the response body into file.
     */
    private void downloadFrame(File file, int index, String fileName, int attempt) {
        try {
            // The empty file is created before the network call. A failed download deletes it and
            // is not counted as new, so the next run downloads it again.
            file.createNewFile();

            String encoded = frames.get(index).getLabel();
            String decoded = new String(Global.cipher.decrypt(encoded));

            // Trimming keeps leading or trailing whitespace left by decryption out of the URL
            // path.
            String url = Global.baseUrl + Global.folderName + decoded.trim();
            URL frameUrl = new URL(url);
            // A host or connection failure throws here, before the output file is opened for
            // writing, and goes to the catch below.
            frameUrl.openConnection().connect();

            // The stream is read with an 8 KB buffer and copied in 1 KB chunks until read returns
            // -1 at end of stream.
            InputStream bufferedInputStream = new BufferedInputStream(frameUrl.openStream(), 8192);
            OutputStream fileOutputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = bufferedInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
            fileOutputStream.flush();
            fileOutputStream.close();

            bufferedInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one thrown partway through writing, removes the partial
            // file and undoes the count that the caller raised before this call.
            file.delete();
            newFramesCount--;
        }
    }

    /**
     * Compares canonical paths, with a trailing separator added to the folder, so a sibling such
     * as /sd/frames2 does not match /sd/frames. For example, a name of "../x.png" resolves to
     * /sd/x.png, which does not start with "/sd/frames/", so the result is false. If the paths
     * can't be resolved, the result is false and the caller skips that frame.
     */
    private static boolean isInsideFolder(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Rebuilds the grid from the frames folder on disk. It runs after downloads that added frames
     * and after request 5 returns OK.
     */
    private void loadFrames() {
        loadTask = new FrameLoadTask(gridAdapter);
        loadTask.execute();

    }

    /**
     * Makes sure the frames folder exists, then shows a non-cancelable dialog and starts the
     * fetch. The dialog is closed later by the reply handlers or by
     * FrameDownloadTask.onPostExecute. When offline, only a toast is shown.
     */
    private void onGetNewFramesClicked() {
        try {
            File outdir = new File(framesPath);
            if (!outdir.isDirectory()) {
                outdir.mkdirs();
            }
            if (connectionDetector.isConnected()) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Please wait...");
                progressDialog.setIndeterminate(true);
                // The dialog stays indeterminate until the first progress update from
                // FrameDownloadTask switches it to a 0 to 100 bar.
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();
                fetchFrameList();
            } else {
                Toast.makeText(this, getResources().getString(R.string.msg__no_internet), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses a fixed temp.jpg under Global.hiddenPicturePath. An existing file is deleted first, and
     * otherwise the parent folders are created. The camera app gets write access through a
     * FileProvider URI whose authority is the package name plus ".provider". Request code 1 is
     * handled in onActivityResult.
     */
    private void openCamera() {

        cameraImagePath = Global.hiddenPicturePath + "/temp.jpg";
        cameraImageFile = new File(new File(Global.hiddenPicturePath), "temp.jpg");
        if (cameraImageFile.exists()) {
            cameraImageFile.delete();
        } else {
            cameraImageFile.getParentFile().mkdirs();
        }
        if (cameraImageFile != null) {
            cameraImageUri = FileProvider.getUriForFile(this, getApplicationContext()
                    .getPackageName() + ".provider", cameraImageFile);

            Intent cIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (cameraImageUri != null) {
                cIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                cIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                cIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivityForResult(cIntent, 1);
        }
    }

    /**
     * Request code 2 is handled by onRequestPermissionsResult, which opens the camera once access
     * is granted.
     */
    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.CAMERA
        }, 2);
    }

    /**
     * Builds a two-button dialog from choose_photo: the camera button checks the camera permission
     * first, and the gallery button starts an image pick with request code 2. Each button closes
     * the dialog before starting the next step.
     */
    private void showPhotoChooser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Inflated with no parent because the AlertDialog supplies the container through setView;
        // the lint warning about this is suppressed.
        @SuppressLint("InflateParams") View layout = LayoutInflater.from(this)
                .inflate(R.layout.choose_photo, null);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        layout.findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                if (hasCameraPermission()) {
                    openCamera();
                } else {
                    requestCameraPermission();
                }
            }
        });
        layout.findViewById(R.id.btn_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    startActivityForResult(intent, 2);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    /**
     * Loads a fixed 320x50 AdMob banner into an emptied container. It is called from rotateAds,
     * and each failure raises failedAdCount and calls rotateAds again, which either loads the next
     * network or stops at the limit.
     */
    public void loadAdMobBanner(LinearLayout linearLayout) {
        linearLayout.removeAllViews();
        admobBanner = new com.google.android.gms.ads.AdView(this);
        com.google.android.gms.ads.AdSize adSize = new com.google.android.gms.ads.AdSize(320, 50);
        admobBanner.setAdSize(adSize);
        admobBanner.setAdUnitId(admobBannerId);
        linearLayout.addView(admobBanner);

        com.google.android.gms.ads.AdRequest.Builder builder;

        // When Global.isNonPersonalized is set, the extras from Global.createAdRequestExtras are
        // attached for the AdMob adapter; otherwise a plain request is built.
        if (Global.isNonPersonalized) {
            builder = new com.google.android.gms.ads.AdRequest.Builder();
            Bundle extras = Global.createAdRequestExtras();
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        } else {
            builder = new com.google.android.gms.ads.AdRequest.Builder();
        }

        // The test device id from resources is added to every request this method builds.
        builder.addTestDevice(getResources().getString(R.string.a_TestDeviceID));
        com.google.android.gms.ads.AdRequest adRequest = builder.build();
        admobBanner.loadAd(adRequest);

        admobBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                failedAdCount++;
                rotateAds(linearLayout);
            }

            @Override
            public void onAdClicked() {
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

    public boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Posts pub_name and package_name as form fields. A reply with "success" 1 fills frames from
     * the "frames" array and starts FrameDownloadTask; a reply with 0 shows the server's "msg"
     * text. Each entry maps frame_id to subtitle, frame_name to text (later used as the file name)
     * and frame_path to label (the encrypted path that downloadFrame decrypts).
     */
    public void fetchFrameList() {
        try {
            StringRequest jsonReq = new StringRequest(Request.Method.POST, Global.baseApiUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JsonResponse jsonResponse = new JsonResponse();
                            jsonResponse.setBody(response);
                            try {
                                // The list is replaced before parsing, so any reply that adds no
                                // frames leaves it empty and the check further down closes the
                                // dialog. For example, a reply with success 0 shows its message,
                                // frames stays empty, and the dialog closes.
                                frames = new ArrayList<>();
                                JSONObject resultObject = new JSONObject(jsonResponse.getBody());
                                int errorcode = resultObject.getInt("success");
                                if (errorcode == 1) {
                                    JSONArray jsonFrameList = resultObject.getJSONArray("frames");
                                    // An empty or missing frames array starts no download task,
                                    // so the progress dialog is dismissed below.
                                    if (jsonFrameList != null && jsonFrameList.length() != 0) {
                                        for (int index = 0; index < jsonFrameList.length(); index++) {
                                            JSONObject singleFrame = jsonFrameList.getJSONObject(index);
                                            AltStringPair frame = new AltStringPair();
                                            frame.setSubtitle(singleFrame.getString("frame_id"));
                                            frame.setText(singleFrame.getString("frame_name"));
                                            frame.setLabel(singleFrame.getString("frame_path"));
                                            frames.add(frame);

                                        }
                                        new FrameDownloadTask().execute();
                                    }

                                } else if (errorcode == 0) { //error
                                    String errorMsg = resultObject.getString("msg");
                                    Toast.makeText(ChooseFramesActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // If parsing fails partway through the array, frames may already
                                // hold some entries, so the dialog is closed here; no download
                                // task has been started in that case.
                                progressDialog.dismiss();
                            }
                            // With success 1 and at least one frame, the list is not empty, so the
                            // dialog stays open until FrameDownloadTask.onPostExecute closes it.
                            if (frames.isEmpty()) {
                                progressDialog.dismiss();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or server errors close the dialog and ask the user to try again.
                    progressDialog.dismiss();
                    Toast.makeText(ChooseFramesActivity.this, getResources().getString(R.string.msg_try_again), Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // These form fields are the only values sent to the server.
                    Map<String, String> params = new HashMap<>();
                    params.put("pub_name", getResources().getString(R.string.account_name));
                    params.put("package_name", AppConstants.packageName);
                    return params;
                }
            };

            // The Volley queue is created on the first connected fetch and reused after that.
            if (connectionDetector.isConnected()) {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(context);
                }
                requestQueue.add(jsonReq);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as loadAdMobBanner but with a smart-banner size; showNextAd calls this one.
     */
    public void loadAdMobLargeBanner(LinearLayout linearLayout) {
        linearLayout.removeAllViews();
        admobBanner = new com.google.android.gms.ads.AdView(this);
        admobBanner.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        admobBanner.setAdUnitId(admobBannerId);
        linearLayout.addView(admobBanner);
        com.google.android.gms.ads.AdRequest.Builder builder;

        if (Global.isNonPersonalized) {
            builder = new com.google.android.gms.ads.AdRequest.Builder();
            Bundle extras = Global.createAdRequestExtras();
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        } else {
            builder = new com.google.android.gms.ads.AdRequest.Builder();
        }

        builder.addTestDevice(getResources().getString(R.string.a_TestDeviceID));
        com.google.android.gms.ads.AdRequest adRequest = builder.build();
        admobBanner.loadAd(adRequest);

        admobBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Error code 3 takes the rotateAds path. Any other error is counted and goes straight
                // to showNextAd; both stop at the failedAdCount limit.
                if (errorCode == 3) {
                    rotateAds(linearLayout);
                } else {
                    failedAdCount++;
                    showNextAd(linearLayout);
                }
            }

            @Override
            public void onAdClicked() {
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
     * INVISIBLE hides both ad containers but keeps the space they take up in the layout.
     */
    public void hideAds() {
        LinearLayout lladsHide = findViewById(R.id.llshowHideAds);
        lladsHide.setVisibility(View.INVISIBLE);
        LinearLayout llmainBanner = findViewById(R.id.llAds);
        llmainBanner.setVisibility(View.INVISIBLE);
    }

    /**
     * Loads an fb banner into an emptied container; its height depends on Global.largeBanner.
     */
    public void loadFacebookBanner(LinearLayout linearLayout) {
        linearLayout.removeAllViews();
        // largeBanner chooses the 90 dp banner over the 50 dp one.
        fbBanner = Global.largeBanner ? new AdView(this, fbBannerId, AdSize.BANNER_HEIGHT_90) :
                new AdView(this, fbBannerId, AdSize.BANNER_HEIGHT_50);
        linearLayout.addView(fbBanner);
        fbBanner.loadAd();
        fbBanner.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // The count is raised here, and showNextAd stops once it reaches the limit.
                failedAdCount++;
                showNextAd(linearLayout);
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
    }

    /**
     * Makes both containers visible and, when online and Global.adConfig has been loaded, starts
     * the ad rotation in llAds.
     */
    public void showAds() {
        LinearLayout lladsHide = findViewById(R.id.llshowHideAds);
        lladsHide.setVisibility(View.VISIBLE);
        LinearLayout llmainBanner = findViewById(R.id.llAds);
        llmainBanner.setVisibility(View.VISIBLE);
        if (connectionDetector.isConnected()) {
            if (Global.adConfig != null) {
                showNextAd(llmainBanner);
            }
        }
    }

    /**
     * Loads a banner for the current adType and then moves adType on for the next call: from 1 to
     * 2 if the fb banner is active, otherwise to 3 if the Startapp banner is active; from 2 to 3
     * if Startapp is active, otherwise to 1 if AdMob is active. For example, with adType 1 and fb
     * active, this call loads AdMob and the next call loads fb. adType moves on even when no
     * placement is found. There is no branch for adType 3 here, so a call made then loads nothing.
     */
    public void rotateAds(LinearLayout linearLayout) {
        try {
            if (connectionDetector.isConnected()) {
                // When the limit is reached, the counter goes back to 0 and nothing is loaded.
                // This ends the chain of failure callbacks.
                if (failedAdCount >= Global.adConfig.getFailedRequest()) {
                    failedAdCount = 0;
                } else {
                    if (Global.getAppState().adType == 1) { //admob
                        if (Global.adConfig.getActiveAdmob() && Global.adConfig.getIsAdmobBanner()) {
                            Placement adConfig = Global.configManager.findPlacement(getResources().getString(R.string.admob_banner) + screenTag);
                            // A missing placement or an empty id skips the load, but adType still
                            // moves on below.
                            if (adConfig != null && !adConfig.getPlacementId().equalsIgnoreCase("")) {
                                admobBannerId = adConfig.getPlacementId();
                                admobBannerId = admobBannerId.trim();
                                loadAdMobBanner(linearLayout);
                            }
                            Global.getAppState().adType = Global.getAppState().adType == 1 && Global.adConfig.getActiveFb()
                                    && Global.adConfig.getIsFbBanner() ? 2 : Global.getAppState().adType;
                            Global.getAppState().adType = Global.getAppState().adType == 1 && Global.adConfig.getActiveStartapp()
                                    && Global.adConfig.getIsStartappBanner() ? 3 : Global.getAppState().adType;
                        }
                    } else if (Global.getAppState().adType == 2) { //fb
                        if (Global.adConfig.getActiveFb() && Global.adConfig.getIsFbBanner()) {
                            Placement adConfig = Global.configManager.findPlacement(getResources().getString(R.string.fb_banner) + screenTag);
                            if (adConfig != null && !adConfig.getPlacementId().equalsIgnoreCase("")) {
                                fbBannerId = adConfig.getPlacementId();
                                fbBannerId = fbBannerId.trim();
                                loadFacebookBanner(linearLayout);
                            }
                            Global.getAppState().adType = Global.getAppState().adType == 2 && Global.adConfig.getActiveStartapp()
                                    && Global.adConfig.getIsStartappBanner() ? 3 : Global.getAppState().adType;
                            Global.getAppState().adType = Global.getAppState().adType == 2 && Global.adConfig.getActiveAdmob()
                                    && Global.adConfig.getIsAdmobBanner() ? 1 : Global.getAppState().adType;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like rotateAds but loads the smart-size AdMob banner and returns early at the failure
     * limit. It is the entry point from showAds and the path that fb failures take.
     */
    public void showNextAd(LinearLayout linearLayout) {
        try {
            if (connectionDetector.isConnected()) {
                if (failedAdCount >= Global.adConfig.getFailedRequest()) {
                    failedAdCount = 0;
                    return;
                }
                if (Global.getAppState().adType == 1) { //admob
                    if (Global.adConfig.getActiveAdmob() && Global.adConfig.getIsAdmobBanner()) {
                        Placement adConfig = Global.configManager.findPlacement(getResources().getString(R.string.admob_banner) + screenTag);
                        if (adConfig != null && !adConfig.getPlacementId().equalsIgnoreCase("")) {
                            admobBannerId = adConfig.getPlacementId();
                            admobBannerId = admobBannerId.trim();
                            loadAdMobLargeBanner(linearLayout);
                        }
                        Global.getAppState().adType = Global.getAppState().adType == 1 && Global.adConfig.getActiveFb()
                                && Global.adConfig.getIsFbBanner() ? 2 : Global.getAppState().adType;
                        Global.getAppState().adType = Global.getAppState().adType == 1 && Global.adConfig.getActiveStartapp()
                                && Global.adConfig.getIsStartappBanner() ? 3 : Global.getAppState().adType;
                    }
                } else if (Global.getAppState().adType == 2) { //fb
                    if (Global.adConfig.getActiveFb() && Global.adConfig.getIsFbBanner()) {
                        Placement adConfig = Global.configManager.findPlacement(getResources().getString(R.string.fb_banner) + screenTag);
                        if (adConfig != null && !adConfig.getPlacementId().equalsIgnoreCase("")) {
                            fbBannerId = adConfig.getPlacementId();
                            fbBannerId = fbBannerId.trim();
                            loadFacebookBanner(linearLayout);
                        }
                        Global.getAppState().adType = Global.getAppState().adType == 2 && Global.adConfig.getActiveStartapp()
                                && Global.adConfig.getIsStartappBanner() ? 3 : Global.getAppState().adType;
                        Global.getAppState().adType = Global.getAppState().adType == 2 && Global.adConfig.getActiveAdmob()
                                && Global.adConfig.getIsAdmobBanner() ? 1 : Global.getAppState().adType;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request 1 (camera) sends cameraImagePath with index 0; any result other than OK, including a
     * cancel, shows a try-again toast. Request 2 (gallery) looks up the file path of the picked
     * image and sends it with index 1. Request 5 reloads the grid when the result is OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Intent gotoFrames = new Intent(getApplicationContext(), FramesActivity.class);
                gotoFrames.putExtra("pic", cameraImagePath);
                gotoFrames.putExtra("index", 0);
                gotoFrames.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(gotoFrames);
            } else {
                Toast.makeText(this, getResources().getString(R.string.msg_try_again), Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == 2 && resultCode == RESULT_OK) {
            try {
                // Looks up the file path of the picked image in the MediaStore DATA column. If the
                // cursor or column is missing, the error is printed and FramesActivity is not
                // started.
                galleryImageUri = intent.getData();
                String[] data = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(galleryImageUri, data, null, null, null);
                cursor.moveToFirst();
                String str = cursor.getString(cursor.getColumnIndex(data[0]));
                cursor.close();

                Intent gotoFrames = new Intent(getApplicationContext(), FramesActivity.class);
                gotoFrames.putExtra("pic", str);
                gotoFrames.putExtra("index", 1);
                startActivity(gotoFrames);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                loadFrames();
            }
        }
    }

    /**
     * Order matters: AppConstants.packageName and connectionDetector must be set and noFrameText
     * found before the load task starts, because its onPreExecute runs right away on this thread
     * and uses all three.
     */
    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_viewfiles);

        context = this;
        AppConstants.packageName = getApplicationContext().getPackageName();
        framesPath = Environment.getExternalStorageDirectory().toString() + getResources().getString(R.string.dir_paths) + AppConstants.packageName;

        connectionDetector = new ConnectivityChecker(this);

        noFrameText = findViewById(R.id.txtNoFrame);
        titleText = findViewById(R.id.txtTitle);
        subtitleText = findViewById(R.id.txtSubtitle);
        getNewFramesButton = findViewById(R.id.getNew_Frames);

        titleText.setText(getResources().getString(R.string.title_frame));
        titleText.setTextColor(getResources().getColor(R.color.white));
        subtitleText.setText(getResources().getString(R.string.title_frame_subtitle));
        subtitleText.setTextColor(getResources().getColor(R.color.white));

        //Create a folder
        appFolder = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name));
        if (!appFolder.exists()) {
            if (!appFolder.mkdir()) {
                appFolder.mkdirs();
            }
        }
        //Create a folder for Temp Image
        File picturef = new File(Environment.getExternalStorageDirectory() + getResources().getString(R.string.dir_paths) + getResources().getString(R.string.tmp_picture));
        if (!picturef.exists()) {
            picturef.mkdir();
        }

        // Ads are hidden only when online; the load task right after this then hides or shows them
        // based on how many frame files exist.
        if (connectionDetector.isConnected()) {
            hideAds();
        }

        getNewFramesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGetNewFramesClicked();
            }
        });
        GridView gridView = (GridView) findViewById(R.id.gridview);
        gridAdapter = new FrameAdapter(this);
        gridView.setAdapter(gridAdapter);

        loadTask = new FrameLoadTask(gridAdapter);
        loadTask.execute();

        gridView.setOnItemClickListener(onFrameClickListener);
    }

    /**
     * Downloads each listed frame into framesPath. A frame is downloaded when its file is missing
     * or smaller than 1 KB, and a name that resolves outside the folder is skipped. Progress is
     * published as index*100/size, so with 4 frames the values are 0, 25, 50 and 75, and 100 is
     * never reached.
     */
    private class FrameDownloadTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                if (frames != null) {
                    File outputDir = new File(framesPath);
                    if (!outputDir.isDirectory()) {
                        outputDir.mkdirs();
                    }
                    newFramesCount = 0;
                    int progress = frames.size();
                    for (int index = 0; index < frames.size(); index++) {
                        String curFileName = frames.get(index).getText();
                        File outputFile = new File(outputDir, curFileName);
                        // Skipped frames still publish progress, so the bar keeps moving.
                        if (!isInsideFolder(outputDir, outputFile)) {
                            publishProgress((index * 100) / progress);
                            continue;
                        }
                        if (!outputFile.exists()) {
                            newFramesCount++;
                            downloadFrame(outputFile, index, curFileName, 0);
                        } else {
                            // a file smaller than 1 KB is downloaded again
                            long file_size = Integer.parseInt(String.valueOf(outputFile.length() / 1024));
                            if (file_size == 0) {
                                newFramesCount++;
                                downloadFrame(outputFile, index, curFileName, 0);
                            }
                        }
                        publishProgress((index * 100) / progress);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Closes the dialog, then shows how many frames were added and reloads the grid, or
            // says that there are none.
            super.onPostExecute(aVoid);
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (newFramesCount > 0) {
                    String noti = newFramesCount + " New frames added";
                    Toast.makeText(ChooseFramesActivity.this, noti, Toast.LENGTH_SHORT).show();
                    loadFrames();
                } else {
                    Toast.makeText(ChooseFramesActivity.this, "No more frames now, Check after sometimes...", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // The first update takes the dialog out of indeterminate mode. Values above 40 and
            // below 80 show the checking message, and values above 80 show the collecting message;
            // a value of exactly 80 leaves the message as it was.
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            if (values[0] > 40 && values[0] < 80) {
                progressDialog.setMessage("Checking for new frames..");
            }
            if (values[0] > 80) {
                progressDialog.setMessage("Collecting frames...");
            }
            progressDialog.setProgress(values[0]);
        }
    }

    /**
     * onPreExecute lists the frames folder on the UI thread, clears the adapter and sets the empty
     * text and ads. doInBackground sorts the files newest first and publishes each path.
     * onProgressUpdate adds each path to the adapter on the UI thread, and onPostExecute refreshes
     * the grid once at the end.
     */
    public class FrameLoadTask extends AsyncTask<Void, String, Void> {
        File frameDir;
        File[] files;
        FrameAdapter adapter;

        public FrameLoadTask(FrameAdapter frameAdapter) {
            adapter = frameAdapter;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (files != null) {
                int lenght = files.length;
                lenght--;

                // Sorts by lastModified in descending order; for example, files modified at 200
                // and 100 compare as -1, so the one modified at 200 comes first.
                Arrays.sort(files, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        //Arrange order in latest added file first format
                        if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                            return -1;
                        } else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
                // lenght is files.length - 1, so the inclusive bound covers every index from 0 to
                // the last file.
                for (int index = 0; index <= lenght; index++) {
                    do {
                        publishProgress(new String[]{files[index].getAbsolutePath()});
                    } while (isCancelled());
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Rebuilt from the same parts as framesPath in onCreate, so it relies on
            // AppConstants.packageName being set there first.
            File sourceLocation = new File(Environment.getExternalStorageDirectory().toString() + getResources().getString(R.string.dir_paths) + AppConstants.packageName);
            frameDir = sourceLocation;
            FrameAdapter frameAdapter = adapter;
            if (frameAdapter != null) {
                frameAdapter.clearItems();
            }
            File file = frameDir;
            files = null;
            if (file != null) {
                files = file.listFiles();
            }

            // With no files, the empty text shows and the ads are hidden. With exactly one file,
            // the text hides and the ad containers are left as they were; only two or more files
            // call showAds.
            if (files == null || files.length == 0) {
                noFrameText.setVisibility(View.VISIBLE);
                hideAds();
            } else {
                noFrameText.setVisibility(View.GONE);
                if (files.length > 1) {
                    showAds();
                }
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            FrameAdapter frameAdapter = adapter;
            if (frameAdapter != null) {
                frameAdapter.notifyDataSetChanged();
            }
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            FrameAdapter frameAdapter = adapter;
            if (frameAdapter != null) {
                frameAdapter.addItem(values[0]);
            }
            super.onProgressUpdate(values);
        }
    }

    /**
     * Both banners are destroyed with the activity; the fb banner reference is also cleared.
     */
    @Override
    public void onDestroy() {
        if (admobBanner != null) {
            admobBanner.destroy();
        }
        if (fbBanner != null) {
            fbBanner.destroy();
            fbBanner = null;
        }
        super.onDestroy();
    }

    /**
     * Only the AdMob banner is paused and resumed with the activity; the fb banner has no pause or
     * resume calls here.
     */
    @Override
    public void onPause() {
        if (admobBanner != null) {
            admobBanner.pause();
        }
        super.onPause();
    }

    /**
     * Only request 2, from requestCameraPermission, is handled. Since only CAMERA is requested,
     * the first result decides the outcome, and a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 2) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    public void onResume() {
        if (admobBanner != null) {
            admobBanner.resume();
        }
        super.onResume();
    }
}
