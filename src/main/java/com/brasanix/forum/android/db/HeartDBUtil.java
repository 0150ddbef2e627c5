package com.brasanix.forum.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.brasanix.forum.android.db.constant.HeartDBConstant;
import com.brasanix.forum.android.model.HeartMsgModel;
import com.brasanix.forum.android.model.HeartMsgUserModel;
import com.brasanix.forum.android.model.SoundModel;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class HeartDBUtil extends BaseHeartDBUtil implements HeartDBConstant {

    private Context context;
    private static HeartDBUtil heartDBUtil;

    protected HeartDBUtil(Context context) {
        super(context);
    }

    public static synchronized HeartDBUtil getInstance(Context context) {
        if (heartDBUtil == null) {
            heartDBUtil = new HeartDBUtil(context);
        }
        return heartDBUtil;
    }

    public boolean createTable(long fromUid, long toUid) {
        String tableName = "MSG_TABLE" + fromUid + "_" + toUid;
        String otherTableName = "TABLE" + fromUid + "_" + toUid;
        Cursor cType = null;
        Cursor cType2 = null;
        try {
            openWriteableDB();
            cType = writableDatabase.rawQuery("select name from sqlite_master where type='table' order by name;", null);
            boolean isExist = false;
            if (cType != null && cType.getCount() > 0) {
                cType.moveToFirst();
                do {
                    String name = cType.getString(0);
                    if (name.equals(tableName)) {
                        isExist = true;
                        break;
                    }
                } while (cType.moveToNext());
            }
            if (isExist) {
                String rawSql = "select * from " + tableName;
                cType2 = writableDatabase.rawQuery(rawSql, null);
                if (cType2 != null && cType2.getCount() > 0) {
                    cType2.moveToFirst();
                    boolean isTempSignExist = false;
                    do {
                        int tempSignType = cType2.getColumnIndex("tempSign");
                        if (tempSignType != -1) {
                            isTempSignExist = true;
                            break;
                        }
                    } while (cType2.moveToNext());
                    if (!isTempSignExist) {
                        String sql = "ALTER TABLE " + tableName + " ADD COLUMN tempSign TEXT;";
                        writableDatabase.execSQL(sql);
                    }
                }
            } else {
                String rawSql = "CREATE TABLE IF NOT EXISTS " + tableName + "(msgId long primary key,"
                        + "listId long,time long,userId long,content TEXT,type"
                        + " TEXT,senderType integer,status integer,tempSign TEXT);";
                writableDatabase.execSQL(rawSql);
            }
            cType = writableDatabase.rawQuery("select name from sqlite_master where type='table' order by name;", null);
            if (cType != null && cType.getCount() > 0) {
                cType.moveToFirst();
                do {
                    String dropTableName = cType.getString(0);
                    if (dropTableName.equals(otherTableName)) {
                        writableDatabase.delete(dropTableName, null, null);
                        return true;
                    }
                } while (cType.moveToNext());
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
           if(cType!=null){
               cType.close();
           }
           if(cType2!=null){
               cType2.close();
           }
            closeWriteableDB();
        }
    }

    /**
     * 储存当前传回的消息
     * @param userId 自己的
     * @param userModel 对方的
     * @param isPushHeart 为true时同时更新会话表中的消息数和时间
     */
    public boolean saveMessageInfo(long userId, HeartMsgUserModel userModel, boolean isPushHeart) {
        long fromUid = userModel.getFromUid();
        List<HeartMsgModel> heartMsgModels = userModel.getMsgList();
        if (heartMsgModels != null && !heartMsgModels.isEmpty()) {
            Cursor c = null;
            boolean isRollBack = false;
            int validNum = heartMsgModels.size();
            try {
                openWriteableDB();
                writableDatabase.beginTransaction();
                for (int i = 0; i < heartMsgModels.size(); i++) {
                    HeartMsgModel heartMsgModel = heartMsgModels.get(i);
                    ContentValues values = new ContentValues();
                    values.put("msgId", heartMsgModel.getPmid());
                    values.put("listId", userModel.getPlid());
                    values.put("time", heartMsgModel.getTime());
                    values.put("userId", heartMsgModel.getSender());
                    values.put("type", heartMsgModel.getType());
                    values.put("content", heartMsgModel.getContent());
                    if (userId == heartMsgModel.getSender()) {
                        values.put("senderType", 1);
                    } else {
                        values.put("senderType", 2);
                    }
                    values.put("status", 0);
                    String tableName = "MSG_TABLE" + fromUid + "_" + userId;
                    if (!isRowExisted(writableDatabase, tableName, "msgId", heartMsgModel.getPmid())) {
                        writableDatabase.insertOrThrow(tableName, null, values);
                    }else{
                        validNum--;
                    }
                }
                if (isPushHeart) {
                    c = writableDatabase.rawQuery("SELECT * FROM table_heart_msg where "
                            + "fromUid_userId=?", new String[] { fromUid + "_" + userId });
                    int mCount = 0;
                    if (c != null && c.getCount() > 0) {
                        c.moveToFirst();
                        mCount = c.getInt(c.getColumnIndex("msgCount"));
                    }
                    mCount = mCount + validNum;
                    ContentValues values = new ContentValues();
                    values.put("msgCount", mCount);
                    long lastTime = 0;
                    // 取最后一条发送者为2的消息时间,没有则取最后一条消息的时间
                    for (int i = heartMsgModels.size() - 1; i >= 0; i--) {
                        if (heartMsgModels.get(i).getSender() == Long.valueOf(2)) {
                            lastTime = heartMsgModels.get(i).getTime();
                            break;
                        }
                    }
                    if (lastTime == 0) {
                        lastTime = heartMsgModels.get(heartMsgModels.size() - 1).getTime();
                    }
                    values.put("time", lastTime);
                    if (!isRowExisted(writableDatabase, "table_heart_msg", "fromUid_userId", fromUid + "_" + userId)) {
                        values.put("fromUid_userId", fromUid + "_" + userId);
                        long result = writableDatabase.insertOrThrow("table_heart_msg", null, values);
                        if (result <= -1) {
                            isRollBack = true;
                        }
                    } else {
                        int result = writableDatabase.update("table_heart_msg", values, "fromUid_userId ='" + fromUid + "_" + userId
                                + "'", null);
                        if (result <= 0) {
                            isRollBack = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                isRollBack = true;
            } finally {
                if (!isRollBack) {
                    writableDatabase.setTransactionSuccessful();
                }
                writableDatabase.endTransaction();
                if (c != null) {
                    c.close();
                }
                closeWriteableDB();
            }
            return !isRollBack;
        }
        return false;
    }

    /**
     * 获取会话表中toUid_fromUid对应的时间
     */
    public long getMsgListTime(long toUid, long fromUid) {
        long time = 0;
        Cursor cursor = null;
        try {
            openReadableDB();
            cursor = readableDatabase.rawQuery("SELECT * FROM table_heart_msg where fromUid_userId=?",
                    new String[] { toUid + "_" + fromUid });
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                time = cursor.getLong(cursor.getColumnIndex("time"));
            }
        } catch (Exception e) {
            time = 0;
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeReadableDB();
        }
        return time;
    }

    /**
     * 判断是否有过聊天(根据fromUid_userId) 有-获取消息数
     */
    public int getMsgListCount(long toUid, long fromUid) {
        int count = 0;
        Cursor cursor = null;
        try {
            openReadableDB();
            cursor = readableDatabase.rawQuery("SELECT * FROM table_heart_msg where fromUid_userId=?",
                    new String[] { toUid + "_" + fromUid });
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(cursor.getColumnIndex("msgCount"));
            }
        } catch (Exception e) {
            count = 0;
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeReadableDB();
        }
        return count;
    }

    /**
     * 保存发送中的消息到消息表MSG_TABLE,发送完成或失败时按标记更新该消息
     * @param sign md5 标记
     */
    public boolean saveSendMessage(HeartMsgModel messageModel, long fromUid, long uid, String sign) {
        if (messageModel == null) {
            return false;
        }
        Cursor c = null;
        try {
            openWriteableDB();
            ContentValues valueTemp = new ContentValues();
            valueTemp.put("listId", messageModel.getPlid());
            valueTemp.put("time", messageModel.getTime());
            valueTemp.put("userId", uid);
            valueTemp.put("type", messageModel.getType());
            valueTemp.put("content", messageModel.getContent());
            valueTemp.put("senderType", 1);
            valueTemp.put("status", messageModel.getStatus());
            if (messageModel.getStatus() == -2
                    || messageModel.getStatus() == 0) {
                if (isRowExisted(writableDatabase, "MSG_TABLE" + fromUid + "_" + uid, "tempSign", sign)) {
                    if (messageModel.getStatus() == 0) {
                        valueTemp.put("tempSign", "");
                        valueTemp.put("msgId", messageModel.getPmid());
                    }
                    writableDatabase.update("MSG_TABLE" + fromUid + "_" + uid, valueTemp, "tempSign = '" + sign
                            + "'", null);
                }
            } else {
                String msgSign = getHash(messageModel);
                if (!isRowExisted(writableDatabase, "MSG_TABLE" + fromUid + "_" + uid, "tempSign", msgSign)) {
                    valueTemp.put("tempSign", msgSign);
                    String queryString = "select * from MSG_TABLE" + fromUid + "_" + uid;
                    long locationId = 0;
                    c = writableDatabase.rawQuery(queryString, null);
                    if (c != null && c.getCount() > 0) {
                        c.moveToLast();
                        locationId = c.getLong(c.getColumnIndex("msgId")) + 99999;
                    }
                    valueTemp.put("msgId", locationId);
                    writableDatabase.insertOrThrow("MSG_TABLE" + fromUid + "_" + uid, null, valueTemp);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
            closeWriteableDB();
        }
    }

    /**
     * time==0 获取最新的length条数据
     * type==1 获得time之前的数据  length数量  time当前表的最小时间 从MSG_TABLE中获取
     * type==2 获取time之后的全部数据
     * time==0或type==2时将会话表中的消息数清零
     */
    public List<HeartMsgModel> getMessageList(long fromUid, long uid, long time, int length, int type) {
        Cursor c = null;
        List<HeartMsgModel> heartMsgModels = new ArrayList<HeartMsgModel>();
        boolean isRollBack = false;
        try {
            String rawSql = getSelectSql(fromUid, uid, time, length, type);
            openWriteableDB();
            writableDatabase.beginTransaction();
            c = writableDatabase.rawQuery(rawSql, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                do {
                    HeartMsgModel heartMsgModel = new HeartMsgModel();
                    heartMsgModel.setPlid(c.getLong(c.getColumnIndex("listId")));
                    heartMsgModel.setPmid(c.getLong(c.getColumnIndex("msgId")));
                    heartMsgModel.setTime(c.getLong(c.getColumnIndex("time")));
                    heartMsgModel.setType(c.getString(c.getColumnIndex("type")));
                    if ("audio".equals(heartMsgModel.getType())) {
                        SoundModel soundModel = new SoundModel();
                        soundModel.setSoundTime(0);
                        soundModel.setSoundPath(c.getString(c.getColumnIndex("content")));
                        heartMsgModel.setSoundModel(soundModel);
                    }
                    heartMsgModel.setContent(c.getString(c.getColumnIndex("content")));
                    heartMsgModel.setSender(c.getLong(c.getColumnIndex("userId")));
                    heartMsgModel.setSenderType(c.getInt(c.getColumnIndex("senderType")));
                    heartMsgModel.setStatus(c.getInt(c.getColumnIndex("status")));
                    heartMsgModels.add(heartMsgModel);
                } while (c.moveToNext());
            }
            if (time == 0 || type == 2) {
                ContentValues valueTemp = new ContentValues();
                valueTemp.put("msgCount", 0);
                if (isRowExisted(writableDatabase, "table_heart_msg", "fromUid_userId", fromUid + "_" + uid)) {
                    int result = writableDatabase.update("table_heart_msg", valueTemp, "fromUid_userId = '" + fromUid + "_" + uid
                            + "'", null);
                    if (result <= 0) {
                        heartMsgModels.clear();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isRollBack = true;
        } finally {
            if (isRollBack) {
                heartMsgModels = null;
            } else {
                writableDatabase.setTransactionSuccessful();
            }
            writableDatabase.endTransaction();
            if (c != null) {
                c.close();
            }
            closeWriteableDB();
        }
        return heartMsgModels;
    }

    /**
     * 根据条件筛选数据
     */
    private String getSelectSql(long fromUid, long uid, long time, int length, int type) {
        String selectSqlStr = "";
        if (time == 0) {
            selectSqlStr = "SELECT * FROM ( SELECT * FROM MSG_TABLE" + fromUid + "_" + uid + " ORDER BY "
                    + "time DESC LIMIT " + length + " ) ORDER BY time";
        } else if (type == 1) {
            selectSqlStr = "SELECT * FROM ( SELECT * FROM MSG_TABLE" + fromUid + "_" + uid + " WHERE "
                    + "time < " + time + " ORDER BY time DESC LIMIT " + length + " ) ORDER BY time";
        } else if (type == 2) {
            selectSqlStr = "SELECT * FROM MSG_TABLE" + fromUid + "_" + uid + " WHERE time > "
                    + time + " ORDER BY time";
        }
        return selectSqlStr;
    }

    /**
     * 统计会话表中该用户所有会话的消息数之和
     */
    public int getTotalCount(long fromUid) {
        int count = 0;
        Cursor cursor = null;
        try {
            openReadableDB();
            cursor = readableDatabase.rawQuery("SELECT * FROM table_heart_msg", null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String[] uids = cursor.getString(cursor.getColumnIndex("fromUid_userId")).split("_");
                    if (Long.valueOf(uids[1]) == fromUid) {//累加该用户的各会话消息数
                        count += cursor.getInt(cursor.getColumnIndex("msgCount"));
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            count = 0;
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeReadableDB();
        }
        return count;
    }

    /**
     * 更新一对一的用户聊天信息时间
     */
    public boolean updateTime(long time, long fromUid, long uid) {
        try {
            openWriteableDB();
            ContentValues valueTemp = new ContentValues();
            valueTemp.put("time", time);
            if (isRowExisted(writableDatabase, "table_heart_msg", "fromUid_userId", fromUid + "_" + uid)) {
                writableDatabase.update("table_heart_msg", valueTemp, "fromUid_userId = '" + fromUid + "_" + uid + "'", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeWriteableDB();
        }
        return true;
    }

    /**
     * 获取二人消息表中缓存的消息条数
     */
    public int getCacheCountBy2Id(long fromUid, long uid) {
        int count = 0;
        Cursor cursor = null;
        try {
            openReadableDB();
            String msgTable = "MSG_TABLE" + fromUid + "_" + uid;
            String queryString = "select * from " + msgTable;
            cursor = readableDatabase.rawQuery(queryString, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    count++;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            count = 0;
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeReadableDB();
        }
        return count;
    }

    private String getHash(HeartMsgModel heartMsgModel) {
        String url = heartMsgModel.getContent() + heartMsgModel.getTime();
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(url.getBytes());

            BigInteger bigInt = new BigInteger(digest.digest());
            url = bigInt.toString(16);
        } catch (NoSuchAlgorithmException nsae) {}

        return url;
    }
}
