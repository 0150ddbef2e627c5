/*
 * Shows a localized version label followed by the installed package's version name, plus a back
 * button that closes the screen. initWidgetActions depends on backBtn, which only initViews sets.
 */
package com.brasanix.base.activity;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * About the app: its name, version and what it is.
 */
public class AboutActivity extends BaseFragmentActivity {

    private Button backBtn;

    private TextView versionText;

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_about_activity"));
        backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
        versionText = (TextView) findViewById(resource.getViewId("mc_forum_about_version_text"));
        // Starts empty so that a failed lookup still shows the label, followed only by a trailing
        // space.
        String versionName = "";
        try {
            // Flag 0 asks for no extra package details, since only versionName is read.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionText.setText(resource.getString("mc_forum_about_version") + " " + versionName);
    }

    @Override
    protected void initWidgetActions() {
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
