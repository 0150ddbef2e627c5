/*
 * Tests the app update flow against UpdateApi: the check that finds a newer version, the dialog
 * that offers it, and DownloadNoticeOSService, which fetches the APK with progress notifications
 * and then opens the file. setUp runs AsyncTask work inline. tearDown resets UpdateApi, whose
 * newest version is held by the shared instance get returns. checkUpdate turns the callback-based
 * check into a blocking call, and the tests poll the main looper in short loops because results
 * are posted back to it.
 */
package com.brasanix.update.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.brasanix.ForumTestRunner;
import com.brasanix.base.activity.SplashScreen;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.stub.server.ForumServer;
import com.brasanix.stub.server.UpdateApi;
import com.brasanix.update.android.model.UpdateModel;
import com.brasanix.update.android.os.service.DownloadNoticeOSService;
import com.brasanix.update.android.os.service.helper.UpdateOSServiceHelper;
import com.brasanix.update.android.service.impl.UpdateServiceImpl;
import com.brasanix.update.android.util.MCLibIOUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(ForumTestRunner.class)
public class UpdateTest {

    private Application app;

    @Before
    public void setUp() {
        ForumServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        UpdateApi.get().reset();
    }

    /** Runs the update check and answers whether it found a newer version. */
    private static Boolean checkUpdate(Context context) throws InterruptedException {
        // The callback adds its Boolean to the queue; poll waits up to ten seconds and gives null
        // if no answer came, which then fails an assertEquals against TRUE.
        LinkedBlockingQueue<Boolean> result = new LinkedBlockingQueue<Boolean>();
        UpdateOSServiceHelper.startUpdateNoticeService(context, result::add);
        return result.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void aNewerVersionIsOfferedAndYesStartsItsDownload() throws Exception {
        // Version code 2 named 1.1; the dialog must show the name, a newline, then the notes
        // "Faster start".
        UpdateApi.get().setNewest(2, "1.1", "Faster start", new byte[] {1, 2, 3});
        SplashScreen screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(Boolean.TRUE, checkUpdate(screen));
        // Waits up to 300 rounds of 10 ms for the offer dialog to appear.
        for (int i = 0; i < 300 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Version 1.1\nFaster start", shadowOf(dialog).getMessage().toString());

        // The positive button must start DownloadNoticeOSService with the UpdateModel as a
        // serializable extra carrying version code 2.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadNoticeOSService.class.getName(), service.getComponent().getClassName());
        assertEquals(2, ((UpdateModel) service.getSerializableExtra("UpdateModel")).getVersionCode());
    }

    @Test
    public void theDownloadWritesTheApkWithProgressNotifications() throws Exception {
        // A 100000-byte payload, all zero but for a 7 in its last byte, so a download cut short
        // fails the final byte comparison.
        byte[] apk = new byte[100000];
        apk[99999] = 7;
        UpdateApi.get().setNewest(2, "1.1", "", apk);
        // The download is run with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Taking the model from the update service gives the link the server hands out, and the
        // file name is cut from that link later.
        UpdateModel model = new UpdateServiceImpl(app).getUpdateInfo(app);
        Intent intent = new Intent(app, DownloadNoticeOSService.class).putExtra("UpdateModel", model);
        ServiceController<DownloadNoticeOSService> controller = Robolectric
                .buildService(DownloadNoticeOSService.class, intent).create().startCommand(0, 1);

        // the download's messages one by one, noting the progress each notification shows
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        int textId = MCResource.getInstance(app).getViewId("mc_update_download_progress_txt");
        List<String> shown = new ArrayList<String>();
        // Runs main-looper tasks one at a time instead of idling, so the notification is read
        // after each task and every progress text is caught. On an empty looper it sleeps 10 ms;
        // the loop ends once the service stops itself or after 1000 rounds.
        for (int i = 0; i < 1000 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
                continue;
            }
            shadowOf(Looper.getMainLooper()).runOneTask();
            Notification notification = shadowOf(nm).getNotification(12);
            if (notification != null) {
                // The notification's remote views are inflated to read the progress text from the
                // view looked up by resource name.
                shown.add(((TextView) notification.contentView.apply(app, null)
                        .findViewById(textId)).getText().toString());
            }
        }
        // More than two progress texts must be seen, ending at 100%, and the notification must be
        // gone once the download ends.
        assertTrue(shown.size() > 2);
        assertEquals("Downloaded 100%", shown.get(shown.size() - 1));
        assertNull(shadowOf(nm).getNotification(12));
        // The file is named after the link's last path segment, so a link ending in /app.apk gives
        // app.apk in the update folder.
        File file = new File(MCLibIOUtil.getUpdateFile(app),
                model.getLink().substring(model.getLink().lastIndexOf('/') + 1));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // The started activity's data must point at the downloaded file.
        assertEquals(file.getPath(), shadowOf(app).getNextStartedActivity().getData().getPath());
    }
}
