package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.PhotoModel;
import com.brasanix.forum.android.model.UploadPictureModel;

import java.util.List;

/**
 * Topics and posts, and the pictures and files posted with them.
 */
public interface PostsService {

    /**
     * A user's photos: type "list" gives the albums, "img" the photos of album albumId. The first
     * photo carries the page's error and has_next.
     */
    List<PhotoModel> getPhotoList(long userId, String type, int albumId, int page, int pageSize);

    /**
     * Describes an upload: the kind (image, audio), the file, where it goes and what it is for
     * (forum, pm).
     */
    String createUploadJson(String type, String path, long boardId, int sortId, String from);

    UploadPictureModel uploadImage(String path, String uploadJson, long userId, long boardId,
            String aid);

    UploadPictureModel uploadAttachment(String uploadJson, String path, String aid);
}
