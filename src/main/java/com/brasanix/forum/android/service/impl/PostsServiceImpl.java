package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.forum.android.api.PeopleRestfulApiRequester;
import com.brasanix.forum.android.model.PhotoModel;
import com.brasanix.forum.android.model.UploadPictureModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.helper.PeopleServiceImplHelper;

import org.json.JSONObject;

import java.util.List;

public class PostsServiceImpl implements PostsService {

    private Context context;

    public PostsServiceImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    public List<PhotoModel> getPhotoList(long userId, String type, int albumId, int page,
            int pageSize) {
        String json = PeopleRestfulApiRequester.getPhotoList(context, userId, type, albumId, page,
                pageSize);
        return PeopleServiceImplHelper.getPhotoList(json, context);
    }

    public String createUploadJson(String type, String path, long boardId, int sortId,
            String from) {
        try {
            return new JSONObject().put("type", type).put("path", path).put("boardId", boardId)
                    .put("sortId", sortId).put("from", from).toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    public UploadPictureModel uploadImage(String path, String uploadJson, long userId,
            long boardId, String aid) {
        return uploadAttachment(uploadJson, path, aid);
    }

    public UploadPictureModel uploadAttachment(String uploadJson, String path, String aid) {
        String json = PeopleRestfulApiRequester.uploadMessageFile(context, path);
        UploadPictureModel model = PeopleServiceImplHelper.getUploadModel(json, context);
        model.setChangePath(path);
        return model;
    }
}
