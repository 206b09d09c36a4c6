/*
 * Application class that keeps process-wide state in static fields: the consent flag, the ad
 * settings, the placement database, the connectivity helper, the request queue, the decryptor and
 * the storage paths. onCreate builds all of these and derives baseUrl and baseApiUrl by decrypting
 * stored strings with AesDecryptor. fetchAdsIfStale compares the current time with the update time
 * saved in the stored settings and calls fetchAdPlacements when no time is saved or the refresh
 * interval has passed. fetchAdPlacements sends a POST request, saves the returned settings,
 * placements and app lists in AdDatabase, and starts ImageDownloadTask for icons that are missing
 * or under 1 KB. The static members are only usable after onCreate has run.
 */
package com.dorrinor.photoframes.birthdaycakephotoframes;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;

import ads.cache.AdDatabase;
import ads.cache.AdSettings;
import ads.cache.AesDecryptor;
import ads.cache.AppItem;
import ads.cache.ConnectivityChecker;
import ads.JsonResponse;
import ads.cache.StringPair;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import androidx.multidex.MultiDexApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Global extends MultiDexApplication {
    /**
     * Decrypted in onCreate to form baseUrl; the next two fields are the arguments used to build
     * the AesDecryptor.
     */
    private String apiKeyHash="a37ff572a9b3db8745a426d7fc0a93af8f65709fa98d8e7c5917f28df8cee563";
    private String cipherKey="SBODT0K2F0S69HlD";
    private String saltKey="t0AJ8G4J5BZ6cUw8";
    private static RequestQueue requestQueue;
    public static String baseUrl;
    public static String baseApiUrl;
    public static String folderName;
    public static String picturesDir;
    public static String hiddenPicturePath;
    private static AppState appState;
    String packageDataDir;
    static AdDatabase configManager;
    public static boolean isNonPersonalized;
    public static AesDecryptor cipher;
    private static Context appContext;
    /**
     * Reassigned from configManager.getAdConfig(), whose result callers check for null before use.
     */
    public static AdSettings adConfig = new AdSettings();
    public static ConnectivityChecker connectivityHelper = null;
    public static boolean largeBanner = false;
    /**
     * Set by fetchAdsIfStale and passed to saveAdConfig as the time this fetch is stored under;
     * lastUpdateTime and minIntervalMinutes hold the values read from the last stored settings.
     */
    public static String currentTimestamp = "";
    public static String lastUpdateTime = "";
    public static int minIntervalMinutes = 0;

    public static ArrayList<AppItem> appItems=new ArrayList<>();

    public static AppState getAppState() {
        return appState;
    }

    /**
     * Canonical paths resolve ".." and symbolic links, and adding the separator stops a sibling
     * such as base + "2/x" from matching. Example: a key of "../a.png" resolves outside the
     * directory and returns false.
     */
    private static boolean isInsidePicturesDir(File file) throws IOException {
        String base = new File(picturesDir).getCanonicalPath();
        return file.getCanonicalPath().startsWith(base + File.separator);
    }

    /**
     * Replaces adConfig with an empty AdSettings before the request is sent, so until a response
     * arrives, or when it fails, readers see empty settings.
     */
    public static void fetchAdPlacements(String packageName)
    {
        try {
            String encodedValue = appContext.getResources().getString(R.string.ads);
            String decodedValue = new String(cipher.decrypt(encodedValue));
            // The URL is baseUrl, followed by the decrypted resource path, then "/" and the
            // package name.
            String requestUrl=baseUrl+decodedValue.trim()+"/"+packageName;
            adConfig=new AdSettings();

            StringRequest jsonObjReq = new StringRequest(
                    Request.Method.POST, requestUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(final String response) {
                            JsonResponse jsonResponse = new JsonResponse();
                            jsonResponse.setBody(response);

                            try {
                                JSONObject jObj = new JSONObject(jsonResponse.getBody());

                                // Data is stored only when success equals 1. getJSONArray throws
                                // if a list is missing, which stops the lists that follow it from
                                // being processed.
                                if (jObj.getInt("success") == 1) {
                                    JSONObject resultObject=jObj.getJSONObject("result");
                                    configManager.saveAdConfig(resultObject, currentTimestamp);

                                    JSONArray placementList=resultObject.getJSONArray("placement_list");
                                    if(placementList!=null && placementList.length()!=0)
                                    {
                                        for(int i=0;i<placementList.length();i++)
                                        {
                                            JSONObject placementObject=placementList.getJSONObject(i);
                                            configManager.savePlacement(placementObject);
                                        }
                                    }

                                    // app_list and choose_package are read from the top-level
                                    // object, not from result; each saved app gets its position i
                                    // in the list.
                                    JSONArray moreAppList=jObj.getJSONArray("app_list");
                                    if(moreAppList!=null && moreAppList.length()!=0)
                                    {
                                        for(int i=0;i<moreAppList.length();i++)
                                        {
                                            JSONObject appObject=moreAppList.getJSONObject(i);
                                            configManager.saveApp(appObject, i);
                                        }
                                    }

                                    JSONArray multiAppList=jObj.getJSONArray("choose_package");
                                    if(multiAppList!=null && multiAppList.length()!=0)
                                    {
                                        for(int i=0;i<multiAppList.length();i++)
                                        {
                                            JSONObject appObject=multiAppList.getJSONObject(i);
                                            StringPair stringPair=new StringPair();
                                            stringPair.setValue(appObject.getString("app_icon_url"));
                                            stringPair.setKey(appObject.getString("app_icon"));

                                            File file = new File(Global.picturesDir,stringPair.getKey());

                                            // Icon names that resolve outside picturesDir are not
                                            // downloaded, but the app entry is still saved below.
                                            if(isInsidePicturesDir(file))
                                            {
                                                if(!file.exists())
                                                {
                                                    ImageDownloadTask imageDownloadTask = new ImageDownloadTask();
                                                    imageDownloadTask.execute(stringPair);
                                                }
                                                else
                                                {
                                                    // Size is whole KB by integer division: 900 bytes
                                                    // gives 0, so the icon is downloaded again, and 2048
                                                    // bytes gives 2, so it is kept.
                                                    int size=Integer.parseInt(String.valueOf(file.length()/1024));
                                                    if(size==0)
                                                    {
                                                        ImageDownloadTask imageDownloadTask = new ImageDownloadTask();
                                                        imageDownloadTask.execute(stringPair);
                                                    }
                                                }
                                            }
                                            configManager.saveMultiApp(appObject);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                // Errors are ignored, and adConfig keeps the empty instance set above.
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("app_package", packageName);
                    params.put("no_apps", "18");
                    params.put("is_multiple_select", "true");

                    return params;
                }
            };

            // The request is queued only when online; the queue is created here on first use when
            // onCreate ran without a connection.
            if (connectivityHelper.isConnected()) {
                if(requestQueue==null)
                    requestQueue= Volley.newRequestQueue(appContext);
                // Adding request to request queue
                requestQueue.add(jsonObjReq);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * AdMob reads the "npa" extra set to "1" as a request for non-personalized ads.
     */
    public static Bundle createAdRequestExtras() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    public static void fetchAdsIfStale(String packageName) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        currentTimestamp = sdf.format(cal.getTime());

        // If the stored settings are null, lastUpdateTime keeps its current value, which starts as
        // "", so the first run always fetches.
        adConfig=configManager.getAdConfig();
        if(adConfig!=null)
        {
            lastUpdateTime  = adConfig.getMyUpdateTime();
            minIntervalMinutes=adConfig.getAutoTime();
        }

        // An empty saved time skips the age check and goes straight to fetching.
        if (lastUpdateTime.equalsIgnoreCase("") || lastUpdateTime == "" ) {

        } else {
            Date currTime = null;
            Date savedTime = null;

            try {
                currTime = sdf.parse(currentTimestamp);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                savedTime = sdf.parse(lastUpdateTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The difference is in milliseconds and is converted to minutes only when positive. A
            // negative difference stays negative, so it is below any interval of zero or more and
            // the fetch is skipped. Example: saved 10:00, now 10:45 and an interval of 60 gives
            // 45, which is below 60, so the method returns.
            long diffInMinutes = currTime.getTime() - savedTime.getTime();

            if(diffInMinutes>0) {
                diffInMinutes =  diffInMinutes / (60 * 1000);
            }
            if(minIntervalMinutes<0) {
                minIntervalMinutes=0;
            }

            // skip the request while the cached config is younger than the refresh interval
            if (diffInMinutes < minIntervalMinutes)
                return;
        }
        fetchAdPlacements(packageName);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // These four must be created first, because every static helper in this class and
        // FirstActivity rely on them.
        connectivityHelper=new ConnectivityChecker(getApplicationContext());
        appState = new AppState(getApplicationContext());
        appContext = getApplicationContext();
        configManager =new AdDatabase(getApplicationContext());

        // Both paths are built from external storage plus the dir_paths resource;
        // hiddenPicturePath is a dot-prefixed folder inside the package directory.
        packageDataDir= Environment.getExternalStorageDirectory().toString()+getResources().getString(R.string.dir_paths)+getPackageName();
        picturesDir= Environment.getExternalStorageDirectory().toString()+getResources().getString(R.string.dir_paths)+getResources().getString(R.string.tmp_picture);
        hiddenPicturePath=packageDataDir+"/." +getResources().getString(R.string.tmp_picture);

        File pPath = new File(picturesDir);

        if(!pPath.exists()){
            // mkdir creates only the last directory level, not any missing parents, and its result
            // is not checked.
            pPath.mkdir();
        }

        // The decryptor must exist before baseUrl is decrypted, and fetchAdPlacements and
        // ImageDownloadTask use it later.
        cipher=new AesDecryptor(saltKey, cipherKey);
        try {
            baseUrl=new String(cipher.decrypt(apiKeyHash));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        String pfrm=null;

        try {
            pfrm=new String(cipher.decrypt(getResources().getString(R.string.lsr_pfrm)));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        baseUrl=baseUrl.trim();

        // If the platform string could not be decrypted, baseApiUrl stays null.
        if(pfrm!=null)
            baseApiUrl=baseUrl+pfrm.trim();

        folderName=getResources().getString(R.string.folder);

        if (connectivityHelper.isConnected()) {
            // The queue is created only when online at startup; otherwise fetchAdPlacements
            // creates it later.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
    }

    /**
     * Each StringPair carries a file name as its key and an encrypted path as its value. The
     * download URL is baseUrl plus folderName plus the decrypted path, and the file is written
     * inside picturesDir. Any error is printed, and the result is always null.
     */
    static class ImageDownloadTask extends AsyncTask<StringPair, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(StringPair... stringPairs) {
            try {
                File outFile = new File(picturesDir, stringPairs[0].getKey());
                // The path is checked again here, so a name that resolves outside picturesDir is
                // never written.
                if (!isInsidePicturesDir(outFile))
                    return null;

                String encodedValue = stringPairs[0].getValue();
                String decodedValue = new String(cipher.decrypt(encodedValue));
                String requestUrl=baseUrl+folderName+decodedValue.trim();

                URL url = null;
                url = new URL(requestUrl);
                URLConnection connection = null;
                connection = url.openConnection();
                connection.connect();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // Output stream to write file
                OutputStream output = new FileOutputStream(outFile);
                // Copies in 1024-byte chunks and writes only the count actually read, so the last
                // partial chunk is written with its exact length.
                byte data[] = new byte[1024];

                int count;
                while ((count = input.read(data)) != -1)
                    output.write(data, 0, count);

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }
}
