package com.dorrinor.photoframes.birthdaycakephotoframes;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

/** What the host does for runs and tests: hands on the screens that the app starts. */
class Host {
    /** The next screen started, passing over the system's permission prompts. */
    static Intent nextScreen() {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /** Idles the main looper until a screen is started, for at most ten seconds. */
    static Intent waitForScreen() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = nextScreen();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }
}
