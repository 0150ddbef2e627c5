/*
 * Downloads an update APK while showing its progress in an ongoing notification. onStart reads the
 * UpdateModel from the intent, posts an initial notification and starts a FileDownloader. The
 * downloader's listener sends each (status, percent) pair to the handler as a Message. Status 2
 * rebuilds the notification with the new percent. Status 4 records the update, installs the APK,
 * removes the notification and stops the service. Status -1 shows a toast and removes the
 * notification.
 */
package com.brasanix.update.android.os.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.brasanix.update.android.db.UpdateStatusDBUtil;
import com.brasanix.update.android.download.DownloadProgressListener;
import com.brasanix.update.android.download.FileDownloader;
import com.brasanix.update.android.model.UpdateModel;
import com.brasanix.update.android.util.ApkUtil;
import com.brasanix.update.android.util.MCLibIOUtil;
import com.brasanix.update.android.util.MCStringUtil;
import com.brasanix.update.android.util.MCUpdateResource;

import java.io.File;

public class DownloadNoticeOSService extends Service {
    /**
     * One fixed id, so every notify replaces the same notification and cancel removes it.
     */
    private final int notificationId = 12;
    private NotificationManager nm;
    private Notification notification;
    private RemoteViews views;
    private UpdateModel updateModel;
    private MCUpdateResource resource;
    private String apkName;
    /**
     * Created without a Looper, so it binds to the thread that constructs the service, which is
     * the main thread. Its messages can only run after onStart has returned.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            if(msg == null){
            	return;
            }
            
            switch (msg.what) {
            case 2:
                // obj carries the boxed percent passed to obtainMessage(status, precent).
                Integer precent = (Integer) msg.obj;
                String progress_txt =
                        MCStringUtil.resolveString(resource.getStringId("mc_update_download_progress"), precent + "", getApplicationContext());
                notification.contentView.setTextViewText(resource.getViewId("mc_update_download_progress_txt"), progress_txt);
                getNotification(precent, progress_txt);
                break;
            case 4:
                UpdateStatusDBUtil db = new UpdateStatusDBUtil(getApplicationContext());
                db.saveOrUpdate(updateModel, 3);
                // apkName is already set here because download() assigns it inside onStart, and
                // queued messages run only after onStart finishes.
                ApkUtil.installApk(getApplicationContext(), apkName);
                nm.cancel(notificationId);
                stopSelf();
                break;
            case -1:
                Toast.makeText(getApplicationContext(), getResources().getString(resource.getStringId("mc_update_download_check")),
                        Toast.LENGTH_SHORT).show();
                nm.cancel(notificationId);
                break;

            default:
                break;
            }
        }
        
    };
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent,int startId) {
        super.onStart(intent, startId);
        // With a null intent nothing is set up and no download starts.
        if (intent != null) {
            resource = MCUpdateResource.getInstance(this);
            updateModel = (UpdateModel) intent.getSerializableExtra("UpdateModel");
            // Must follow the two lines above, because getNotification reads both resource and
            // updateModel.
            getNotification(1, "");
            download(updateModel.getLink(), MCLibIOUtil.getUpdateFile(this));
        }
    }

    @SuppressWarnings("deprecation")
    private void getNotification(int percent, String msg) {
        // Each call builds a whole new notification and posts it under the same id, replacing the
        // previous one.
        nm = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        notification = new Notification(0, updateModel.getAppName(), System.currentTimeMillis());
        notification.icon = android.R.drawable.stat_sys_download;
        // The ongoing flag keeps it from being dismissed until a status 4 or -1 message cancels
        // it.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.when = System.currentTimeMillis();
        notification.defaults = Notification.DEFAULT_LIGHTS;

        views = new RemoteViews(getApplicationContext().getPackageName(), resource.getLayoutId("mc_update_download_notification"));

        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notification.setLatestEventInfo(getApplicationContext(), "", "", contentIntent);

        // Max is 100, so percent is read on a 0 to 100 scale.
        views.setProgressBar(resource.getViewId("mc_update_download_progressBar"), 100, percent, false);
        views.setTextViewText(resource.getViewId("mc_update_download_progress_txt"), msg);

        notification.contentView = views;
        nm.notify(notificationId, notification);
    }

    private void download(String path, File savedir) {
        if (!savedir.exists()) {
            savedir.mkdirs();
        }
        // Without external storage only a toast appears, and no downloader is created.
        if (!MCLibIOUtil.getExternalStorageState()) {
            Toast.makeText(getApplicationContext(), resource.getStringId("mc_update_download_no_sd"), Toast.LENGTH_LONG)
                    .show();
        } else {

            FileDownloader loader = new FileDownloader(getApplicationContext(), path, savedir, new DownloadProgressListener() {

                public void onDownloadSize(int status,int precent) {
                    // Status becomes the message's what, which the handler switches on.
                    Message message = handler.obtainMessage(status, precent);
                    handler.sendMessage(message);
                }
            });
            loader.start();

            // Read after start() and used later when the status 4 message installs the APK.
            apkName = loader.getApkName();
        }
    }
}
