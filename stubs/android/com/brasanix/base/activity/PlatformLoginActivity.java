// Stand-in for the third-party sign-in (the platform's authorization page), which cannot be had.
package com.brasanix.base.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brasanix.base.activity.constant.PlatFormResourceConstant;
import com.brasanix.base.activity.delegate.RegLoginFinishDelegate;
import com.brasanix.forum.android.util.StringUtil;

import java.util.UUID;

/**
 * Stand-in for a platform's sign-in page: the user names the platform account and authorizes
 * the forum; the page hands the account's open id, the platform and an access token back to the
 * login screen (result RESULT_OK), which asks the forum which user that account is.
 */
public class PlatformLoginActivity extends BaseFragmentActivity {

    private static RegLoginFinishDelegate loginDelegate;

    private long platformId;

    private EditText accountEdit;

    private Button authorizeBtn;

    private Button backBtn;

    public static RegLoginFinishDelegate getLoginDelegate() {
        return loginDelegate;
    }

    public static void setLoginDelegate(RegLoginFinishDelegate loginDelegate) {
        PlatformLoginActivity.loginDelegate = loginDelegate;
    }

    @Override
    protected void initData() {
        super.initData();
        platformId = getIntent().getLongExtra("platformId", 0);
    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_platform_login_activity"));
        accountEdit = (EditText) findViewById(resource.getViewId("mc_forum_platform_account_edit"));
        authorizeBtn = (Button) findViewById(resource.getViewId("mc_forum_platform_authorize_btn"));
        backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
        for (PlatFormResourceConstant.PlatformInfo info : PlatFormResourceConstant
                .getMCResourceConstant(this).getPlatformInfos()) {
            if (info.getPlatformId() == platformId) {
                ((TextView) findViewById(resource.getViewId("mc_forum_title_text")))
                        .setText(resource.getString(info.getNameId()));
            }
        }
    }

    @Override
    protected void initWidgetActions() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        authorizeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountEdit.getText().toString().trim();
                if (StringUtil.isEmpty(account)) {
                    warnMessageById("mc_forum_platform_account_empty");
                    return;
                }
                // the platform's id of the account stays the same for each authorization
                Intent data = new Intent();
                data.putExtra("openId", platformId + "_" + account);
                data.putExtra("platformId", platformId);
                data.putExtra("oauthToken", UUID.randomUUID().toString());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
