/*
 * Collects a line of overlay text, a colour from ColorPickerDialog and a font from a Gallery of
 * family names, and returns all three to the caller in the result Intent when OK is pressed.
 * Picking a gallery item fetches that family from the Google Play services font provider on a
 * background thread made on first use, and applies it to the input box. A banner also fills the
 * llAds layout. showAd and showAdFallback choose AdMob or Facebook from the shared
 * Global.getAppState().adType, each banner's load failure adds to adCount and calls one of them
 * again, and the cycle stops once adCount reaches the configured failure limit.
 */
package com.dorrinor.photoframes.birthdaycakephotoframes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import ads.cache.ConnectivityChecker;
import ads.cache.Placement;
import color.picker.dialog.ColorPickerDialog;
import color.picker.dialog.OnColorSelectedListener;

/**
 * Screen for entering overlay text and picking its colour and font. Colour and font index live in
 * static AppConstants fields, so a choice made here is still there the next time the screen opens.
 */
public class TextActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    /**
     * Last text read from the input; OK replaces an empty value before it is returned.
     */
    String text;
    TextView colorButton;
    String[] fontFamilies;
    EditText textInput;
    /**
     * Created by getFontHandler on the first font request, and its looper is quit in onDestroy;
     * null until then.
     */
    private Handler fontHandler = null;
    /**
     * Most recent typeface from the font provider; only the retrieval callback writes it.
     */
    public Typeface typeface;
    /**
     * Set at the start of onCreate, before the first ad call, because showAd and showAdFallback
     * check it on every pass.
     */
    ConnectivityChecker connectivity = null;
    /**
     * Appended to the admob_banner and fb_banner strings to form this screen's placement keys.
     */
    String tag = "TextActivity";

    /**
     * Applies the picked colour to the hint, the text and the colour button together, so all three
     * always match AppConstants.textColor.
     */
    public void showColorPicker() {
        ColorPickerDialog dialog = new ColorPickerDialog(this);
        dialog.setTitle(R.string.title_color);
        dialog.setOnColorSelectedListener(new OnColorSelectedListener() {
            @Override
            public void onColorSelected(View view, int color) {
                AppConstants.textColor = color;
                textInput.setHintTextColor(AppConstants.textColor);
                textInput.setTextColor(AppConstants.textColor);
                colorButton.setBackgroundColor(AppConstants.textColor);
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // With no break, btn_OK falls through into btn_Exit, so OK stores the result and then
        // finishes; Exit alone finishes with no result set, which the caller receives as
        // RESULT_CANCELED.
        switch (view.getId()) {
            case R.id.btnColor:
                showColorPicker();
                break;
            case R.id.btn_OK:
                // An empty box yields the enter_text string instead of an empty extra.
                text = textInput.getText().toString().equals("") ? getResources().getString(R.string.enter_text) : textInput.getText().toString();
                Intent intent = new Intent();
                // Whitespace-only input, such as three spaces, passes the check above but trims to
                // an empty string, so it is also replaced by enter_text; any other text is sent
                // untrimmed.
                intent.putExtra("text", (text.trim().equalsIgnoreCase("") ? getResources().getString(R.string.enter_text) : text));
                // The font goes back as its index into family_names, not as a Typeface, and the
                // colour as the int chosen in the picker.
                intent.putExtra("textTypeface", AppConstants.fontIndex);
                intent.putExtra("textColor", AppConstants.textColor);
                setResult(RESULT_OK, intent);
            case R.id.btn_Exit:
                finish();
                break;
        }
    }

    private void loadFont(String fontName) {
        // FontQueryBuilder turns the family name into the provider query; the certificate array
        // lets FontsContractCompat verify the provider package before using it.
        final String query = new FontQueryBuilder(fontName).build();
        final FontRequest request = new FontRequest(
                "com.google.android.gms.fonts",
                "com.google.android.gms",
                query,
                R.array.com_google_android_gms_fonts_certs
        );
        FontsContractCompat.requestFont(this, request, new FontsContractCompat.FontRequestCallback() {
            @Override
            public void onTypefaceRequestFailed(int reason) {
                // The failure reason code is formatted into the request_failed string and shown
                // with Toast.LENGTH_LONG.
                Toast.makeText(TextActivity.this, getString(R.string.request_failed, reason),
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onTypefaceRetrieved(Typeface typeface) {
                // The typeface is kept on the activity and set on the input box, so the typed text
                // previews the chosen font.
                TextActivity.this.typeface = typeface;
                textInput.setTypeface(typeface);
            }
        }, getFontHandler());
    }

    private Handler getFontHandler() {
        // One HandlerThread named fonts is started on the first request and reused for every later
        // one, so repeated picks start no further threads.
        if (this.fontHandler == null) {
            HandlerThread handlerThread = new HandlerThread("fonts");
            handlerThread.start();
            this.fontHandler = new Handler(handlerThread.getLooper());
        }
        return this.fontHandler;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The index is stored before the fetch starts, so OK returns the newest pick even when its
        // download fails or has not finished.
        if (i >= 0) {
            AppConstants.fontIndex = i;
            loadFont(fontFamilies[AppConstants.fontIndex]);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Filled from the config placements by showAd or showAdFallback just before a banner is built
     * with them.
     */
    String admobBannerId, fbBannerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_activity);

        connectivity = new ConnectivityChecker(this);
        LinearLayout lytAds = (LinearLayout) findViewById(R.id.llAds);
        // The first banner goes through showAdFallback, which uses the SMART_BANNER path for
        // AdMob.
        if (connectivity.isConnected()) {
            showAdFallback(lytAds);
        }

        textInput = (EditText) findViewById(R.id.tvw);
        colorButton = (TextView) findViewById(R.id.btnColor);
        text = textInput.getText().toString();
        textInput.setTextColor(AppConstants.textColor);
        textInput.setHintTextColor(AppConstants.textColor);
        colorButton.setBackgroundColor(AppConstants.textColor);
        // Gallery position i matches fontFamilies[i], which onItemSelected relies on when it picks
        // the family to load.
        fontFamilies = getResources().getStringArray(R.array.family_names);
        Gallery fontgallery = ((Gallery) findViewById(R.id.fontGalley));
        fontgallery.setAdapter(new FontNameAdapter(this, fontFamilies));
        fontgallery.setOnItemSelectedListener(this);
        // The listener is attached before setSelection, so restoring the stored index can reach
        // onItemSelected and load that font again.
        fontgallery.setSelection(AppConstants.fontIndex);

        findViewById(R.id.btnColor).setOnClickListener(this);
        findViewById(R.id.btn_OK).setOnClickListener(this);
        findViewById(R.id.btn_Exit).setOnClickListener(this);
    }

    //region AdMob and FB
    private com.google.android.gms.ads.AdView admobView = null;
    private AdView fbView = null;
    /**
     * Failures since the last reset; the banner listeners raise it, and showAd or showAdFallback
     * set it back to 0 at the limit.
     */
    int adCount = 0;

    @Override
    public void onResume() {
        // Only the AdMob banner is paused and resumed with the activity; the Facebook view gets no
        // such calls here.
        if (admobView != null) {
            admobView.resume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (admobView != null) {
            admobView.pause();
        }
        super.onPause();
    }

    /**
     * Both banner views and the font thread are released here. fbView is set to null so it cannot
     * be destroyed twice.
     */
    @Override
    public void onDestroy() {
        if (admobView != null) {
            admobView.destroy();
        }
        if (fbView != null) {
            fbView.destroy();
            fbView = null;
        }
        if (fontHandler != null) {
            // quitSafely lets messages that are already due run, then ends the loop of the fonts
            // thread.
            fontHandler.getLooper().quitSafely();
        }
        super.onDestroy();
    }

    /**
     * Builds a fixed 320 by 50 AdMob banner for showAd, from admobBannerId set just before the
     * call.
     */
    public void showAdMobStandard(final LinearLayout lytAds) {
        // Clearing the container first leaves only the new banner in it.
        lytAds.removeAllViews();
        admobView = new com.google.android.gms.ads.AdView(this);
        com.google.android.gms.ads.AdSize adSize = new com.google.android.gms.ads.AdSize(320, 50);
        admobView.setAdSize(adSize);
        admobView.setAdUnitId(admobBannerId);
        lytAds.addView(admobView);

        AdRequest.Builder builder;
        // Both branches start with a fresh builder. Only the non-personalized one attaches
        // Global.createAdRequestExtras() for AdMobAdapter.
        if (Global.isNonPersonalized) {
            builder = new AdRequest.Builder();
            builder.addNetworkExtrasBundle(AdMobAdapter.class, Global.createAdRequestExtras());
        } else {
            builder = new AdRequest.Builder();
        }

        // The test device id from resources is added to every request, personalized or not.
        builder.addTestDevice(getResources().getString(R.string.a_TestDeviceID));
        AdRequest adRequest = builder.build();
        admobView.loadAd(adRequest);
        admobView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // This listener belongs to this banner alone, so each of its failed loads causes
                // exactly one more showAd pass.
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
     * Builds the AdMob banner used by the fallback path, with the library size constant m. On
     * failure, error code 3 goes to showAd and every other code is counted and goes back to
     * showAdFallback.
     */
    public void showAdMobBanner(final LinearLayout lytAds) {
        lytAds.removeAllViews();
        admobView = new com.google.android.gms.ads.AdView(this);
        // SMART_BANNER lets the SDK size the banner to the screen width instead of the fixed 320
        // by 50 used by showAdMobStandard.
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
     * Global.largeBanner chooses between the 90 and the 50 height banner. Any error adds one to
     * adCount and hands over to showAdFallback.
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
     * Tries one banner from the current network, then moves adType on. Once adCount reaches
     * getFailedRequest(), the counter is reset to 0 and nothing more is tried until the next
     * failure starts the cycle again.
     */
    public void showAd(LinearLayout lytAds) {
        try {
            if (connectivity.isConnected()) {
                // Checked before any banner is made; for example, with a limit of 2 and adCount at
                // 2, the counter is cleared and the container is left as it is.
                if (adCount >= Global.adConfig.getFailedRequest()) {
                    adCount = 0;
                    return;
                }

                // After each attempt, rotate to the next enabled network
                if (Global.getAppState().adType == 1
                        && Global.adConfig.getActiveAdmob() && Global.adConfig.getIsAdmobBanner()) {
                    // The placement key is the network's banner string with the activity tag
                    // appended. A null or empty id skips the banner, but adType still moves
                    // on.
                    Placement placement = Global.configManager.findPlacement(getResources().getString(R.string.admob_banner) + tag);
                    if (placement != null && !placement.getPlacementId().equalsIgnoreCase("")) {
                        admobBannerId = placement.getPlacementId();
                        admobBannerId = admobBannerId.trim();
                        // This path uses the fixed-size banner; showAdFallback builds the
                        // SMART_BANNER one instead.
                        showAdMobStandard(lytAds);
                    }
                    // These two lines move adType on from 1: with Facebook enabled, the first sets
                    // 2 and the second then sees 2 and leaves it; with Facebook off and StartApp
                    // on it becomes 3; with both off it stays 1.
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
                    // From 2, StartApp comes first: when it is enabled, adType becomes 3 and the
                    // AdMob line no longer matches; otherwise an enabled AdMob banner brings it
                    // back to 1.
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

    /**
     * Does the same rotation, with the same adCount limit, as showAd but builds banners through
     * showAdMobBanner.
     */
    public void showAdFallback(LinearLayout lytAds) {
        try {
            if (connectivity.isConnected()) {
                if (adCount >= Global.adConfig.getFailedRequest()) {
                    adCount = 0;
                    return;
                }
                // Same branch tests as showAd; only the AdMob banner method called below differs.
                if (Global.getAppState().adType == 1
                        && Global.adConfig.getActiveAdmob() && Global.adConfig.getIsAdmobBanner()) {
                    Placement placement = Global.configManager.findPlacement(getResources().getString(R.string.admob_banner) + tag);
                    if (placement != null && !placement.getPlacementId().equalsIgnoreCase("")) {
                        admobBannerId = placement.getPlacementId();
                        admobBannerId = admobBannerId.trim();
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
