/*
 * Shows the about screen and hands its ad container and the LARGE_BANNER size to the showAdd
 * helper inherited from AdIntegration; back finishes the activity.
 */
package com.tellevik.Activitiy;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.tellevik.R;
import com.tellevik.Ads.AdIntegration;

public class AboutActivity extends AdIntegration {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        LinearLayout linearAdd = findViewById(R.id.ad_parent_index);
        super.showAdd(this, linearAdd, false, AdSize.LARGE_BANNER);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
}
