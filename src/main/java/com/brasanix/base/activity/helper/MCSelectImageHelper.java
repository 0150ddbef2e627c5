/*
 * Singleton that holds image-selection state shared across screens: several maps of chosen upload
 * pictures keyed by string, the album list, a map from string to lists of upload pictures, a
 * finish flag and the current activity name. Every getter creates an empty collection, or "" for
 * the name, when its field is null, so getters never return null. Setters replace the stored
 * object outright, and setting null makes the next get start from a fresh, empty one.
 */
package com.brasanix.base.activity.helper;

import com.brasanix.forum.android.model.PictureAlbumModel;
import com.brasanix.forum.android.model.UploadPictureModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MCSelectImageHelper {
	
	/**
	 * Created eagerly during class initialization, so getInstance needs no lock or null check.
	 */
	private static MCSelectImageHelper helper = new MCSelectImageHelper();
	
	private Map<String, UploadPictureModel> selectedReplyPicMap;
	
	private Map<String, UploadPictureModel> selectedPublishPicMap;
	
	private Map<String, UploadPictureModel> selectedMap;
	
	private List<PictureAlbumModel> pictureAlbumList;
	
	private Map<String, List<UploadPictureModel>> uploadPictureMap;
	
	/**
	 * Stays false until a caller sets it; nothing in this class resets it.
	 */
	private boolean clickFinish = false;
	
	private String currentActivityName;
	private Map<String, UploadPictureModel> selectRapidPublishMap;

	
	public static MCSelectImageHelper getInstance() {
		return helper;
	}

	public Map<String, UploadPictureModel> getSelectedMap() {
		if(selectedMap == null) {
			// A LinkedHashMap keeps pictures in the order they were put, so iterating the
			// selection follows pick order; the other selection maps are created the same way.
			selectedMap = new LinkedHashMap<String, UploadPictureModel>();
		}
		return selectedMap;
	}

	public void setSelectedMap(Map<String, UploadPictureModel> selectedMap) {
		this.selectedMap = selectedMap;
	}

	public List<PictureAlbumModel> getPictureAlbumList() {
		if(pictureAlbumList == null) {
			pictureAlbumList = new ArrayList<PictureAlbumModel>();
		}
		return pictureAlbumList;
	}

	public void setPictureAlbumList(List<PictureAlbumModel> pictureAlbumList) {
		this.pictureAlbumList = pictureAlbumList;
	}

	public Map<String, List<UploadPictureModel>> getUploadPictureMap() {
		if(uploadPictureMap == null) {
			// A plain HashMap, so its key iteration order is not defined, unlike the selection
			// maps.
			uploadPictureMap = new HashMap<String, List<UploadPictureModel>>();
		}
		return uploadPictureMap;
	}

	public void setUploadPictureMap(
			Map<String, List<UploadPictureModel>> uploadPictureMap) {
		this.uploadPictureMap = uploadPictureMap;
	}

	public boolean isClickFinish() {
		return clickFinish;
	}

	public void setClickFinish(boolean clickFinish) {
		this.clickFinish = clickFinish;
	}


	public Map<String, UploadPictureModel> getSelectedPublishPicMap() {
		if(selectedPublishPicMap == null){
			selectedPublishPicMap = new LinkedHashMap<String, UploadPictureModel>();
		}
		return selectedPublishPicMap;
	}

	public void setSelectedPublishPicMap(Map<String, UploadPictureModel> selectedPublishPicMap) {
		this.selectedPublishPicMap = selectedPublishPicMap;
	}

	public Map<String, UploadPictureModel> getSelectedReplyPicMap() {
		if(selectedReplyPicMap == null){
			selectedReplyPicMap = new LinkedHashMap<String, UploadPictureModel>();
		}
		return selectedReplyPicMap;
	}

	public void setSelectedReplyPicMap(Map<String, UploadPictureModel> selectedReplyPicMap) {
		this.selectedReplyPicMap = selectedReplyPicMap;
	}

	public String getCurrentActivityName() {
		if (currentActivityName == null) {
			// Returns "" instead of null, so callers can compare the name without a null check.
			currentActivityName = "";
		}
		return currentActivityName;
	}

	public void setCurrentActivityName(String currentActivityName) {
		this.currentActivityName = currentActivityName;
	}

	public Map<String, UploadPictureModel> getSelectRapidPublishMap() {
		if(selectRapidPublishMap == null){
			selectRapidPublishMap = new LinkedHashMap<String, UploadPictureModel>();
		}
		return selectRapidPublishMap;
	}

	public void setSelectRapidPublishMap(Map<String, UploadPictureModel> selectRapidPublishMap) {
		this.selectRapidPublishMap = selectRapidPublishMap;
	}
}
