/*
 * Robolectric tests for FirstActivity. They cover the clickable licence text, the start button's
 * wait dialog leading to SliderActivity, how the stored consent status and EEA membership set
 * Global.isNonPersonalized, and the exit question shown on back. The globals and the static EEA
 * flag persist between tests, so setUp and tearDown reset them. answer runs a real question screen
 * to produce the reply passed back to the activity.
 */
package com.dorrinor.photoframes.birthdaycakephotoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ads.cache.AdSettings;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    @Before
    public void setUp() {
        // adConfig and isNonPersonalized are static, so values left by earlier tests would leak
        // in.
        Global.adConfig = new AdSettings();
        Global.isNonPersonalized = false;
    }

    @After
    public void tearDown() {
        // The EEA flag is static and would carry into later tests.
        ConsentInformation.setInEea(false);
    }

    /** FirstActivity opened with the stored consent status, in or out of the EEA, once consent settles. */
    static FirstActivity open(ConsentStatus stored, boolean inEea) {
        // Status and region are set before the activity is built, and the looper is idled after
        // setup so the consent check can settle.
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(stored);
        ConsentInformation.setInEea(inEea);
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startShowsTheWaitDialogThenOpensTheSlider() throws Exception {
        FirstActivity activity = open(ConsentStatus.PERSONALIZED, false);
        TextView licence = activity.findViewById(R.id.txtHTML);
        // The licence text must hold at least one URL span, and LinkMovementMethod is needed for
        // those links to respond to taps.
        assertTrue(((Spanned) licence.getText()).getSpans(0, licence.length(), URLSpan.class).length > 0);
        assertTrue(licence.getMovementMethod() instanceof LinkMovementMethod);

        activity.findViewById(R.id.btn_start).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The wait dialog is dismissed once the next screen starts.
        Intent next = Host.waitForScreen();
        assertEquals(SliderActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void consentSettlesByTheStoredStatusAndTheUsersRegion() {
        // A stored PERSONALIZED status keeps ads personalized even inside the EEA.
        assertFalse(open(ConsentStatus.PERSONALIZED, true).isFinishing() || Global.isNonPersonalized);
        assertTrue(open(ConsentStatus.NON_PERSONALIZED, false) != null && Global.isNonPersonalized);

        FirstActivity outside = open(ConsentStatus.UNKNOWN, false);
        assertFalse(Global.isNonPersonalized);
        // Outside the EEA, an UNKNOWN status leaves ads personalized and hides the policy button.
        assertEquals(View.GONE, outside.findViewById(R.id.imgGDPRPolicy).getVisibility());

        // In the EEA the form shows; closed with no choice made, ads become non-personalized.
        FirstActivity inside = open(ConsentStatus.UNKNOWN, true);
        assertTrue(Global.isNonPersonalized);
        assertEquals(View.VISIBLE, inside.findViewById(R.id.imgGDPRPolicy).getVisibility());

        // The policy button opens the form again, which keeps the status the user settled on.
        ConsentInformation.getInstance(inside).setConsentStatus(ConsentStatus.PERSONALIZED);
        inside.findViewById(R.id.imgGDPRPolicy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Global.isNonPersonalized);
    }

    @Test
    public void backAsksToExitAndOnlyElevenCloses() {
        FirstActivity activity = open(ConsentStatus.PERSONALIZED, false);
        activity.onBackPressed();
        // Back does not finish right away; it opens ExitAppActivity for a result with request code
        // 5.
        ShadowActivity.IntentForResult exit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ExitAppActivity.class.getName(), exit.intent.getComponent().getClassName());
        assertEquals(5, exit.requestCode);

        // A No reply and a cancelled result both keep the activity open; only Yes finishes it.
        shadowOf(activity).receiveResult(exit.intent, Activity.RESULT_OK, answer(ExitAppActivity.class, R.id.btnNo));
        assertFalse(activity.isFinishing());
        shadowOf(activity).receiveResult(exit.intent, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
        shadowOf(activity).receiveResult(exit.intent, Activity.RESULT_OK, answer(ExitAppActivity.class, R.id.btnYes));
        assertTrue(activity.isFinishing());
    }

    /** What the question screen answers when the button is tapped; it closes with RESULT_OK. */
    static Intent answer(Class<? extends Activity> question, int button) {
        // Building the real screen and tapping its button yields the same result intent the caller
        // would receive. The screen must finish with RESULT_OK.
        Activity activity = Robolectric.buildActivity(question).setup().get();
        activity.findViewById(button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }
}
