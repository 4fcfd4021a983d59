/*
 * Checks that AboutActivity and ScanResult each put exactly one AdView in ad_parent_index. The
 * banner must be 320 dp wide on both screens, 100 dp high on About and 50 dp high on ScanResult.
 */
package com.tellevik.Activitiy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.tellevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdIntegrationTest extends TestSupport {

    private static void assertOneBanner(Activity activity, int heightDp) {
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.ad_parent_index);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof AdView);
        float density = activity.getResources().getDisplayMetrics().density;
        // Layout params are in pixels, so dp values are scaled by density and rounded; at density
        // 2, 320 dp becomes 640 px.
        assertEquals(Math.round(320 * density), container.getChildAt(0).getLayoutParams().width);
        assertEquals(Math.round(heightDp * density), container.getChildAt(0).getLayoutParams().height);
    }

    @Test
    public void aboutShowsLargeBannerAndScanResultShowsBanner() throws Exception {
        assertOneBanner(Robolectric.buildActivity(AboutActivity.class).setup().get(), 100);
        // open("") waits for ScanResult's start-up translation before the banner is checked.
        assertOneBanner(open(""), 50);
    }
}
