/*
 * Looks for an app update in the background and announces the result. Each checkUpdate call starts
 * a new thread that asks an UpdateServiceImpl for update info and reports true or false to the
 * shared static callback. When a model is found, the thread waits 900 ms and then broadcasts it to
 * receivers.
 */
package com.brasanix.update.android.os.service.helper;

import android.content.Context;
import android.content.Intent;

import com.brasanix.update.android.model.UpdateModel;
import com.brasanix.update.android.service.UpdateService;
import com.brasanix.update.android.service.impl.UpdateServiceImpl;

public class MCUpdateChecker {

    private UpdateModel updateModel;
    private UpdateService service;

    /**
     * Static, so one callback is shared by every instance and replaced by each setUpdateCallBack
     * call.
     */
    private static UpdateCallBack updateCallBack;


    public static void setUpdateCallBack(UpdateCallBack updateCallBack) {
        MCUpdateChecker.updateCallBack = updateCallBack;
    }

    /**
     * 检查版本更新
     */
    public void checkUpdate(final Context context) {
        // Each call starts its own thread, so the callback and broadcast run off the caller's
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateModel = getUpdateModel(context);
                if (updateModel != null) {
                    try {
                        // If the 900 ms wait is interrupted, the trace is printed and the
                        // broadcast still goes out.
                        Thread.sleep(900);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    boardcastToReceiver(context,updateModel);
                }
            }
        }).start();
    }
    
    private UpdateModel getUpdateModel(final Context context) {
        
        // The service is created on the first lookup and reused by later checks on this instance.
        if (service == null) {
            service = new UpdateServiceImpl(context);
        }
        updateModel = service.getUpdateInfo(context);
        if (updateModel != null) {
            
            // The callback is skipped when none is set.
            if(updateCallBack != null){
                updateCallBack.updateResult(true);
            }
            
            return updateModel;
        } else {
            
            if(updateCallBack != null){
                updateCallBack.updateResult(false);
            }
            
            return null;
        }
    }

    private void boardcastToReceiver(Context context, UpdateModel updateModel) {

        // Receivers must register for this action, which starts with the app's own package name.
        Intent intent = new Intent(context.getPackageName() + ".forum.service.update.notify");

        if (updateModel != null) {
            intent.putExtra("returnUpdateModel", updateModel);
        }

        context.sendBroadcast(intent);
    }

    public interface UpdateCallBack {
        public void updateResult(boolean hasNew);
    }
    

}
