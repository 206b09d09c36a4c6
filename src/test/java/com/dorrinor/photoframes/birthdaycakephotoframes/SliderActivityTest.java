/*
 * Checks the home screen's auto-advancing pager, that the pager stops moving once the screen is
 * destroyed, and that its album, start and rate buttons open the expected screens. Timing uses
 * real wall-clock time, and the main looper is idled in short loops so the pager's scheduled moves
 * actually run.
 */
package com.dorrinor.photoframes.birthdaycakephotoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SliderActivityTest {

    @Test
    public void theSliderMovesOnEveryTwoSecondsAndWrapsToTheFirst() throws Exception {
        SliderActivity activity = Robolectric.buildActivity(SliderActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.imageSlider);
        assertEquals(4, pager.getAdapter().getCount());

        List<Integer> pages = new ArrayList<>();
        long start = System.currentTimeMillis();
        // This records each distinct page seen, stopping at five entries or after 15 seconds.
        while (pages.size() < 5 && System.currentTimeMillis() - start < 15000) {
            shadowOf(Looper.getMainLooper()).idle();
            if (pages.isEmpty() || pages.get(pages.size() - 1) != pager.getCurrentItem()) {
                pages.add(pager.getCurrentItem());
            }
            Thread.sleep(20);
        }
        // Four pages followed by a return to 0 show three forward moves and then a wrap.
        assertEquals(List.of(0, 1, 2, 3, 0), pages);
        long seconds = (System.currentTimeMillis() - start) / 1000;
        // Four moves at two seconds each take about eight seconds. The 7 to 10 second range allows
        // slack in both directions for start-up and polling.
        assertTrue(seconds >= 7 && seconds <= 10);
    }

    @Test
    public void aClosedSliderStopsMoving() throws Exception {
        ActivityController<SliderActivity> controller = Robolectric.buildActivity(SliderActivity.class).setup();
        // The teardown callbacks run first. The idle then flushes anything already posted before
        // the page is sampled.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        int page = controller.get().currentPage;
        // This sleeps past one two-second period. If a move were still scheduled, currentPage
        // would differ after the next idle.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page, controller.get().currentPage);
    }

    @Test
    public void albumRateAndStartOpenTheirScreens() {
        SliderActivity activity = Robolectric.buildActivity(SliderActivity.class).setup().get();
        assertTrue(SliderActivity.albumDir.isDirectory());

        activity.findViewById(R.id.llAlbum).performClick();
        // Host.nextScreen skips started intents that carry no component, such as permission
        // prompts.
        assertEquals(ViewFilesActivity.class.getName(), Host.nextScreen().getComponent().getClassName());

        activity.findViewById(R.id.llStart).performClick();
        assertEquals(ChooseFramesActivity.class.getName(), Host.nextScreen().getComponent().getClassName());

        activity.findViewById(R.id.llRateUs).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()), rate.getData());
    }
}
