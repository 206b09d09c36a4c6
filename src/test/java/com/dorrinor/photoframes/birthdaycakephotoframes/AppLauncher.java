package com.dorrinor.photoframes.birthdaycakephotoframes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/**
 * Starts the app in its host, as the README says: the backend stand-in on a folder of placeholder
 * files, the manifest's launcher, its permissions granted as a user tapping Allow would, then each
 * screen that the app opens, and a picture of the last one. The host's parts are played here: it
 * opens the screens the app starts, hands results back, grants what is asked and is the camera.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    /**
     * Screens still open, oldest first; the last one is in front.
     */
    final List<Activity> screens = new ArrayList<>();
    /**
     * Who started each screen for a result, or null when it was not started for one; used to hand
     * its result back.
     */
    final Map<Activity, ShadowActivity.IntentForResult> callers = new HashMap<>();
    /**
     * The last prompt answered on each screen, so that each prompt is answered only once.
     */
    final Map<Activity, Object> answeredPrompts = new HashMap<>();
    Activity last;

    @Test
    public void launch() throws Exception {
        File folder = new File("target/backend").getAbsoluteFile();
        BackendServer server = Backend.start(folder, Backend.settings(), "balloons.png", "candles.png", "ribbon.png");
        Backend.point(server);
        System.out.println("Backend stand-in: " + Global.baseUrl + " serving " + folder);
        Host.installFontProvider();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(launcher, null);

        // -Dtaps=btn_start,llStart taps those views (in the screen or its dialog), one a second
        // while the app is quiet; "gridview" taps the first item, "tvw=Happy birthday" types, "back"
        // presses Back.
        Deque<String> taps = new ArrayDeque<>(Arrays.asList(System.getProperty("taps", "").split(",")));
        // An empty property splits into one empty step, which is dropped.
        taps.remove("");
        // Stops after 60 quiet rounds, about three seconds, or when every screen has closed.
        for (int quiet = 0; quiet < 60 && !screens.isEmpty(); quiet++) {
            // The app's clock moves on with the host's.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            if (step()) {
                quiet = 0;
            } else if (quiet >= 20 && !taps.isEmpty() && tap(taps.peek())) {
                System.out.println("Tap: " + taps.pop());
                quiet = 0;
            }
        }

        // When every screen has closed, the picture is taken of the last one opened.
        Activity screen = screens.isEmpty() ? last : screens.get(screens.size() - 1);
        View view = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawn twice, a frame apart in the app's time, as a screen is: fades then finish.
        view.draw(new Canvas(picture));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        view.draw(new Canvas(picture));
        File file = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Backend requests: " + server.requests);
        server.stop();
        System.out.println("Picture of " + screen.getClass().getSimpleName() + ": " + file);
    }

    void open(Intent intent, ShadowActivity.IntentForResult caller) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        screens.add(screen);
        callers.put(screen, caller);
        last = screen;
        System.out.println("Screen: " + type.getSimpleName());
    }

    /** Does the host's next piece of work; false when there was none. */
    boolean step() throws Exception {
        for (Activity screen : new ArrayList<>(screens)) {
            ShadowActivity.PermissionsRequest prompt = shadowOf(screen).getLastRequestedPermission();
            // Compared by identity, so a prompt is answered once while a new one on the same
            // screen is still answered.
            if (prompt != null && answeredPrompts.get(screen) != prompt) {
                answeredPrompts.put(screen, prompt);
                System.out.println("Allow: " + String.join(", ", prompt.requestedPermissions));
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(prompt.requestedPermissions);
                // A zero-filled int array means PERMISSION_GRANTED for every permission.
                screen.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, new int[prompt.requestedPermissions.length]);
                return true;
            }
        }
        // The app starts screens from the one in front, which gets the results.
        Activity top = screens.get(screens.size() - 1);
        ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
        // Only an explicit intent names a screen class to open.
        if (started != null && started.intent.getComponent() != null) {
            // A negative request code means a plain startActivity, so no result goes back.
            open(started.intent, started.requestCode >= 0 ? started : null);
            return true;
        } else if (started != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction())) {
            System.out.println("Camera: takes a photo");
            Bitmap photo = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.rgb(120, 180, 230));
            // The photo is written before the result is delivered, so it is in place when
            // RESULT_OK arrives.
            try (FileOutputStream out = new FileOutputStream(new File(Global.hiddenPicturePath, "temp.jpg"))) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // No data intent is sent; the photo exists only as the file.
            shadowOf(top).receiveResult(started.intent, Activity.RESULT_OK, null);
            return true;
        } else if (started != null) {
            // The system's permission prompt is answered above; nothing else here answers.
            return true;
        }
        for (Activity screen : new ArrayList<>(screens)) {
            // One closed screen is handled per step, and its result goes to the screen now in
            // front.
            if (screen.isFinishing()) {
                screens.remove(screen);
                System.out.println("Closed: " + screen.getClass().getSimpleName());
                ShadowActivity.IntentForResult caller = callers.remove(screen);
                if (caller != null && !screens.isEmpty()) {
                    Activity back = screens.get(screens.size() - 1);
                    shadowOf(back).receiveResult(caller.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                }
                return true;
            }
        }
        return false;
    }

    /** Taps the named view of the top screen or its dialog; false while it is not there yet. */
    boolean tap(String step) {
        Activity screen = screens.get(screens.size() - 1);
        if (step.equals("back")) {
            screen.onBackPressed();
            return true;
        }
        String[] parts = step.split("=", 2);
        // getIdentifier answers 0 for an unknown name, which leaves no view to tap.
        int id = screen.getResources().getIdentifier(parts[0], "id", screen.getPackageName());
        // An open dialog takes the tap instead of the screen behind it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = id == 0 ? null : dialog != null && dialog.isShowing() ? dialog.findViewById(id) : screen.findViewById(id);
        if (view instanceof AdapterView) {
            AdapterView<?> items = (AdapterView<?>) view;
            // The non-short-circuit "| true" makes any click attempt count as done, while an empty
            // list keeps the step waiting.
            return items.getCount() > 0 && items.performItemClick(null, 0, 0) | true;
        } else if (view != null && parts.length == 2) {
            ((TextView) view).setText(parts[1]);
            return true;
        }
        return view != null && view.performClick() | true;
    }
}
