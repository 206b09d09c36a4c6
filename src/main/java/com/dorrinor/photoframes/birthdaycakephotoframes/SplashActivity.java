/*
 * Start screen that checks read and write external storage and internet permissions. If all three
 * are granted, it sets the app folder path and runs InitTask; otherwise it requests them, and
 * onRequestPermissionsResult decides whether to continue, ask again or close. InitTask fetches ad
 * settings in the background when online. It then creates the folder on the main thread, waits,
 * sets Global.largeBanner, and replaces the splash with FirstActivity.
 */
package com.dorrinor.photoframes.birthdaycakephotoframes;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;

import ads.cache.ConnectivityChecker;

public class SplashActivity extends AppCompatActivity {
    public String appDir;
    /**
     * Created in onCreate and read by InitTask on its background thread.
     */
    ConnectivityChecker checker = null;

    private void requestStoragePermissions() {
        // Request code 1 is the one onRequestPermissionsResult acts on. The order of the three
        // names fixes the grantResults indices there.
        ActivityCompat.requestPermissions(
                this,
                new String[]{
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.INTERNET"},
                1
        );
    }

    public boolean hasStoragePermissions() {
        int readPermissionGrant = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE");
        int writePermissionGrant = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE");
        int internetPermissionGrant = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.INTERNET");
        // True only when all three checks return PERMISSION_GRANTED.
        return readPermissionGrant == PackageManager.PERMISSION_GRANTED &&
                writePermissionGrant == PackageManager.PERMISSION_GRANTED &&
                internetPermissionGrant == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checker = new ConnectivityChecker(this);

        if (hasStoragePermissions()){
            appDir = Environment.getExternalStorageDirectory()
                    .toString() + "/" + getResources().getString(R.string.app_name);
            new InitTask().execute();
        } else {
            requestStoragePermissions();
        }
    }

    /**
     * Fetches the ad settings in the background when online, then opens FirstActivity.
     */
    private class InitTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            if (checker.isConnected()) {
                // Runs only when online. Offline, the ad globals keep whatever values they already
                // had.
                Global.fetchAdsIfStale(getPackageName());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // create the app's folder if it does not exist
            File file = new File(appDir);
            if (!file.isDirectory()) {
                file.mkdirs();
            }
            try {
                // Runs in onPostExecute on the main thread, holding the splash on screen for 1.5
                // seconds.
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Read later by ShareActivity.showFacebookBanner to choose the banner height.
            Global.largeBanner = getResources().getBoolean(R.bool.isTablet);
            Intent i = new Intent(SplashActivity.this,
                    FirstActivity.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        if (requestCode == 1) {
            // An empty result array, which the platform delivers when the request is interrupted,
            // is ignored, and the splash stays open.
            if (grantResults.length > 0) {
                boolean readExternalStorage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                // Indices 0, 1 and 2 follow the order of the names in requestStoragePermissions.
                boolean writeExternalStorage = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                boolean internetPermissionGrant = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                appDir = Environment.getExternalStorageDirectory()
                        .toString() + "/" + getResources().getString(R.string.app_name);
                if (readExternalStorage && writeExternalStorage && internetPermissionGrant) {
                    new InitTask().execute();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE")
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    // A denial asks again while the system still shows the prompt, so the splash
                    // stays until all three are granted; once it no longer does, the splash closes.
                    requestStoragePermissions();
                } else {
                    // With no rationale to show, the splash closes without opening FirstActivity.
                    finish();
                }
            }
        }
    }
}
