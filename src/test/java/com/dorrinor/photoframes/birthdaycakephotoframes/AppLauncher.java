package com.dorrinor.photoframes.birthdaycakephotoframes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import backend.BackendServer;

/**
 * Starts the app in its host, as the README says: the backend stand-in on a folder of placeholder
 * files, the manifest's launcher, its permissions granted as a user tapping Allow would, then each
 * screen that the app opens, and a picture of the last one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        File folder = new File("target/backend").getAbsoluteFile();
        BackendServer server = Backend.start(folder, Backend.settings(), "balloons.png", "candles.png", "ribbon.png");
        Global.baseUrl = server.baseUrl();
        Global.baseApiUrl = server.frameListUrl();
        System.out.println("Backend stand-in: " + Global.baseUrl + " serving " + folder);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        String[] permissions = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        System.out.println("Allow: " + String.join(", ", permissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        screen.onRequestPermissionsResult(1, permissions, new int[permissions.length]);

        // -Dtaps=btn_start,llStart taps those views, each on the first screen that shows it.
        Deque<String> taps = new ArrayDeque<>(Arrays.asList(System.getProperty("taps", "").split(",")));
        taps.remove("");
        for (Intent next = Host.waitForScreen(); next != null; next = Host.waitForScreen()) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
            System.out.println("Screen: " + type.getSimpleName());
            shadowOf(Looper.getMainLooper()).idle();
            int id = taps.isEmpty() ? 0 : screen.getResources().getIdentifier(taps.peek(), "id", screen.getPackageName());
            View view = id == 0 ? null : screen.findViewById(id);
            if (view != null) {
                System.out.println("Tap: " + taps.pop());
                view.performClick();
            }
        }

        View view = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        File file = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Backend requests: " + server.requests);
        server.stop();
        System.out.println("Picture of " + screen.getClass().getSimpleName() + ": " + file);
    }
}
