/*
 * Carries forum and posting settings as mostly int flags, with the comments marking 1 as on and 0
 * as off, plus a few strings and lists. Instances nest: topicSettingModel and postSettingModel
 * hold further SettingModel objects, and settingModelHash maps integer keys to more of them, so
 * one object can act as the root of per-key settings. TopicDraftDBUtil reuses this type for a
 * draft's four checked options, writing them to and reading them from integer columns. Apart from
 * the lazily created map, every accessor just reads or writes its field.
 */
package com.brasanix.forum.android.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingModel extends BaseModel {
    private static final long serialVersionUID = -2845093674273714733L;

    /**
     * Kept as int, not boolean, so they can be stored and read back with ContentValues.put and
     * Cursor.getInt without conversion.
     */
    private int isHidden;
    private int isAnonymous;
    private int isOnlyAuthor;
    /**
     * Both stay null until set; nothing here creates them, so callers must check for null before
     * reading through them.
     */
    private SettingModel topicSettingModel;
    private SettingModel postSettingModel;
    private int fId;// 版块ID
    
    private int allowPostAttachment; //发帖是否允许上传附件  1开启 0关闭 
    private int allowPostImage;//发帖是否允许上传图片  1开启 0关闭
    private int msgAllowPostImage;//私信 发图片是否开启图片上传
    private int pmAudioLimit;//私信 语音开关
    
    private int portalDesc;//1显示 0 不显示
    
    private int topicDesc;//1显示 0 不显示
    private int plugCheck; // 是否安装插件
    private int qqShow; // 是否显示qq登录
    private int weiBoShow; // 是否显示微博登录
    
    private int todayPostsCount; // 今日活跃量
    
    /**
     * These list fields are returned as stored and stay null until a setter runs, unlike the map
     * below, which is created on demand.
     */
    private List<ClassficationTypeModel> classficationTypeList; //分类发帖，分类类型
    private List<ClassficationTopModel> classficationTopList;   //分类图片，分类topimg
    
    private int   isOnlyTopicType; // 帖子列表是否仅以分类列表  1是  0否
    private int   postslistOrderby; // 帖子列表排序方式：_0 1 2_ 按时间 按回复，按发布
    private int   postAudioLimit; // 发帖是否支持语音   _1是 0否_
    
    private int allowRegister;//0没有转发连接 1转载论坛注册url
    private String registerUrl;//注册url
    private int allowUsageWeather;//0无网站天气预报 1有论坛链接
    private int allowCityQuery;//0无网站查询天气城市列表选择 1有论坛链接
    
    private long startTime;
    private int rs;
    
    /**
     * Left null until first read through getSettingModelHash or set by its setter.
     */
    private Map<Integer, SettingModel> settingModelHash;
    
    private int allowAt;
   
	public int getAllowAt() {
		return allowAt;
	}
	
	public void setAllowAt(int allowAt) {
		this.allowAt = allowAt;
	}

	public int getTodayPostsCount() {
		return todayPostsCount;
	}

	public void setTodayPostsCount(int todayPostsCount) {
		this.todayPostsCount = todayPostsCount;
	}

	public int getWeiBoShow() {
		return weiBoShow;
	}

	public void setWeiBoShow(int weiBoShow) {
		this.weiBoShow = weiBoShow;
	}

	public int getQqShow() {
        return qqShow;
    }

    public void setQqShow(int qqShow) {
        this.qqShow = qqShow;
    }

    public int getPlugCheck() {
        return plugCheck;
    }

    public void setPlugCheck(int plugCheck) {
        this.plugCheck = plugCheck;
    }

    /**
     * Overrides BaseModel's accessor, so calls on a SettingModel read this class's own rs field.
     */
    @Override
    public int getRs() {
        return rs;
    }

    @Override
    public void setRs(int rs) {
        this.rs = rs;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * isHidden, isAnonymous and isOnlyAuthor are filled by TopicDraftDBUtil from draft row columns
     * 8 to 10 and written back to the checkishidden, checkisanonymous and checkisonlyauthor
     * columns.
     */
    public int getIsHidden() {
        return isHidden;
    }

    public void setIsHidden(int isHidden) {
        this.isHidden = isHidden;
    }

    public int getIsAnonymous() {
        return isAnonymous;
    }

    public void setIsAnonymous(int isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    public int getIsOnlyAuthor() {
        return isOnlyAuthor;
    }

    public void setIsOnlyAuthor(int isOnlyAuthor) {
        this.isOnlyAuthor = isOnlyAuthor;
    }

    public SettingModel getPostSettingModel() {
        return postSettingModel;
    }

    public void setPostSettingModel(SettingModel postSettingModel) {
        this.postSettingModel = postSettingModel;
    }

    public SettingModel getTopicSettingModel() {
        return topicSettingModel;
    }

    public void setTopicSettingModel(SettingModel topicSettingModel) {
        this.topicSettingModel = topicSettingModel;
    }

    public int getfId() {
        return fId;
    }

    public void setfId(int fId) {
        this.fId = fId;
    }
    
    /**
     * Creates an empty HashMap on the first call and stores it, so the result is never null, even
     * after setSettingModelHash(null); entries put into the returned map stay in this object.
     */
    public Map<Integer, SettingModel> getSettingModelHash() {
        if (settingModelHash == null) {
            settingModelHash = new HashMap<Integer, SettingModel>();
        }
        return settingModelHash;
    }
    
    /**
     * Stores the given map reference itself, so later changes through either the caller's
     * reference or getSettingModelHash affect the same map.
     */
    public void setSettingModelHash(Map<Integer, SettingModel> settingModelHash) {
        this.settingModelHash = settingModelHash;
    }

	/**
	 * Read by TopicDraftDBUtil from column 11 of a draft row and written to its
	 * checkallowPostAttachment column.
	 */
	public int getAllowPostAttachment() {
		return allowPostAttachment;
	}

	public void setAllowPostAttachment(int allowPostAttachment) {
		this.allowPostAttachment = allowPostAttachment;
	}

	public int getAllowPostImage() {
		return allowPostImage;
	}

	public void setAllowPostImage(int allowPostImage) {
		this.allowPostImage = allowPostImage;
	}

	public int getMsgAllowPostImage() {
		return msgAllowPostImage;
	}

	public void setMsgAllowPostImage(int msgAllowPostImage) {
		this.msgAllowPostImage = msgAllowPostImage;
	}

	public int getPmAudioLimit() {
		return pmAudioLimit;
	}

	public void setPmAudioLimit(int pmAudioLimit) {
		this.pmAudioLimit = pmAudioLimit;
	}

	public int getPortalDesc() {
		return portalDesc;
	}

	public void setPortalDesc(int portalDesc) {
		this.portalDesc = portalDesc;
	}

	public int getTopicDesc() {
		return topicDesc;
	}

	public void setTopicDesc(int topicDesc) {
		this.topicDesc = topicDesc;
	}

	public List<ClassficationTopModel> getClassficationTopList() {
		return classficationTopList;
	}

	public void setClassficationTopList(
			List<ClassficationTopModel> classficationTopList) {
		this.classficationTopList = classficationTopList;
	}

	public List<ClassficationTypeModel> getClassficationTypeList() {
		return classficationTypeList;
	}

	public void setClassficationTypeList(
			List<ClassficationTypeModel> classficationTypeList) {
		this.classficationTypeList = classficationTypeList;
	}

	public int getIsOnlyTopicType() {
		return isOnlyTopicType;
	}

	public void setIsOnlyTopicType(int isOnlyTopicType) {
		this.isOnlyTopicType = isOnlyTopicType;
	}

	public int getPostslistOrderby() {
		return postslistOrderby;
	}

	public void setPostslistOrderby(int postslistOrderby) {
		this.postslistOrderby = postslistOrderby;
	}

	public int getPostAudioLimit() {
		return postAudioLimit;
	}

	public void setPostAudioLimit(int postAudioLimit) {
		this.postAudioLimit = postAudioLimit;
	}

	public int getAllowRegister() {
		return allowRegister;
	}

	public void setAllowRegister(int allowRegister) {
		this.allowRegister = allowRegister;
	}

	public String getRegisterUrl() {
		return registerUrl;
	}

	public void setRegisterUrl(String registerUrl) {
		this.registerUrl = registerUrl;
	}

	public int getAllowUsageWeather() {
		return allowUsageWeather;
	}

	public void setAllowUsageWeather(int allowUsageWeather) {
		this.allowUsageWeather = allowUsageWeather;
	}

	public int getAllowCityQuery() {
		return allowCityQuery;
	}

	public void setAllowCityQuery(int allowCityQuery) {
		this.allowCityQuery = allowCityQuery;
	}
	
}
