/*
 * Lists the files in SliderActivity.albumDir on a background task, hands each absolute path to
 * ImageAdapter through progress updates, and refreshes the grid when the list is done. The task's
 * first step sets the layout: no files shows the empty text and hides the ad rows, and two or more
 * shows them and starts a banner. Returning from ShareActivity with RESULT_OK runs a fresh task.
 * The banner code reads and rotates the shared Global.getAppState().adType, counts load failures
 * in this activity's own adCount and stops at the configured limit.
 */
package com.dorrinor.photoframes.birthdaycakephotoframes;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import ads.cache.ConnectivityChecker;
import ads.cache.Placement;

/**
 * Grid of the saved photos found in SliderActivity.albumDir, newest name first. Tapping a photo
 * opens ShareActivity with request code 5.
 */
public class ViewFilesActivity extends Activity {

    ImageAdapter adapter;
    FileLoadTask loadTask;
    /**
     * Static and shared; the click listener reads it by grid position to find the file to open.
     */
    public static ArrayList<String> imagePaths = new ArrayList<String>();
    /**
     * Shown by the task when the album has no files and hidden when it has any.
     */
    TextView emptyText;
    ConnectivityChecker connectivity = null;
    /**
     * Appended to the banner resource strings to look up this screen's placements.
     */
    String tag = "ViewFilesActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewfiles);
        connectivity = new ConnectivityChecker(this);

        emptyText = (TextView) findViewById(R.id.txtNoPhoto);
        if (connectivity.isConnected()) {
            // The ad rows start invisible; the task started below shows them again only when it
            // finds two or more files.
            hideAds();
        }

        FloatingActionButton getNew_frames = (FloatingActionButton) findViewById(R.id.getNew_Frames);
        // The new-frames button is not offered on this screen.
        getNew_frames.hide();

        GridView imagegrid = (GridView) findViewById(R.id.gridview);
        adapter = new ImageAdapter(this);
        imagegrid.setAdapter(adapter);

        loadTask = new FileLoadTask(adapter);
        // execute runs onPreExecute at once on this thread, so the empty text and the ad rows are
        // settled before onCreate returns.
        loadTask.execute();

        imagegrid.setOnItemClickListener(itemClickListener);
    }

    /**
     * An AsyncTask instance can run only once, so each rescan builds a new FileLoadTask for the
     * same adapter.
     */
    private void loadFiles() {
        loadTask = new FileLoadTask(adapter);
        loadTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result from ShareActivity, request code 5, rescans the album so deleted or changed
        // files show up.
        if (resultCode == RESULT_OK && requestCode == 5) {
            loadFiles();
        }
    }

    public void hideAds() {
        LinearLayout llshowAds = (LinearLayout) findViewById(R.id.llshowHideAds);
        // INVISIBLE keeps the containers' space in the layout, so the grid does not shift when ads
        // are shown or hidden.
        llshowAds.setVisibility(View.INVISIBLE);
        LinearLayout llAds = (LinearLayout) findViewById(R.id.llAds);
        llAds.setVisibility(View.INVISIBLE);
    }

    public void showAds() {
        LinearLayout llshowAds = (LinearLayout) findViewById(R.id.llshowHideAds);
        llshowAds.setVisibility(View.VISIBLE);
        LinearLayout lytAds = (LinearLayout) findViewById(R.id.llAds);
        lytAds.setVisibility(View.VISIBLE);

        // Also requires Global.adConfig, which every showAdFallback pass reads.
        if (connectivity.isConnected()
                && Global.adConfig != null) {
            showAdFallback(lytAds);
        }
    }

    @Override
    public void onPause() {
        // Only the AdMob view is paused and resumed here.
        if (admobView != null) {
            admobView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (admobView != null) {
            admobView.resume();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (admobView != null) {
            admobView.destroy();
        }
        if (fbView != null) {
            // Nulling the Facebook view after destroying it stops a later pass through this method
            // from destroying it a second time.
            fbView.destroy();
            fbView = null;
        }
        super.onDestroy();
    }

    /**
     * onPreExecute clears the adapter and lists the directory on the UI thread, doInBackground
     * sorts and publishes each path, onProgressUpdate adds one path at a time, and onPostExecute
     * notifies the adapter.
     */
    public class FileLoadTask extends AsyncTask<Void, String, Void> {
        ImageAdapter adapter;
        File directory;
        /**
         * Written in onPreExecute and read in doInBackground; null when there is no directory or
         * listing it fails.
         */
        File[] files;

        public FileLoadTask(ImageAdapter adapter) {
            this.adapter = adapter;
        }

        //region Overrides
        @Override
        protected Void doInBackground(Void... params) {
            if (files != null) {
                // File order compares path names, so reversing it puts higher names first:
                // photo9.jpg comes before photo10.jpg, because the character 9 sorts after 1.
                Arrays.sort(files, Collections.reverseOrder());
                // length holds the last index, so the loop covers every file from index 0 up to
                // and including it.
                for (int i = 0, length = files.length - 1; i <= length; i++) {
                    do
                        publishProgress(files[i].getAbsolutePath());
                    while (isCancelled());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs after every path has been published, so the grid gets a final refresh.
            if (adapter != null)
                adapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Each publishProgress call carries one path, so only values[0] is read.
            if (adapter != null)
                adapter.addImage(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            // Read fresh on each run, so a rescan uses whatever directory SliderActivity holds at
            // that moment.
            directory = SliderActivity.albumDir;
            if (adapter != null) {
                // Clearing first keeps a rescan from adding every path a second time.
                adapter.clearImages();
            }

            if (directory != null)
                files = directory.listFiles();
            else files = null;
            // Zero files shows the empty text and hides the ads; one file hides the text and
            // leaves the ad rows as they were; two or more also calls showAds.
            if (files == null || files.length == 0) {
                emptyText.setVisibility(View.VISIBLE);
                hideAds();
            } else {
                emptyText.setVisibility(View.GONE);
                if (files.length > 1)
                    showAds();
            }
            super.onPreExecute();
        }
        //endregion
    }

    /**
     * The position is used both as the index into imagePaths and as the "pos" extra passed to
     * ShareActivity.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            Intent intent = new Intent(ViewFilesActivity.this, ShareActivity.class);
            // Only the name part of the stored path is sent; for example, a path ending in
            // photo9.jpg sends photo9.jpg.
            intent.putExtra("ImagePath", new File(imagePaths.get(position)).getName());
            intent.putExtra("pos", position);
            startActivityForResult(intent, 5);
        }
    };

    //region AdMob and FB
    private com.google.android.gms.ads.AdView admobView = null;
    private AdView fbView = null;
    /**
     * Load failures counted by the banner listeners; showAd or showAdFallback reset it to 0 once
     * it reaches getFailedRequest().
     */
    int adCount = 0;

    /**
     * Fixed 320 by 50 AdMob banner used by showAd and built from admobBannerId; each failed load
     * adds one to adCount and calls showAd again.
     */
    public void showAdMobStandard(final LinearLayout lytAds) {
        // Removing the old views first leaves only the new banner in the container.
        lytAds.removeAllViews();
        admobView = new com.google.android.gms.ads.AdView(this);
        com.google.android.gms.ads.AdSize adSize = new com.google.android.gms.ads.AdSize(320, 50);
        admobView.setAdSize(adSize);
        admobView.setAdUnitId(admobBannerId);
        lytAds.addView(admobView);

        AdRequest.Builder builder;
        // The non-personalized flag adds Global.createAdRequestExtras() for AdMobAdapter;
        // otherwise the builder is left plain.
        if (Global.isNonPersonalized) {
            builder = new AdRequest.Builder();
            builder.addNetworkExtrasBundle(AdMobAdapter.class, Global.createAdRequestExtras());
        } else {
            builder = new AdRequest.Builder();
        }

        // Every request carries the test device id from resources.
        builder.addTestDevice(getResources().getString(R.string.a_TestDeviceID));
        AdRequest adRequest = builder.build();
        admobView.loadAd(adRequest);
        admobView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adCount++;
                showAd(lytAds);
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

            @Override
            public void onAdClicked() {
            }
        });
    }

    /**
     * A fallback AdMob banner. Error code 3 goes to showAd, and every other code is counted and
     * loops back to showAdFallback.
     */
    public void showAdMobBanner(final LinearLayout lytAds) {
        lytAds.removeAllViews();
        admobView = new com.google.android.gms.ads.AdView(this);
        // SMART_BANNER sizes the banner to the screen width, not the fixed 320 by 50 of
        // showAdMobStandard.
        admobView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        admobView.setAdUnitId(admobBannerId);
        lytAds.addView(admobView);

        AdRequest.Builder builder;
        if (Global.isNonPersonalized) {
            builder = new AdRequest.Builder();
            builder.addNetworkExtrasBundle(AdMobAdapter.class, Global.createAdRequestExtras());
        } else {
            builder = new AdRequest.Builder();
        }
        builder.addTestDevice(getResources().getString(R.string.a_TestDeviceID));
        AdRequest adRequest = builder.build();
        admobView.loadAd(adRequest);
        admobView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                switch (errorCode) {
                    case 3:
                        showAd(lytAds);
                        break;
                    default:
                        adCount++;
                        showAdFallback(lytAds);
                        break;
                }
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

            @Override
            public void onAdClicked() {
            }
        });
    }

    /**
     * Banner height comes from Global.largeBanner. Errors add one to adCount and retry through
     * showAdFallback.
     */
    public void showFacebookBanner(final LinearLayout lytAds) {
        lytAds.removeAllViews();
        if (Global.largeBanner)
            fbView = new AdView(this, fbBannerId, AdSize.BANNER_HEIGHT_90);
        else
            fbView = new AdView(this, fbBannerId, AdSize.BANNER_HEIGHT_50);
        lytAds.addView(fbView);
        fbView.loadAd();
        fbView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                adCount++;
                showAdFallback(lytAds);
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
     * Set from the config placements by showAd or showAdFallback and trimmed, just before the
     * matching banner method reads them.
     */
    String admobBannerId, fbBannerId;

    /**
     * Stops and resets adCount once getFailedRequest() is reached. Otherwise it shows one banner
     * and moves adType on: 1 goes to 2, or to 3; 2 goes to 3, or to 1.
     */
    public void showAd(LinearLayout lytAds) {
        try {
            if (connectivity.isConnected()) {
                // Example: with getFailedRequest() at 3, three counted failures bring adCount to
                // 3, and the next pass returns here with the counter back at 0.
                if (adCount >= Global.adConfig.getFailedRequest()) {
                    adCount = 0;
                    return;
                }

                // After each attempt, rotate to the next enabled network
                if (Global.getAppState().adType == 1
                        && Global.adConfig.getActiveAdmob() && Global.adConfig.getIsAdmobBanner()) {
                    // The key is the banner string plus this activity's tag. A missing or empty id
                    // skips the load, but adType still moves on.
                    Placement placement = Global.configManager.findPlacement(getResources().getString(R.string.admob_banner) + tag);
                    if (placement != null && !placement.getPlacementId().equalsIgnoreCase("")) {
                        admobBannerId = placement.getPlacementId();
                        admobBannerId = admobBannerId.trim();
                        showAdMobStandard(lytAds);
                    }
                    // From 1, Facebook is tried before StartApp: with Facebook enabled adType is
                    // 2, and the next line sees 2 and leaves it; with only StartApp enabled it
                    // becomes 3; with neither it stays 1.
                    Global.getAppState().adType = Global.getAppState().adType == 1 && Global.adConfig.getActiveFb() && Global.adConfig.getIsFbBanner() ? 2
                            : Global.getAppState().adType;
                    Global.getAppState().adType = Global.getAppState().adType == 1 && Global.adConfig.getActiveStartapp() && Global.adConfig.getIsStartappBanner() ? 3
                            : Global.getAppState().adType;
                } else if (Global.getAppState().adType == 2
                        && Global.adConfig.getActiveFb() && Global.adConfig.getIsFbBanner()) {
                    Placement placement = Global.configManager.findPlacement(getResources().getString(R.string.fb_banner) + tag);
                    if (placement != null && !placement.getPlacementId().equalsIgnoreCase("")) {
                        fbBannerId = placement.getPlacementId();
                        fbBannerId = fbBannerId.trim();
                        showFacebookBanner(lytAds);
                    }
                    // From 2, StartApp is chosen if it is enabled; failing that, an enabled AdMob
                    // banner sets 1; otherwise adType stays 2.
                    Global.getAppState().adType = Global.getAppState().adType == 2 && Global.adConfig.getActiveStartapp() && Global.adConfig.getIsStartappBanner() ? 3
                            : Global.getAppState().adType;
                    Global.getAppState().adType = Global.getAppState().adType == 2 && Global.adConfig.getActiveAdmob() && Global.adConfig.getIsAdmobBanner() ? 1
                            : Global.getAppState().adType;
                }
            }
        } catch (Exception e) {
            // Any exception, such as one from a null config object, is printed and no banner is
            // shown.
            e.printStackTrace();
        }
    }

    /**
     * Does the same rotation, with the same attempt limit, as showAd through showAdMobBanner. An
     * exception is printed and otherwise ignored.
     */
    public void showAdFallback(LinearLayout lytAds) {
        try {
            if (connectivity.isConnected()) {
                if (adCount >= Global.adConfig.getFailedRequest()) {
                    adCount = 0;
                    return;
                }
                if (Global.getAppState().adType == 1
                        && Global.adConfig.getActiveAdmob() && Global.adConfig.getIsAdmobBanner()) {
                    Placement placement = Global.configManager.findPlacement(getResources().getString(R.string.admob_banner) + tag);
                    if (placement != null && !placement.getPlacementId().equalsIgnoreCase("")) {
                        admobBannerId = placement.getPlacementId();
                        admobBannerId = admobBannerId.trim();
                        // This path builds the SMART_BANNER AdMob view, whereas showAd uses the
                        // fixed-size one.
                        showAdMobBanner(lytAds);
                    }
                    Global.getAppState().adType = Global.getAppState().adType == 1 && Global.adConfig.getActiveFb() && Global.adConfig.getIsFbBanner() ? 2
                            : Global.getAppState().adType;
                    Global.getAppState().adType = Global.getAppState().adType == 1 && Global.adConfig.getActiveStartapp() && Global.adConfig.getIsStartappBanner() ? 3
                            : Global.getAppState().adType;
                } else if (Global.getAppState().adType == 2
                        && Global.adConfig.getActiveFb() && Global.adConfig.getIsFbBanner()) {
                    Placement placement = Global.configManager.findPlacement(getResources().getString(R.string.fb_banner) + tag);
                    if (placement != null && !placement.getPlacementId().equalsIgnoreCase("")) {
                        fbBannerId = placement.getPlacementId();
                        fbBannerId = fbBannerId.trim();
                        showFacebookBanner(lytAds);
                    }
                    Global.getAppState().adType = Global.getAppState().adType == 2 && Global.adConfig.getActiveStartapp() && Global.adConfig.getIsStartappBanner() ? 3
                            : Global.getAppState().adType;
                    Global.getAppState().adType = Global.getAppState().adType == 2 && Global.adConfig.getActiveAdmob() && Global.adConfig.getIsAdmobBanner() ? 1
                            : Global.getAppState().adType;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion
}
