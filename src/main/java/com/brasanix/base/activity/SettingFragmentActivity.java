/*
 * Puts a settings fragment into the layout's box and gives it the activity's mHandler and a
 * clear-cache listener. The listener asks for confirmation, then runs a background delete under a
 * progress dialog and reports success when the delete ends. When a login started from the settings
 * returns, the fragment is told to redraw. initWidgetActions uses the fragment that initViews
 * created, so that order is required.
 */
package com.brasanix.base.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.brasanix.base.activity.constant.IntentConstant;
import com.brasanix.base.activity.fragment.SetttingFragment;
import com.brasanix.forum.android.util.MCLibIOUtil;

import java.io.File;

/**
 * Hosts the settings and does what they leave to their host: clearing the cache, and showing the
 * logged-in form after a login started from the settings.
 */
public class SettingFragmentActivity extends BaseFragmentActivity {

    private SetttingFragment settingFragment;

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_settting_activity"));
        settingFragment = new SetttingFragment();
        settingFragment.setmHandler(mHandler);
        // commit() schedules the add rather than running it at once.
        getSupportFragmentManager().beginTransaction()
                .add(resource.getViewId("mc_forum_setting_fragment_box"), settingFragment).commit();
    }

    @Override
    protected void initWidgetActions() {
        settingFragment.setClearCacheClickListener(new SetttingFragment.ClearCacheClickListener() {

            @Override
            public void onClearCacheClick(View v) {
                // The cancel button has no listener, so it only dismisses the dialog; deletion
                // happens only on confirm.
                new AlertDialog.Builder(SettingFragmentActivity.this)
                        .setMessage(resource.getString("mc_forum_confirm_clear_cache"))
                        .setNegativeButton(resource.getString("mc_forum_dialog_cancel"), null)
                        .setPositiveButton(resource.getString("mc_forum_dialog_confirm"),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ClearCacheTask task = new ClearCacheTask();
                                        // The dialog is shown before the task starts, and the
                                        // task's onPostExecute hides it.
                                        showProgressDialog("mc_forum_clear_cache_proess", task);
                                        task.execute();
                                    }
                                }).show();
            }
        });
    }

    /**
     * The settings start the login with request code REQUEST_CODE_SET.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code for this request refreshes the view, including a cancelled login, so the
        // fragment always redraws after the login screen returns.
        if (requestCode == IntentConstant.REQUEST_CODE_SET) {
            settingFragment.updateView();
        }
    }

    /**
     * Deletes the cached pictures and the app's cache folder.
     */
    private class ClearCacheTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // A null image path skips only the picture folder; the app's cache folder is still
            // cleared.
            String imagePath = MCLibIOUtil.getImageCachePath(getApplicationContext());
            if (imagePath != null) {
                deleteContent(new File(imagePath));
            }
            deleteContent(getCacheDir());
            return null;
        }

        private void deleteContent(File dir) {
            // listFiles returns null for plain files and unreadable folders, which ends the
            // recursion there.
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                // Depth first: a folder's contents are removed before the folder itself, because
                // File.delete fails on a folder that isn't empty. The two top folders are kept and
                // only emptied, and failed deletes are ignored.
                deleteContent(file);
                file.delete();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after the delete; the success note is shown even if some
            // files stayed.
            hideProgressDialog();
            warnMessageById("mc_forum_clear_cache_success");
        }
    }
}
