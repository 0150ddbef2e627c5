/*
 * Checks the three password fields on the main thread, then sends the old and new passwords to the
 * user service in a background task. On success it closes with a note; otherwise it shows the
 * server's error code and stays open. userService is created in initData and used only by that
 * task.
 */
package com.brasanix.base.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brasanix.forum.android.model.BaseModel;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.UserServiceImpl;

/**
 * Changes the logged-in user's password: the current one once, the new one twice.
 */
public class UserMyPwdActivity extends BaseFragmentActivity {

    private Button backBtn, saveBtn;

    private EditText oldPwdEdit, newPwdEdit, confirmPwdEdit;

    private UserService userService;

    @Override
    protected void initData() {
        super.initData();
        userService = new UserServiceImpl(this);
    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_password_setting_activity"));
        backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
        saveBtn = (Button) findViewById(resource.getViewId("mc_forum_save_btn"));
        oldPwdEdit = (EditText) findViewById(resource.getViewId("mc_forum_old_password_edit"));
        newPwdEdit = (EditText) findViewById(resource.getViewId("mc_forum_new_password_edit"));
        confirmPwdEdit = (EditText) findViewById(resource.getViewId("mc_forum_confirm_password_edit"));
    }

    @Override
    protected void initWidgetActions() {
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                back();
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String oldPwd = oldPwdEdit.getText().toString();
                String newPwd = newPwdEdit.getText().toString();
                // Only empty fields are refused here; spaces count as content, and the length is
                // not checked.
                if (oldPwd.length() == 0 || newPwd.length() == 0) {
                    warnMessageById("mc_forum_user_password_not_null");
                } else if (!newPwd.equals(confirmPwdEdit.getText().toString())) {
                    warnMessageById("mc_forum_pwd_no_same");
                } else {
                    // The order matters: doInBackground reads the old password from params[0] and
                    // the new one from params[1].
                    new UpdatePwdTask().execute(oldPwd, newPwd);
                }
            }
        });
    }

    private class UpdatePwdTask extends AsyncTask<String, Void, BaseModel> {

        @Override
        protected BaseModel doInBackground(String... params) {
            return userService.updatePassword(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(BaseModel result) {
            // An rs of 1 means success; any other value shows the error code as text and leaves
            // the screen open to retry.
            if (result.getRs() == 1) {
                warnMessageById("mc_forum_change_password_succ");
                finish();
            } else {
                warnMessageByStr(result.getErrorCode());
            }
        }
    }
}
