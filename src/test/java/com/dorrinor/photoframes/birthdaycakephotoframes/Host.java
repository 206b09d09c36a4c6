package com.dorrinor.photoframes.birthdaycakephotoframes;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.util.Base64;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import gms.fonts.FontProvider;

/** What the host does for runs and tests: hands on the screens that the app starts. */
class Host {
    /** The next screen started, passing over the system's permission prompts. */
    static Intent nextScreen() {
        // Permission prompts are started without a component, so they are skipped. Gives null once
        // nothing else has been started.
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /**
     * Installs Google Play services' font provider as the host has it: the package
     * com.google.android.gms, signed with the certificate that the app's font requests name,
     * providing com.google.android.gms.fonts with the app's families.
     */
    static void installFontProvider() {
        Context app = RuntimeEnvironment.getApplication();
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.google.android.gms.fonts";
        provider.packageName = "com.google.android.gms";
        provider.name = FontProvider.class.getName();
        PackageInfo host = new PackageInfo();
        host.packageName = provider.packageName;
        host.providers = new ProviderInfo[]{provider};
        // Only the first dev certificate is installed as the package signature, so a font request
        // matches it only if it names that certificate.
        String cert = app.getResources().getStringArray(R.array.com_google_android_gms_fonts_certs_dev)[0];
        host.signatures = new Signature[]{new Signature(Base64.decode(cert, Base64.DEFAULT))};
        host.applicationInfo = new ApplicationInfo();
        host.applicationInfo.packageName = provider.packageName;
        // The provider shares the package's ApplicationInfo so that it resolves to that installed
        // package.
        provider.applicationInfo = host.applicationInfo;
        shadowOf(app.getPackageManager()).installPackage(host);
        // The families list is static and outlives a test, so it is emptied before this run's
        // names are added.
        FontProvider.families.clear();
        FontProvider.families.addAll(Arrays.asList(app.getResources().getStringArray(R.array.family_names)));
        Robolectric.buildContentProvider(FontProvider.class).create(provider);
    }

    /**
     * Forgets the file provider's roots, which it keeps across tests while each test has its own
     * external storage folder.
     */
    static void forgetFileProviderRoots() throws ReflectiveOperationException {
        // This reads a private field by its name, so it throws NoSuchFieldException if the library
        // renames it.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Idles the main looper until a screen is started, for at most ten seconds. */
    static Intent waitForScreen() throws InterruptedException {
        // 200 rounds of 50 ms sleep give the ten seconds, plus the time spent idling.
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
