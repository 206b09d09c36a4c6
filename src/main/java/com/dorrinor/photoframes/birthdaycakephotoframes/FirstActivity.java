/*
 * Start screen that settles the user's ad-consent choice, then loads the ad settings and opens the
 * slider screen, while getting an interstitial ready for later navigation. The consent result from
 * requestConsentInfo or the consent form is stored in the shared Global.isNonPersonalized flag,
 * which loadAdMobInterstitial reads when it builds a request. prepareInterstitial picks a network
 * from Global.getAppState().adType (1 loads AdMob, 2 loads Facebook) and loads an ad without
 * showing it. Navigation that may show an ad goes through launchWithAd, which stores the target in
 * the pending fields, waits in WaitAdTask, and then calls showInterstitial. showInterstitial
 * either shows a loaded ad, whose close or error callback calls finishOrLaunch, or calls
 * finishOrLaunch directly, which starts the stored target.
 */
package com.dorrinor.photoframes.birthdaycakephotoframes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;

import ads.cache.ConnectivityChecker;
import ads.cache.Placement;

import java.net.MalformedURLException;
import java.net.URL;

public class FirstActivity extends Activity {

    public static String TAG = "GDPR";
    /**
     * Built by showConsentForm and read by showLoadedConsentForm once the form's load callback
     * fires.
     */
    private ConsentForm consentForm;
    Context activityContext;
    String facebookAdId;
    String adMobId;
    /**
     * Stays null until onCreate assigns it; the start button, launchWithAd, onBackPressed and both
     * tasks dereference it.
     */
    ConnectivityChecker networkHelper = null;

    /**
     * Appended to a network's placement resource name to form the key looked up in
     * Global.configManager, e.g. the admob_inter string followed by "DoneActivity".
     */
    String placementSuffix = "DoneActivity";

    /**
     * Only one of these two is created per prepareInterstitial call, chosen by the current adType.
     */
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial = null;
    private InterstitialAd facebookInterstitial = null;

    /**
     * Pending navigation: launchWithAd writes these three fields, and finishOrLaunch launches the
     * stored intent and resets them after an ad closes, fails or is skipped.
     */
    Intent pendingIntent = null;
    int pendingRequestCode = 0;
    Boolean pendingFinish = false;
    /**
     * Set to false by prepareInterstitial when the placement has no ID, which makes launchWithAd
     * navigate at once instead of waiting for an ad.
     */
    Boolean adsEnabled = true;

    /**
     * Asks for the stored consent status for the publisher ID. On UNKNOWN, the form is shown only
     * when the library's isRequestLocationInEeaOrUnknown() check is true; otherwise ads default to
     * personalized.
     */
    private void requestConsentInfo() {
        ConsentInformation consentInformation =  ConsentInformation.getInstance(this);
        String[] publisherIds = {getResources().getString(R.string.a_PublisherID)};

        // The listener runs asynchronously, so consent may be resolved only after onCreate has
        // returned and setupViews has run.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {

                switch (consentStatus) {
                    case PERSONALIZED:
                        Log.d(TAG, "Showing Personalized ads");
                        setPersonalized();
                        break;
                    case NON_PERSONALIZED:
                        Log.d(TAG, "Showing Non-Personalized ads");
                        setNonPersonalized();
                        break;
                    case UNKNOWN:
                        Log.d(TAG, "Requesting Consent");
                        if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
                            showConsentForm();
                        } else {
                            setPersonalized();
                        }

                        break;
                }
            }
            // On failure nothing is set, so Global.isNonPersonalized keeps its current value,
            // which for an unset static boolean is false.
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {

            }
        });
    }

    /**
     * Called from WaitDataTask after the settings are read; it only starts loading an
     * interstitial, when online and with settings present, and opens SliderActivity straight away
     * without waiting for the ad.
     */
    private void openNextScreen() {
        if(networkHelper.isConnected()&& Global.adConfig != null)
        {
            prepareInterstitial();
        }

        //Start slider class
        Intent intent= new Intent(this, SliderActivity.class);
        startActivity(intent);
    }

    private void setupViews() {

        // The start button runs WaitDataTask, so the settings are read off the main thread before
        // openNextScreen runs.
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    try
                    {
                        WaitDataTask waitDataTask = new WaitDataTask();
                        waitDataTask.execute();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
            }
        });

        TextView textView=(TextView) findViewById(R.id.txtHTML);
        textView.setText(Html.fromHtml(getResources().getString(R.string.licesense_one)));
        // LinkMovementMethod makes the links in the HTML licence text tappable.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // The policy button is shown only under the same isRequestLocationInEeaOrUnknown() check that
        // decides whether the consent form appears automatically.
        ConsentInformation consentInformation =  ConsentInformation.getInstance(getBaseContext());
        if(consentInformation.isRequestLocationInEeaOrUnknown())
        {
            findViewById(R.id.imgGDPRPolicy).setVisibility(View.VISIBLE);
            findViewById(R.id.imgGDPRPolicy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showConsentForm();
                }
            });
        }
        else
        {
            findViewById(R.id.imgGDPRPolicy).setVisibility(View.GONE);
        }

    }

    /**
     * Builds the form with both the personalized and the non-personalized option and starts
     * loading it; the form is shown only later, from onConsentFormLoaded.
     */
    private void showConsentForm()
    {
        URL privacyUrl = null;
        try { privacyUrl = new URL("https://policy.example/privacy"); }
        catch (MalformedURLException e) { e.printStackTrace(); }

        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        Log.d(TAG, "Requesting Consent: onConsentFormLoaded");
                        showLoadedConsentForm();
                    }
                    @Override
                    public void onConsentFormError(String errorDescription) {
                        Log.d(TAG, "Requesting Consent: onConsentFormError. Error - " + errorDescription);
                    }
                    @Override
                    public void onConsentFormOpened() {
                        Log.d(TAG, "Requesting Consent: onConsentFormOpened");
                    }
                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        Log.d(TAG, "Requesting Consent: onConsentFormClosed");
                        // When the user prefers an ad-free option, the stored consent status is
                        // left unchanged.
                        if (userPrefersAdFree) {
                            Log.d(TAG, "Requesting Consent: User prefers AdFree");
                        }
                        else {
                            Log.d(TAG, "Requesting Consent: Requesting consent again");
                            switch (consentStatus) {
                                case PERSONALIZED:
                                    setPersonalized();
                                    break;
                                case NON_PERSONALIZED:
                                    setNonPersonalized();
                                    break;
                                // An UNKNOWN status after the form closes is treated as
                                // non-personalized, whereas requestConsentInfo falls back to
                                // personalized outside the check.
                                case UNKNOWN:
                                    setNonPersonalized();
                                    break;
                            }
                        }
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        consentForm.load();
    }

    private void showLoadedConsentForm() {

        if (consentForm == null){ Log.d(TAG, "Consent form is null"); }

        if (consentForm != null) {
            Log.d(TAG, "Showing consent form");

            // The form is not shown while the activity is finishing, so no dialog is attached to a
            // closing window.
            if (!isFinishing()) {
                consentForm.show();
            }
        }
        else {
            Log.d(TAG, "Not Showing consent form");
        }
    }

    /**
     * Both setters store the status in the consent library and mirror it in
     * Global.isNonPersonalized, which later ad requests read.
     */
    private void setNonPersonalized() {
        ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        Global.isNonPersonalized = true;
    }

    private void setPersonalized() {
        ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.PERSONALIZED);
        Global.isNonPersonalized = false;
    }

    /**
     * Shows the ad for the current adType if it is loaded, otherwise continues navigation at once,
     * then rotates adType so the next call tries another network. Expects Global.adConfig to be
     * non-null.
     */
    public void showInterstitial(){
        int adType = Global.getAppState().adType;
        if(adType == 1 && Global.adConfig.getIsAdmobInter() && Global.adConfig.getActiveAdmob()){
            if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
                adMobInterstitial.show();
            }
            else {
                finishOrLaunch();
            }
            // move on to the next enabled network for the following interstitial
            Global.getAppState().adType = (Global.getAppState().adType == 1 && Global.adConfig.getIsFbInter() && Global.adConfig.getActiveFb()) ? 2 : Global.getAppState().adType;
            Global.getAppState().adType = (Global.getAppState().adType == 1 && Global.adConfig.getIsStartappInter() && Global.adConfig.getActiveStartapp()) ? 3 : Global.getAppState().adType;
        }else if(Global.getAppState().adType == 2 && Global.adConfig.getIsFbInter() && Global.adConfig.getActiveFb()){
            // Check if fb_ad is loaded and ready to be displayed
            if (facebookInterstitial != null && facebookInterstitial.isAdLoaded())
                facebookInterstitial.show();
            else
                finishOrLaunch();
            // Example with adType 2: if Startapp is enabled it becomes 3 and the next line skips;
            // otherwise it becomes 1 when AdMob is enabled.
            Global.getAppState().adType = (Global.getAppState().adType == 2 && Global.adConfig.getIsStartappInter() && Global.adConfig.getActiveStartapp()) ? 3 : Global.getAppState().adType;
            Global.getAppState().adType = (Global.getAppState().adType == 2 && Global.adConfig.getIsAdmobInter() && Global.adConfig.getActiveAdmob()) ? 1 : Global.getAppState().adType;
        }else{
            finishOrLaunch();
        }

    }

    /**
     * A requestCode above 0 makes the target start for a result, and finish true closes this
     * activity after launching. The ad wait runs only when online, at least one network has
     * interstitials enabled and active, and adsEnabled is true; otherwise the target starts
     * immediately.
     */
    public void launchWithAd(Intent intent, int requestCode, boolean finish){
        try {
            pendingIntent = intent;
            pendingRequestCode = requestCode;
            pendingFinish = finish;

            if (networkHelper.isConnected() && ((Global.adConfig.getActiveFb() && Global.adConfig.getIsFbInter()) || (Global.adConfig.getActiveStartapp() && Global.adConfig.getIsStartappInter())|| (Global.adConfig.getActiveAdmob() && Global.adConfig.getIsAdmobInter())) && adsEnabled) {
                WaitAdTask waitAdTask = new WaitAdTask();
                waitAdTask.execute();
            }
            else {
                finishOrLaunch();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each branch that launches also clears pendingIntent, so a repeated callback, such as an
     * error followed by a close, does not start the target a second time.
     */
    public void finishOrLaunch(){
        if (pendingIntent != null)
        {
            // Launches for a result and keeps this activity open; pendingFinish is not reset in
            // this branch.
            if (pendingRequestCode > 0)
            {
                startActivityForResult(pendingIntent, pendingRequestCode);
                pendingIntent = null;
                pendingRequestCode = 0;
            }
            else
            {
                if(!pendingFinish)
                {
                    startActivity(pendingIntent);
                    pendingIntent = null;
                    pendingRequestCode = 0;
                    pendingFinish = false;
                }
                else {
                    startActivity(pendingIntent);
                    pendingIntent = null;
                    pendingRequestCode = 0;
                    pendingFinish = false;
                    finish();
                }
            }
        }
        else if(pendingFinish)
        {
            finish();
        }
    }

    /**
     * With non-personalized consent, the "npa" extras are attached through AdMobAdapter. Both the
     * close callback onAdClosed() and the load-failure callback onAdFailedToLoad(int) continue the
     * pending navigation.
     */
    public void loadAdMobInterstitial() {
        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        adMobInterstitial.setAdUnitId(adMobId);

        com.google.android.gms.ads.AdRequest.Builder adRequestBuilder;
        if (Global.isNonPersonalized) {
            adRequestBuilder = new com.google.android.gms.ads.AdRequest.Builder();
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, Global.createAdRequestExtras());
        } else {
            adRequestBuilder = new com.google.android.gms.ads.AdRequest.Builder();
        }

        // The test device ID from resources is added to every request, personalized or not.
        adRequestBuilder.addTestDevice(getResources().getString(R.string.a_TestDeviceID));

        com.google.android.gms.ads.AdRequest adRequest=adRequestBuilder.build();

        adMobInterstitial.loadAd(adRequest);
        adMobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                finishOrLaunch();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                finishOrLaunch();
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
     * Example: with adType 1 and AdMob enabled and active, the key is the admob_inter string plus
     * placementSuffix. A missing placement or an empty ID sets adsEnabled to false and loads
     * nothing. An adType other than 1 or 2 loads nothing and leaves adsEnabled as it was.
     */
    public void prepareInterstitial() {
        Placement placement;
        if(Global.adConfig.getIsAdmobInter() && Global.getAppState().adType == 1 && Global.adConfig.getActiveAdmob()){

            placement=  Global.configManager.findPlacement(getResources().getString(R.string.admob_inter)+placementSuffix);
            if(placement==null || placement.getPlacementId().equalsIgnoreCase(""))
            {
                adsEnabled = false;
                return;
            }
            // getting ad id
            adMobId= placement.getPlacementId();
            adMobId=adMobId.trim();

            loadAdMobInterstitial();
            adsEnabled = true;
        }else if(Global.adConfig.getIsFbInter() && Global.getAppState().adType == 2 && Global.adConfig.getActiveFb()){
            placement=  Global.configManager.findPlacement(getResources().getString(R.string.fb_inter)+placementSuffix);
            if(placement==null || placement.getPlacementId().equalsIgnoreCase(""))
            {
                adsEnabled = false;
                return;
            }
            // getting ad id
            facebookAdId= placement.getPlacementId();
            facebookAdId=facebookAdId.trim();

            loadFacebookInterstitial();
            adsEnabled = true;
        }
    }

    /**
     * Uses the facebookAdId set by prepareInterstitial. Both dismissal and any error, including a
     * load failure before showing, call finishOrLaunch; with no pending intent and pendingFinish
     * false, that call does nothing.
     */
    public  void loadFacebookInterstitial(){
        facebookInterstitial = new InterstitialAd(FirstActivity.this, facebookAdId);
        facebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                finishOrLaunch();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                finishOrLaunch();
            }

            @Override
            public void onAdLoaded(Ad ad) {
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
        // The ad is only loaded here; it is shown later by showInterstitial once isAdLoaded() is
        // true.
        facebookInterstitial.loadAd();
    }

    /**
     * Only request code 5, the exit screen started by onBackPressed, is handled. RESULT_OK with a
     * "code" extra of "11" closes this activity, and every other outcome loads a fresh
     * interstitial for the next back press. If the data or the extra is missing, the exception is
     * caught and no ad is loaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode==5) {
            try {
                if (resultCode == RESULT_OK) {
                    if (data.getStringExtra("code").equals("11")) {
                        finish();
                    }
                    else if(networkHelper.isConnected()&& Global.adConfig != null)
                    {
                        prepareInterstitial();
                    }
                }
                else if(networkHelper.isConnected()&& Global.adConfig != null)
                {
                    prepareInterstitial();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Always opens the exit screen with request code 5, so this activity stays open and
        // onActivityResult handles the outcome.
        Intent intent = new Intent(this, ExitAppActivity.class);
        if (networkHelper.isConnected() && Global.adConfig != null) {
            // When AdMob is the current network but its ad is not loaded, the ad wait is skipped
            // and the exit screen opens directly; any other network lets launchWithAd decide.
            if ((Global.getAppState().adType == 1 && Global.adConfig.getIsAdmobInter() && Global.adConfig.getActiveAdmob())) {
                if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
                    launchWithAd(intent, 5, false);
                } else {
                    startActivityForResult(intent, 5);
                }
            }else {
                launchWithAd(intent, 5, false);
            }
        } else {
            startActivityForResult(intent, 5);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestConsentInfo();
        // Must be assigned before setupViews enables the buttons, because WaitDataTask,
        // openNextScreen and onBackPressed read it.
        networkHelper=new ConnectivityChecker(this);

        setContentView(R.layout.activity_first);

        // Read by WaitAdTask as the context for its progress dialog.
        activityContext = this;

        setupViews();

    }

    @Override
    public void onDestroy()
    {
        // Releases the Facebook interstitial before the activity is torn down.
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
            facebookInterstitial = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Shows a non-cancelable wait dialog, reads the stored ad settings in the background, and then
     * opens the next screen.
     */
    private class WaitDataTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog=new ProgressDialog(FirstActivity.this);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if(progressDialog!=null) {
                    progressDialog.setMessage(getResources().getString(R.string.msg_wait));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // When offline nothing is read and Global.adConfig keeps its current value; when
            // online, getAdConfig() may return null, which openNextScreen checks before preparing
            // an ad.
            if(networkHelper.isConnected()){
                if(Global.configManager!=null)
                    Global.adConfig=Global.configManager.getAdConfig();
                if(Global.adConfig!=null)
                    Global.getAppState().setAdSettings(Global.adConfig);
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // The dialog is dismissed only when the activity is not finishing, but
                // openNextScreen runs either way.
                if(!isFinishing()) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                openNextScreen();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Keeps a non-cancelable "loading ad" dialog up for about one second before calling
     * showInterstitial on the main thread.
     */
    private class WaitAdTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog=new ProgressDialog(activityContext);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if(progressDialog!=null) {
                    progressDialog.setMessage(getResources().getString(R.string.msg_ads));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try{
                // A failed or interrupted sleep is only printed, and onPostExecute still runs.
                Thread.sleep(1000);
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if(progressDialog!=null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                showInterstitial();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
