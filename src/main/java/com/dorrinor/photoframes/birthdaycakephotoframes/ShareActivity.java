/*
 * Shows one saved frame image from external storage and offers buttons to share it, hand it to the
 * system "Set as" action, delete it, or rate the app, while a banner fills the llAds slot.
 * onCreate turns the "ImagePath" extra into a full path under the app-named folder, loads it with
 * Ion, and wires the buttons only when that extra is present. Banner loading starts in loadAds and
 * moves between the AdMob and Audience Network views through the shared
 * Global.getAppState().adType value, with failCount bounding retries against
 * Global.adConfig.getFailedRequest(). The two ad views are kept in fields so that the lifecycle
 * callbacks can pause, resume and destroy them.
 */
package com.dorrinor.photoframes.birthdaycakephotoframes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import androidx.core.content.FileProvider;

import java.io.File;

import ads.cache.ConnectivityChecker;
import ads.cache.Placement;

public class ShareActivity extends Activity {

    /**
     * Bound in onCreate to the same imgImage view that loadImage looks up again and fills through
     * Ion.
     */
    ImageView imageView;
    /**
     * Full path of the shown image once onCreate has prefixed it. It is static, so all instances
     * of this activity share one value. The click listeners read it when clicked, not when they
     * are created.
     */
    static String imagePath;
    /**
     * Caption put as EXTRA_TEXT into the four send intents. It is built in onCreate from the
     * configured tiny URL or the store link.
     */
    String shareText;

    LinearLayout adContainer;
    /**
     * Placement ids taken from the config and trimmed by loadAds and rotateAds before the matching
     * show method builds its view from them.
     */
    String fbBannerId, admobBannerId;
    /**
     * Created in onCreate before loadAds runs. loadAds and rotateAds dereference it before
     * anything else, so calling them earlier throws, and their catch blocks only log the
     * exception.
     */
    ConnectivityChecker checker = null;
    /**
     * Suffix appended to a network key resource to look up placements, so the config needs entries
     * named key plus "ShareActivity".
     */
    String screenName = "ShareActivity";
    /**
     * Replaced by each AdMob show call; onPause, onResume and onDestroy act on whichever view was
     * created last.
     */
    private com.google.android.gms.ads.AdView admobView = null;
    /**
     * Replaced by each showFacebookBanner call and set to null in onDestroy after it is destroyed.
     */
    private AdView fbAdView = null;
    /**
     * Counts consecutive banner failures across both networks; rotateAds and loadAds stop retrying
     * once it reaches the configured limit and reset it to 0.
     */
    int failCount = 0;

    /**
     * Opens the store page through the market: scheme. If no installed app handles that scheme,
     * ActivityNotFoundException switches to the web store URL built from the same package name.
     */
    private void rateApp() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + getPackageName()));
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            Intent intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + getPackageName()));
            startActivity(intent);
        }
    }

    /**
     * Does nothing when the file is missing. Otherwise Ion loads the file URI into the view, shows
     * the logo drawable until the load finishes and error_img if it fails. Any exception is only
     * logged.
     */
    private void loadImage() {
        try {
            File file = new File(imagePath);
            if (file.exists()) {
                ImageView imgImage = (ImageView) findViewById(R.id.imgImage);
                Builders.ImageView.F<?> builder = Ion.with(imgImage);
                builder.placeholder(R.drawable.logo);
                builder.error(R.drawable.error_img);
                builder.load(Uri.fromFile(file).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixed 320x50 banner used by rotateAds. Each load failure is counted and goes back to
     * rotateAds, which either tries the network that adType now points at or stops at the failure
     * limit.
     */
    public void showAdmobBanner(final LinearLayout adLayout) {
        // Clearing the container first keeps at most one banner in the slot when rotation replaces
        // a view.
        adLayout.removeAllViews();
        admobView = new com.google.android.gms.ads.AdView(this);
        com.google.android.gms.ads.AdSize adSize = new com.google.android.gms.ads.AdSize(320, 50);
        admobView.setAdSize(adSize);
        admobView.setAdUnitId(admobBannerId);
        adLayout.addView(admobView);


        com.google.android.gms.ads.AdRequest adRequest;
        com.google.android.gms.ads.AdRequest.Builder builder_ad;
        // With the non-personalized flag set, the extras bundle from Global is attached for the
        // AdMob adapter. Both branches otherwise start from a plain builder.
        if (Global.isNonPersonalized) {
            builder_ad = new com.google.android.gms.ads.AdRequest.Builder();
            builder_ad.addNetworkExtrasBundle(AdMobAdapter.class, Global.createAdRequestExtras());

        } else {
            builder_ad = new com.google.android.gms.ads.AdRequest.Builder();
        }

        // Every request carries the test device id from the a_TestDeviceID string resource.
        builder_ad.addTestDevice(getResources().getString(R.string.a_TestDeviceID));
        adRequest = builder_ad.build();

        admobView.loadAd(adRequest);
        admobView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int error_code) {
                failCount++;
                rotateAds(adLayout);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdOpened() {
            }
        });
    }

    /**
     * Smart-size banner used by the first load; a no-fill failure goes to rotateAds, any other is
     * counted and retried through loadAds.
     */
    public void showAdmobSmartBanner(final LinearLayout adLayout) {
        adLayout.removeAllViews();
        admobView = new com.google.android.gms.ads.AdView(this);
        // SMART_BANNER lets the SDK pick the height and use the full screen width, unlike the
        // fixed size used in showAdmobBanner.
        admobView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        admobView.setAdUnitId(admobBannerId);
        adLayout.addView(admobView);


        com.google.android.gms.ads.AdRequest adRequest;
        com.google.android.gms.ads.AdRequest.Builder builder_ad;

        if (Global.isNonPersonalized) {
            builder_ad = new com.google.android.gms.ads.AdRequest.Builder();
            builder_ad.addNetworkExtrasBundle(AdMobAdapter.class, Global.createAdRequestExtras());

        } else {
            builder_ad = new com.google.android.gms.ads.AdRequest.Builder();
        }

        builder_ad.addTestDevice(getResources().getString(R.string.a_TestDeviceID));
        adRequest = builder_ad.build();

        admobView.loadAd(adRequest);
        admobView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int error_code) {
                // 3: no fill
                if (error_code == 3) {
                    // A no-fill does not raise failCount here. rotateAds checks the count as it
                    // stands and loads whatever network adType was switched to after this banner
                    // was requested.
                    rotateAds(adLayout);
                } else {
                    // Any other error is counted and retried through loadAds. A repeated failure
                    // therefore ends once failCount reaches the limit.
                    failCount++;
                    loadAds(adLayout);
                }
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdOpened() {
            }
        });
    }

    /**
     * Tablets get the 90 dp banner; largeBanner is set from R.bool.isTablet in the splash screen.
     */
    public void showFacebookBanner(final LinearLayout adLayout) {
        adLayout.removeAllViews();
        if (Global.largeBanner) {
            // Global.largeBanner chooses between the 90 dp and 50 dp Audience Network heights.
            fbAdView = new AdView(this, fbBannerId, AdSize.BANNER_HEIGHT_90);
        } else {
            fbAdView = new AdView(this, fbBannerId, AdSize.BANNER_HEIGHT_50);
        }
        adLayout.addView(fbAdView);
        // Loads with the placement id held in fbBannerId, which the caller set just before.
        fbAdView.loadAd();
        fbAdView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Counts the failure, then goes through loadAds, which stops at the failCount limit.
                failCount++;
                loadAds(adLayout);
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
     * Same selection and bound as loadAds: when failCount reaches getFailedRequest() it resets
     * the counter and shows nothing more.
     */
    public void rotateAds(final LinearLayout adLayout) {
        try {
            if (checker.isConnected()) {
                // Example: with getFailedRequest() at 3, the third counted failure leaves
                // failCount at 3, so this branch resets it to 0 and requests nothing. The chain
                // only starts again when loadAds or rotateAds is called anew.
                if (failCount >= Global.adConfig.getFailedRequest()) {
                    failCount = 0;
                } else {
                    // Only adType 1 (AdMob) and 2 (Audience Network) load a banner here. Any other
                    // value, such as 3, leaves the slot as it is.
                    if (Global.getAppState().adType == 1) {
                        if (Global.adConfig.getIsAdmobBanner() && Global.adConfig.getActiveAdmob()) {
                            Placement placement = Global.configManager.findPlacement(getResources().getString(R.string.admob_banner) + screenName);
                            if (placement != null) {
                                // A placement with an empty id shows nothing, but the adType
                                // switch below still runs.
                                if (!placement.getPlacementId().equalsIgnoreCase("")) {
                                    admobBannerId = placement.getPlacementId();
                                    admobBannerId= admobBannerId.trim();
                                    showAdmobBanner(adLayout);
                                }
                            }
                            // Moves adType on even when no banner was shown. From 1 it goes to 2
                            // if the Fb flags are on, else to 3 if the Startapp flags are on, else
                            // it stays 1. For example, with Fb off and Startapp on, the first
                            // ternary leaves 1 and the second sets 3. The value sits in the global
                            // app state, so other screens and later visits start from it.
                            Global.getAppState().adType = (Global.getAppState().adType == 1 && Global.adConfig.getIsFbBanner()
                                    && Global.adConfig.getActiveFb()) ? 2 : Global.getAppState().adType;
                            Global.getAppState().adType = (Global.getAppState().adType == 1 && Global.adConfig.getIsStartappBanner()
                                    && Global.adConfig.getActiveStartapp()) ? 3 : Global.getAppState().adType;
                        }
                    } else if (Global.getAppState().adType == 2) {
                        if (Global.adConfig.getIsFbBanner() && Global.adConfig.getActiveFb()) {
                            Placement placement = Global.configManager.findPlacement(getResources().getString(R.string.fb_banner) + screenName);
                            if (placement != null) {
                                if (!placement.getPlacementId().equalsIgnoreCase("")) {
                                    fbBannerId = placement.getPlacementId();
                                    fbBannerId= fbBannerId.trim();
                                    showFacebookBanner(adLayout);
                                }
                            }
                            // From 2 the order is reversed: the Startapp flags are checked before
                            // AdMob. For example, with both on, the first ternary sets 3 and the
                            // second no longer matches 2, so adType ends at 3.
                            Global.getAppState().adType = (Global.getAppState().adType == 2 && Global.adConfig.getIsStartappBanner()
                                    && Global.adConfig.getActiveStartapp()) ? 3 : Global.getAppState().adType;
                            Global.getAppState().adType = (Global.getAppState().adType == 2 && Global.adConfig.getIsAdmobBanner()
                                    && Global.adConfig.getActiveAdmob()) ? 1 : Global.getAppState().adType;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First banner load for the screen; placements are looked up by the network's key string plus
     * screenName. Like rotateAds it stops and resets failCount at getFailedRequest(). Any
     * exception, including a null checker or config, is only logged.
     */
    public void loadAds(final LinearLayout adLayout) {
        try {
            if (checker.isConnected()) {
                // Returning here means this call shows no banner. The counter restarts at 0 for
                // the next time ads are requested.
                if (failCount >= Global.adConfig.getFailedRequest()) {
                    failCount = 0;
                    return;
                }
                // Both branches mirror rotateAds, except that the AdMob path uses the smart
                // banner, whose no-fill handling differs.
                if (Global.getAppState().adType == 1) {
                    if (Global.adConfig.getIsAdmobBanner() && Global.adConfig.getActiveAdmob()) {
                        Placement placement = Global.configManager.findPlacement(getResources().getString(R.string.admob_banner) + screenName);
                        if (placement != null) {
                            if (!placement.getPlacementId().equalsIgnoreCase("")) {
                                admobBannerId = placement.getPlacementId();
                                admobBannerId = admobBannerId.trim();
                                // The smart banner's failure listener calls rotateAds on no-fill
                                // and loadAds on other errors, so both methods can end up
                                // alternating.
                                showAdmobSmartBanner(adLayout);
                            }
                        }
                        // Advances adType with the same rules and order as in rotateAds, whether
                        // or not a placement was found.
                        Global.getAppState().adType = (Global.getAppState().adType == 1 && Global.adConfig.getIsFbBanner()
                                && Global.adConfig.getActiveFb()) ? 2 : Global.getAppState().adType;
                        Global.getAppState().adType = (Global.getAppState().adType == 1 && Global.adConfig.getIsStartappBanner()
                                && Global.adConfig.getActiveStartapp()) ? 3 : Global.getAppState().adType;
                    }
                } else if (Global.getAppState().adType == 2) {
                    if (Global.adConfig.getIsFbBanner() && Global.adConfig.getActiveFb()) {
                        Placement placement = Global.configManager.findPlacement(getResources().getString(R.string.fb_banner) + screenName);
                        if (placement != null) {
                            if (!placement.getPlacementId().equalsIgnoreCase("")) {
                                fbBannerId = placement.getPlacementId();
                                fbBannerId = fbBannerId.trim();
                                showFacebookBanner(adLayout);
                            }
                        }
                        Global.getAppState().adType = (Global.getAppState().adType == 2 && Global.adConfig.getIsStartappBanner()
                                && Global.adConfig.getActiveStartapp()) ? 3 : Global.getAppState().adType;
                        Global.getAppState().adType = (Global.getAppState().adType == 2 && Global.adConfig.getIsAdmobBanner()
                                && Global.adConfig.getActiveAdmob()) ? 1 : Global.getAppState().adType;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only passes through to super. The share and "Set as" choosers started below with request
     * code 11 have their result ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be created before loadAds, which calls checker.isConnected() first.
        checker = new ConnectivityChecker(this);

        setContentView(R.layout.activity_share);
        adContainer = (LinearLayout) findViewById(R.id.llAds);
        // Ads are requested only when the device is online and the ad config was loaded. Otherwise
        // the llAds slot stays empty for this screen.
        if (checker.isConnected()) {
            if (Global.adConfig != null) {

                loadAds(adContainer);
            }
        }
        imageView = (ImageView) findViewById(R.id.imgImage);
        // The layout's pager is hidden and the single image view is shown in its place.
        findViewById(R.id.pager).setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);


        // The extra holds a file name relative to the app folder. When it is absent, imagePath
        // becomes null and the block below wires no buttons.
        imagePath = getIntent().hasExtra("ImagePath") ? getIntent().getStringExtra("ImagePath") : null;


        if (Global.adConfig != null) {
            String tinyUrl = Global.adConfig.getTinyUrl();
            if (tinyUrl != null) {
                shareText = "Created in #" + getResources().getString(R.string.app_name) + " \n Download now " + tinyUrl;
            } else {
                shareText = "Created in #" + getResources().getString(R.string.app_name) + " \n Download now https://play.google.com/store/apps/details?id=" + getPackageName();
            }
        } else {
            shareText = "Created in #" + getResources().getString(R.string.app_name) + " \n Download now https://play.google.com/store/apps/details?id=" + getPackageName();
        }

        if (imagePath != null) {

            // Results in <external storage>/<app_name>/<extra>, the same folder SplashActivity and
            // SliderActivity create.
            imagePath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/" + imagePath;
            loadImage();

            // Each send button repeats one pattern: it wraps the file in a FileProvider content
            // URI, attaches it with the caption, and grants read access so the receiving app can
            // open it.
            findViewById(R.id.imgWp).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    File file = new File(imagePath);
                    // The authority is the package name plus ".provider". getUriForFile throws
                    // IllegalArgumentException unless a provider with that authority, whose paths
                    // cover this file, is declared in the manifest.
                    Uri uri = FileProvider.getUriForFile(ShareActivity.this, getApplicationContext().getPackageName() + ".provider", file);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    // setPackage limits the chooser to the one app with that package name. The
                    // catch only handles ActivityNotFoundException.
                    shareIntent.setPackage("com.whatsapp");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        startActivityForResult(Intent.createChooser(shareIntent, "Share Via"), 11);
                    } catch (android.content.ActivityNotFoundException anfe) {
                        Toast.makeText(ShareActivity.this, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Same flow as the button above, restricted to a different package name and with its
            // own toast text.
            findViewById(R.id.imgFb).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    File file = new File(imagePath);
                    Uri uri = FileProvider.getUriForFile(ShareActivity.this, getApplicationContext().getPackageName() + ".provider", file);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.setPackage("com.facebook.katana");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        startActivityForResult(Intent.createChooser(shareIntent, "Share Via"), 11);
                    } catch (android.content.ActivityNotFoundException anfe) {
                        Toast.makeText(ShareActivity.this, "Facebook have not been installed.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Same flow again with a third package name.
            findViewById(R.id.imgIg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    File file = new File(imagePath);
                    Uri uri = FileProvider.getUriForFile(ShareActivity.this, getApplicationContext().getPackageName() + ".provider", file);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.setPackage("com.instagram.android");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        startActivityForResult(Intent.createChooser(shareIntent, "Share Via"), 11);
                    } catch (android.content.ActivityNotFoundException anfe) {
                        Toast.makeText(ShareActivity.this, "Instagram have not been installed.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            findViewById(R.id.imgShare).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    File file = new File(imagePath);
                    Uri uri = FileProvider.getUriForFile(ShareActivity.this, getApplicationContext().getPackageName() + ".provider", file);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        startActivityForResult(Intent.createChooser(shareIntent, "Share Via"), 11);
                    } catch (android.content.ActivityNotFoundException anfe) {
                        Toast.makeText(ShareActivity.this, "Failed to share", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // ACTION_ATTACH_DATA opens the system "Set as" choice for the image.
            findViewById(R.id.imgSetWall).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    File file = new File(imagePath);
                    Uri uri = FileProvider.getUriForFile(ShareActivity.this, getApplicationContext().getPackageName() + ".provider", file);
                    Intent shareIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    shareIntent.setType("image/*");
                    shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // setDataAndType sets the URI and the type together. The earlier setType is
                    // therefore overridden and does not clear the data.
                    shareIntent.setDataAndType(uri, "image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.putExtra("mimeType", "image/*");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        startActivityForResult(Intent.createChooser(shareIntent, "Set as"), 11);
                    } catch (android.content.ActivityNotFoundException anfe) {
                        Toast.makeText(ShareActivity.this, "Failed to take action.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // The confirmation dialog puts the action_cancel text on the positive button, which
            // only dismisses. It puts the action_ok text on the negative button, which performs
            // the delete.
            findViewById(R.id.imgDel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ShareActivity.this);

                    builder.setTitle(getResources().getString(R.string.title_confirm));
                    builder.setMessage(getResources().getString(R.string.msg_sure_delete));

                    builder.setPositiveButton(getResources().getString(R.string.action_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            });

                    builder.setNegativeButton(getResources().getString(R.string.action_ok),
                            new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        File file = new File(imagePath);
                                        // A file that is not removed keeps the screen open.
                                        if (!file.delete()) {
                                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_try_again), Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        dialog.dismiss();
                                        // Scans the now-missing path so the media store can update
                                        // its entry for it. The completion callback does nothing.
                                        MediaScannerConnection.scanFile(
                                                ShareActivity.this,
                                                new String[]{new File(imagePath)
                                                        .toString()}, null,
                                                new MediaScannerConnection.OnScanCompletedListener() {

                                                    @Override
                                                    public void onScanCompleted(
                                                            String path, Uri uri) {
                                                    }
                                                });

                                        Toast.makeText(
                                                getApplicationContext(),
                                                getResources()
                                                        .getString(R.string.msg_delete),
                                                Toast.LENGTH_SHORT)
                                                .show();
                                        // After a successful delete, RESULT_OK goes back to the
                                        // launching activity and this screen closes. Leaving any
                                        // other way keeps the default RESULT_CANCELED.
                                        Intent returnIntent = new Intent();
                                        setResult(RESULT_OK, returnIntent);
                                        finish();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });

                    // Back or an outside tap dismisses the dialog without deleting.
                    builder.setCancelable(true);
                    builder.show();
                }
            });


            findViewById(R.id.txtRate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rateApp();
                }
            });

        }
    }

    /**
     * Both ad views are destroyed. Only fbAdView is set to null afterwards.
     */
    @Override
    public void onDestroy() {
        if (admobView != null)
            admobView.destroy();
        if (fbAdView != null) {
            fbAdView.destroy();
            fbAdView = null;
        }
        super.onDestroy();
    }


    /**
     * Only the AdMob view is paused. The Audience Network view gets no pause or resume call here.
     */
    @Override
    public void onPause() {
        if (admobView != null)
            admobView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (admobView != null)
            admobView.resume();
        super.onResume();
    }
}
