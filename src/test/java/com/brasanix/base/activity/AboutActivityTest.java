/*
 * Checks that the about screen shows "Version 1.0" in the text view that MCResource resolves by
 * name.
 */
package com.brasanix.base.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.brasanix.ForumTestRunner;
import com.brasanix.base.activity.utils.MCResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(ForumTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutShowsTheVersion() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The id is resolved by name at run time, so a renamed layout id gives a null view and the
        // check fails.
        TextView version = (TextView) about.findViewById(
                MCResource.getInstance(about).getViewId("mc_forum_about_version_text"));
        assertEquals("Version 1.0", version.getText().toString());
    }
}
