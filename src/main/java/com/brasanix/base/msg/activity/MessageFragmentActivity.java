/*
 * Shows a message list screen by placing one of two message fragments into a container, chosen by
 * the module model's list style. initData obtains the support fragment manager that initViews then
 * needs to open a transaction. initViews inflates the layout, reads the "pattern" intent extra
 * that decides whether the back button is visible, and calls initStyle, which builds the fragment
 * with the module model in its arguments and commits the transaction. The same pattern value is
 * reported to the base class as the dialog pattern and decides whether touch sliding is enabled.
 */
package com.brasanix.base.msg.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.brasanix.base.activity.BaseFragmentActivity;
import com.brasanix.forum.android.constant.ConfigConstant;
import com.brasanix.base.msg.activity.fragment.Message1Fragment;
import com.brasanix.base.msg.activity.fragment.Message2Fragment;
import com.brasanix.forum.android.util.MCLogUtil;

public class MessageFragmentActivity extends BaseFragmentActivity implements ConfigConstant {

    private Button backBtn;

    private FragmentManager fragmentManager;

    private FragmentTransaction fragmentTransaction;

    private int fragmentLayoutId;

    private int pattern;

    @Override
    protected void initData() {
        super.initData();
        fragmentManager = getSupportFragmentManager();
    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_message_fragment_activity"));
        backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
        // The transaction opened here is committed exactly once, inside whichever branch of
        // initStyle runs.
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentLayoutId = resource.getViewId("mc_forum_fragment");
        // A missing extra yields 0, which hides the back button and turns touch sliding off.
        pattern = getIntent().getIntExtra("pattern", 0);

        if (pattern == 0) {
            backBtn.setVisibility(View.GONE);
        } else {
            backBtn.setVisibility(View.VISIBLE);
        }

        initStyle();

    }

    private void initStyle() {
        // Style 2 loads Message2Fragment; style 1 and every other value load Message1Fragment.
        // Each branch passes the module model under the "moduleModel" key.
        switch (moduleModel.getListStyle()) {
        case 1:
            MCLogUtil.e("moduleModel.getListStyle()", "style-->" + moduleModel.getListStyle());
            Message1Fragment msg1Fragment = new Message1Fragment();
            Bundle msg1bundle = new Bundle();
            msg1bundle.putSerializable("moduleModel", moduleModel);
            msg1Fragment.setArguments(msg1bundle);
            fragmentTransaction.replace(fragmentLayoutId, msg1Fragment);
            fragmentTransaction.commit();
            break;
        case 2:
            MCLogUtil.e("moduleModel.getListStyle()", "style-->" + moduleModel.getListStyle());
            Message2Fragment msg2Fragment = new Message2Fragment();
            Bundle msg2bundle = new Bundle();
            msg2bundle.putSerializable("moduleModel", moduleModel);
            msg2Fragment.setArguments(msg2bundle);
            fragmentTransaction.replace(fragmentLayoutId, msg2Fragment);
            fragmentTransaction.commit();
            break;
        default:
            Message1Fragment infoFragment = new Message1Fragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("moduleModel", moduleModel);
            infoFragment.setArguments(bundle);
            fragmentTransaction.replace(fragmentLayoutId, infoFragment);
            fragmentTransaction.commit();
            break;
        }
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

    @Override
    protected int getActivityDialogPattern() {
        // The pattern read in initViews is returned as is, so 0 here matches the hidden back
        // button.
        return pattern;
    }

    @Override
    protected boolean isTouchSliding() {
        // Sliding is enabled for any nonzero pattern, so a pattern of 2 or -1 enables it just as 1
        // does.
        return pattern != 0;
    }


}
