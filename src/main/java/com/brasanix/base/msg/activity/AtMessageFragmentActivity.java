/*
 * Shows a titled screen with a back button and a single fragment, which initViews builds and
 * places in the fragment container. Subclasses change the screen by overriding createFragment and
 * getTitleName. The module model is passed to whichever fragment is made, through its arguments.
 */
package com.brasanix.base.msg.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brasanix.base.activity.BaseFragmentActivity;
import com.brasanix.base.msg.activity.fragment.AtMessage1_2Fragment;

/**
 * Hosts the list of posts that mention the user, for every list style; opened from the message
 * list with its module in the "moduleModel" extra.
 */
public class AtMessageFragmentActivity extends BaseFragmentActivity {

    private Button backBtn;

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_message_at_comment_fragment_activity"));
        backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
        ((TextView) findViewById(resource.getViewId("mc_forum_title_text")))
                .setText(resource.getString(getTitleName()));

        Fragment fragment = createFragment();
        Bundle bundle = new Bundle();
        // Arguments are set before the fragment is added, since they cannot be set once it is
        // attached.
        bundle.putSerializable("moduleModel", moduleModel);
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(resource.getViewId("mc_forum_fragment"), fragment);
        fragmentTransaction.commit();
    }

    /**
     * Hook for subclasses that chooses the fragment placed in the container;
     * CommentMessageFragmentActivity returns its own fragment here.
     */
    protected Fragment createFragment() {
        return new AtMessage1_2Fragment();
    }

    /**
     * Returns a string resource name, not the text itself; initViews looks the text up through
     * resource.getString.
     */
    protected String getTitleName() {
        return "mc_forum_at_me";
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
