package com.brasanix.forum.android.os.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.HeartInfoModel;
import com.brasanix.forum.android.model.HeartModel;
import com.brasanix.forum.android.model.HeartMsgModel;
import com.brasanix.forum.android.model.HeartMsgUserModel;
import com.brasanix.forum.android.model.HeartPushModel;
import com.brasanix.forum.android.os.service.helper.MessageControllerHelper;
import com.brasanix.forum.android.os.service.helper.MessageControllerHelper.MessageControllerChatListener;
import com.brasanix.forum.android.service.HeartMsgService;
import com.brasanix.forum.android.service.impl.HeartMsgServiceImpl;
import com.brasanix.forum.android.util.DateUtil;
import com.brasanix.forum.android.util.MCLogUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class HeartMsgOSService extends Service{
    
    private final String TAG="HeartBeatOSService";
    private int iconId = 0;
    private SharedPreferencesDB sharedPreferencesDB;
    
    public static final int PM_LIMIT_10 = 10;
    
    public static final String REPLY_NOTICE_NUM = "reply_notice_num"; // 回复数量通知类型
    public static final String MSG_NOTICE_NUM = "msg_notice_num"; // 私信数量通知类型
    public static final String AT_NOTICE_NUM = "at_notice_num"; // @数量通知类型
    public static final String PUSH_NOTICE_NUM="push_notice_num";  //  push数量通知
    public static final String SERVER_NOTIFICATION_MSG = ".forum.service.heart.beat.notify"; // 通知消息
    public static final String APP_ICON_GET_INTENT = "service_app_icon";
    
    private HeartMsgService heartMsgService;
    
    private final Object _lock = new Object();
    
    private static boolean isHBTime = false;
    
    public static void setHBTime(boolean isHBTime) {
        HeartMsgOSService.isHBTime = isHBTime;
    }

    private static boolean isOpenMonitorServer = true;
    
    
    private long lastRequestTime=0;
    
    private HeartThread heartThread;
    private HeartIMSDKThread heartImsdkThread;
    private  static long timeHeart;
    public final int HEART_INTERVAL = 20000;
    public final int HEART_BEAT_TIME_OUT_10 = 600000;
    public final int HEART_BEAT_TIME_OUT_5 = 300000;
    private boolean isTimeOut;
    private List<HeartMsgModel>heartList;
    private int timePush;
    public final int HEART_PUSH_INTERVAL= 20000;
    
    
    
    public static void setOpenMonitorServer(boolean isOpenMonitorServer) {
        HeartMsgOSService.isOpenMonitorServer = isOpenMonitorServer;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    
    private void setHeartList(List<HeartMsgModel> heartList){
        synchronized (_lock) {
            this.heartList=heartList;
        }
        
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        initService();
    }

    private void initService() {
        sharedPreferencesDB= SharedPreferencesDB.getInstance(getApplicationContext());
        heartMsgService=new HeartMsgServiceImpl(this);
        heartThread=new HeartThread();
        heartImsdkThread=new HeartIMSDKThread();
        setOpenMonitorServer(true);
        
        timeHeart=HEART_INTERVAL;
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent != null) {
            iconId = intent.getIntExtra(APP_ICON_GET_INTENT, 0);
        }
        startService();
    }
    
    

    private synchronized void startService() {
        if (timeHeart==HEART_BEAT_TIME_OUT_5&&heartThread.isAlive()) {
            heartThread.interrupt();
            heartThread=new HeartThread();
            heartThread.start();
        }else if (!heartThread.isAlive()) {
            try {
                if (heartThread.getState() == Thread.State.TERMINATED) {
                    heartThread=new HeartThread();
                }
                heartThread.start();
            } catch (Exception e) {
                
            }
        }
        

        if (timeHeart==HEART_BEAT_TIME_OUT_5&&heartImsdkThread.isAlive()) {
            heartImsdkThread.interrupt();
            heartImsdkThread=new HeartIMSDKThread();
            heartImsdkThread.start();
        }else if (!heartImsdkThread.isAlive()) {
            try {
                if (heartImsdkThread.getState() == Thread.State.TERMINATED) {
                    heartImsdkThread=new HeartIMSDKThread();
                }
                heartImsdkThread.start();
            } catch (Exception e) {
            }
        }
        
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopService();
        
    }
    
    private void stopService(){
        setOpenMonitorServer(false);
        heartThread=null;
        heartImsdkThread=null;
    }
    
    
    
    
    
    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }
    
    private class HeartIMSDKThread extends Thread{
        @Override
        public void run() {
            try {
                while (isOpenMonitorServer) {
                    if (heartImsdkThread != currentThread()){
                        break;
                    }
                    
                           /*是否运行*/
                           if(isAction()){
                               lastRequestTime=0;
                           }else{
                               if (lastRequestTime==0) {
                                   lastRequestTime=DateUtil.getCurrentTime();
                            }
                           }

                           if (lastRequestTime>0) {
                            long current=DateUtil.getCurrentTime();
                            long isite=current-lastRequestTime;
                            if (isite>=HEART_BEAT_TIME_OUT_10) {
                                timeHeart=HEART_BEAT_TIME_OUT_5;
                                isTimeOut=true;
                            }else {
                                isTimeOut=false;
                            }
                        }else {
                            isTimeOut=false;
                        }
                    
                    
                        try {
                            getHeartImsdk();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    Thread.sleep(timeHeart);
                }
            } catch (InterruptedException inte) {
                inte.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private class HeartThread extends Thread {
        @Override
        public void run() {
            try {
                while (isOpenMonitorServer) {
                    if (heartThread != currentThread())
                        break;
                    
                           /*是否运行*/
                           if(isAction()){
                               lastRequestTime=0;
                           }else{
                               if (lastRequestTime==0) {
                                   lastRequestTime=DateUtil.getCurrentTime();
                            }
                           }

                           if (lastRequestTime>0) {
                            long current=DateUtil.getCurrentTime();
                            long isite=current-lastRequestTime;
                            if (isite>=HEART_BEAT_TIME_OUT_10) {
                                timeHeart=HEART_BEAT_TIME_OUT_5;
                                isTimeOut=true;
                            }else {
                                isTimeOut=false;
                            }
                        }else {
                            isTimeOut=false;
                        }
                    
                    
                        try {
                            getHeart();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        
                        
                    
                    Thread.sleep(timeHeart);
                }
            } catch (InterruptedException inte) {
                inte.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private void getHeartImsdk() {
        List<HeartPushModel> iimsdkPushList=heartMsgService.getIMSDKHeart(sharedPreferencesDB.getUserId());
        if (iimsdkPushList!=null&&!iimsdkPushList.isEmpty()) {
            boardcastToReceiver(0, 0, 0, iimsdkPushList.size());
        }
    }
    
    private void getHeart(){
        HeartModel heartModel=heartMsgService.getHeartModel();
        if (heartModel!=null&&StringUtil.isEmpty(heartModel.getErrorCode())) {
            sharedPreferencesDB.setPmPeriod(heartModel.getPmPeriod());
            if (!isTimeOut) {
                long hBTime = heartModel.getHeartTime();
                if (hBTime > 0) {
                    timeHeart = hBTime;
                }
            }
        }
        
        long userId=sharedPreferencesDB.getUserId();
        
        if(heartModel!=null&&StringUtil.isEmpty(heartModel.getErrorCode())) {
            HeartInfoModel atMeModel = heartModel.getAtMeInfo();
            HeartInfoModel replyModel = heartModel.getReplyInfo();
             if(atMeModel.getTime() > sharedPreferencesDB.getAtMeTime(userId)){
                    sharedPreferencesDB.setAtMeModel(atMeModel.getTime(), atMeModel.getCount(), userId);
                    boardcastToReceiver(0, 0,sharedPreferencesDB.getAtMeCount(userId), 0);
                    MessageControllerHelper.getInstance().updateMsgNum(getApplicationContext(), MessageControllerHelper.MSG_AT, atMeModel.getCount(), userId);
                }
            
             if(replyModel.getTime() > sharedPreferencesDB.getReplyTime(userId)){
                    sharedPreferencesDB.setReplyModel(replyModel.getTime(), replyModel.getCount(), userId);
                    boardcastToReceiver(sharedPreferencesDB.getReplyCount(userId), 0, 0, 0);
                    MessageControllerHelper.getInstance().updateMsgNum(getApplicationContext(), MessageControllerHelper.MSG_REPLY, replyModel.getCount(), userId);
                }
             List<HeartInfoModel> pmInfos=heartModel.getPmInfos();
             List<HeartInfoModel> createInfos = new ArrayList<HeartInfoModel>();
             if (pmInfos!=null&&!pmInfos.isEmpty()) {
                 for (int i = 0; i < pmInfos.size(); i++) {
                     HeartInfoModel model=pmInfos.get(i);
                     boolean isCreate=heartMsgService.createTable(model.getFromUid(), userId);
                     if (isCreate) {
                         long time=heartMsgService.getMsgListTime(model.getFromUid(), userId);
                         if (time==0) {
                            HeartInfoModel infoModel=new HeartInfoModel();
                            infoModel.setFromUid(model.getFromUid());
                            infoModel.setStartTime(0);
                            infoModel.setStopTime(0);
                            infoModel.setPlid(model.getPlid());
                            infoModel.setPmid(model.getPmid());
                            infoModel.setCacheCount(heartMsgService.getCacheCountBy2Id(model.getFromUid(), userId));
                            infoModel.setPmLimit(PM_LIMIT_10);
                            createInfos.add(infoModel);
                        }else {
                            HeartInfoModel infoModel=new HeartInfoModel();
                            infoModel.setFromUid(model.getFromUid());
                            infoModel.setStartTime(time);
                            infoModel.setStopTime(0);
                            infoModel.setPlid(model.getPlid());
                            infoModel.setPmid(model.getPmid());
                            infoModel.setCacheCount(heartMsgService.getCacheCountBy2Id(model.getFromUid(), userId));
                            infoModel.setPmLimit(PM_LIMIT_10);
                            createInfos.add(infoModel);
                        }
                     }
                }
                 
                 if (!createInfos.isEmpty()) {
                    String createPMStr=heartMsgService.createJson(createInfos,false);
                    createInfos.clear();
                    HeartModel msgModel=heartMsgService.getHeartMsgModel(createPMStr);
                    boolean isSave = false;
                    if (msgModel!=null) {
                       HeartMsgUserModel loginUserModel= msgModel.getUserModel();
                        List<HeartMsgUserModel> pmList = msgModel.getPmList();
                        if (pmList != null && !pmList.isEmpty() && loginUserModel != null){
                            for (int i = 0; i < pmList.size(); i++) {
                                HeartMsgUserModel model=pmList.get(i);
                                isSave = heartMsgService.saveMessageInfo(loginUserModel.getUid(), model);
                                if(isSave){
                                    MessageControllerHelper.getInstance().updateMsgNum(getApplicationContext(), MessageControllerHelper.MSG_CHAT, heartMsgService.getMsgListCount(model.getFromUid(), userId), model.getFromUid());
                                    // 更新私信聊天室数据
                                    MessageControllerChatListener listener = MessageControllerHelper.getInstance().getMessageControllerChatListener();
                                    if(listener != null){
                                        listener.showChatRoomData(model.getFromUid());
                                    }
                                }
                            }
                            
                              
                           
                            MCLogUtil.e("isSave", isSave + "");
                            if (isSave) {
                                for (int i = 0; i < pmList.size(); i++) {
                                    HeartMsgUserModel model=pmList.get(i);
                                    MessageControllerChatListener listener = MessageControllerHelper.getInstance().getMessageControllerChatListener();
                                    if(listener != null && model.getFromUid() == listener.getCurrentChatUserId()){
                                        return;
                                    } 
                                }
                                boardcastToReceiver(0, 1, 0, 0);
                            }
                       }
                    }
                }
             }
             
        }
    }
    
    private void getPush(){
        int  pushMsNum=0;
        MCLogUtil.e("sharedPreferencesDB.getPushMsgListJson()", sharedPreferencesDB.getPushMsgListJson());
        if (sharedPreferencesDB.getPushMsgListJson()!=null&&!sharedPreferencesDB.getPushMsgListJson().equals("")) {
            pushMsNum=1;
        }
        if (pushMsNum>0) {
            boardcastToReceiver(0, 0, 0, pushMsNum);
        }
       
    }
    
    
    
    
    private void boardcastToReceiver(int replyNoticeNum, int msgTotalNum,
            int relationalNoticeNum,int pushNum) {
        Intent intent = new Intent(this.getPackageName() + SERVER_NOTIFICATION_MSG);
        intent.putExtra(REPLY_NOTICE_NUM, replyNoticeNum);
        intent.putExtra(MSG_NOTICE_NUM, msgTotalNum);
        intent.putExtra(AT_NOTICE_NUM, relationalNoticeNum);
        intent.putExtra(APP_ICON_GET_INTENT, iconId);
        intent.putExtra(PUSH_NOTICE_NUM, pushNum);
        sendBroadcast(intent);
    }
    
    public boolean isAction() {
        ActivityManager am = (ActivityManager) getApplicationContext()
                .getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> info = am
                .getRunningTasks(1);
        if (info != null && !info.isEmpty()) {
            ComponentName component = info.get(0).topActivity;
            if (component.getPackageName().equals(getApplicationContext().getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static void setTimeHeart(long timeHeart) {
        HeartMsgOSService.timeHeart = timeHeart;
    }
    
    
}
