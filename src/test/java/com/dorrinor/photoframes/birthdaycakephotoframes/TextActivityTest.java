/*
 * Tests the text screen: colour picking, font selection through the font provider that Host
 * installs, and the result the screen returns on OK or exit. setUp resets the static font index
 * and text colour in AppConstants before building the screen, so each test starts from the first
 * font and black.
 */
package com.dorrinor.photoframes.birthdaycakephotoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import color.picker.dialog.ColorPickerDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextActivityTest {
    TextActivity activity;
    EditText field;

    @Before
    public void setUp() {
        // The provider must be installed before the screen is built, so its font requests for the
        // listed families can be answered.
        Host.installFontProvider();
        AppConstants.fontIndex = 0;
        AppConstants.textColor = Color.BLACK;
        activity = Robolectric.buildActivity(TextActivity.class).setup().get();
        field = activity.findViewById(R.id.tvw);
    }

    /** Picks the colour of the swatch at index in the colour picker that the colour button opens. */
    static void pickColor(int index) {
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        // The first child of the picker's content view holds the swatches in order, so index
        // selects one directly. Picking a swatch is expected to dismiss the dialog.
        ViewGroup swatches = (ViewGroup) picker.findViewById(android.R.id.content);
        ((ViewGroup) swatches.getChildAt(0)).getChildAt(index).performClick();
        assertTrue(!picker.isShowing());
    }

    @Test
    public void okReturnsTheTextWithItsFontAndColour() throws Exception {
        activity.findViewById(R.id.btnColor).performClick();
        pickColor(3);
        // Swatch 3 gives red. The text, the hint and the colour button's background all take the
        // chosen colour.
        assertEquals(Color.RED, field.getCurrentTextColor());
        assertEquals(Color.RED, field.getHintTextColors().getDefaultColor());
        assertEquals(Color.RED, ((ColorDrawable) activity.findViewById(R.id.btnColor).getBackground()).getColor());

        Gallery fonts = activity.findViewById(R.id.fontGalley);
        // The gallery shows one entry per name in the family_names resource.
        assertEquals(activity.getResources().getStringArray(R.array.family_names).length, fonts.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        Typeface before = field.getTypeface();
        // The selection listener is called directly with position 1. The typeface arrives from the
        // provider later, so the loop waits about five seconds at most for it to change.
        activity.onItemSelected(fonts, null, 1, 1);
        for (int i = 0; i < 100 && field.getTypeface() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(field.getTypeface());
        assertTrue(field.getTypeface() != before && field.getTypeface() != Typeface.DEFAULT);

        field.setText("Happy birthday");
        activity.findViewById(R.id.btn_OK).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Happy birthday", result.getStringExtra("text"));
        // The result carries the font's position in the gallery, not a typeface object.
        assertEquals(1, result.getIntExtra("textTypeface", -1));
        assertEquals(Color.RED, result.getIntExtra("textColor", 0));
    }

    @Test
    public void aBlankTextBecomesEnterTextAndExitReturnsNothing() {
        // Text that is only whitespace counts as blank. OK then returns the enter_text string.
        field.setText("   ");
        activity.findViewById(R.id.btn_OK).performClick();
        assertEquals(activity.getString(R.string.enter_text), shadowOf(activity).getResultIntent().getStringExtra("text"));

        // A second screen is needed because the first has already finished.
        TextActivity other = Robolectric.buildActivity(TextActivity.class).setup().get();
        other.findViewById(R.id.btn_Exit).performClick();
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
        // Exit finishes with RESULT_CANCELED and no result intent.
        assertNull(shadowOf(other).getResultIntent());
    }
}
