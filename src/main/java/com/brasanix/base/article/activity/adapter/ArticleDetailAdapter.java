/*
 * Renders one article as the single row of a list: title, time, comment and view counts, a body
 * built from typed content blocks, and page navigation buttons. getView reuses or inflates the row
 * through getConverView, fills the header fields, then rebuilds the whole body with
 * updatePostsDetailView on every call. Audio blocks share state in the curr and last sound fields.
 * A click starts MediaService tagged with this adapter's tag, and the host reports playback back
 * through updateReceivePlayImg, which redraws whichever tracked row matches the reported sound
 * path; resetPlayStatus clears both. Page button clicks go to OnPageClickLisener, which must be
 * set before any click, since the handlers call it without a null check.
 */
package com.brasanix.base.article.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.base.activity.ImageViewerFragmentActivity;
import com.brasanix.base.activity.VideoWebViewActivity;
import com.brasanix.base.activity.service.MediaService;
import com.brasanix.base.activity.utils.MCFaceUtil;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.activity.view.MCProgressBar;
import com.brasanix.base.article.activity.adapter.holder.ArticleDetailAdapterHolder;
import com.brasanix.base.topic.detail.activity.adapter.holder.PostsAudioAdapterHolder;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.ArticleModel;
import com.brasanix.forum.android.model.RichImageModel;
import com.brasanix.forum.android.model.SoundModel;
import com.brasanix.forum.android.model.TopicContentModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.MCLogUtil;
import com.brasanix.forum.android.util.MCPhoneUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ArticleDetailAdapter extends BaseAdapter {

	/**
	 * Values for audioClickStatus. updatePlayImg compares against the literal 1, so only
	 * AUDIO_CLICK_YES lets a status-5 report show the error toast; redraws not caused by a click
	 * pass AUDIO_CLICK_NO.
	 */
	public static final int AUDIO_CLICK_NO  = 0;
    public static final int AUDIO_CLICK_YES = 1;
    
    private Context context;
    private ArticleModel articleModel;
    private ArrayList<RichImageModel> richImageModelList;
    private AsyncTaskLoaderImage asyncTaskLoaderImage;
    private LayoutInflater inflater;
    private MCResource resource;
    /**
     * Current page number, read by getView against articleModel.getPageCount(). Page 1 disables
     * the back button, so numbering is treated as starting at 1.
     */
    private long page;
    private OnPageClickLisener onPageClickLisener;
    /**
     * Image load callbacks post their bitmap through this handler, so ImageView updates run on the
     * handler's thread rather than the loader's.
     */
    private Handler mHandler;

    /**
     * The most recently clicked audio block and the row views it was drawn into.
     * updateDetailPlayImg re-points both when the body is rebuilt.
     */
    protected SoundModel currSoundModel;
    /**
     * The previously clicked, different sound and its row, kept so late status reports for it can
     * still redraw that row; null until a second distinct sound is clicked.
     */
    protected SoundModel lastSoundModel;
    protected PostsAudioAdapterHolder currAudioAdapterHolder;
    protected PostsAudioAdapterHolder lastAudioAdapterHolder;
    /**
     * Set from context.toString() in the constructor and sent as service_tag with every play
     * request started by this adapter.
     */
    protected String tag;

	public OnPageClickLisener getOnPageClickLisener() {
		return onPageClickLisener;
	}

	public void setOnPageClickLisener(OnPageClickLisener onPageClickLisener) {
		this.onPageClickLisener = onPageClickLisener;
	}

	/**
	 * The context must be an Activity, because updatePostsDetailView casts it to measure the
	 * display. An empty ArticleModel is created so getView works before setArticleModel is called.
	 */
	public ArticleDetailAdapter(Context context, AsyncTaskLoaderImage asyncTaskLoaderImage, Handler mHandler) {
		super();
		this.context = context;
		this.mHandler = mHandler;
		this.asyncTaskLoaderImage = asyncTaskLoaderImage; 
		tag = context.toString();
		inflater = LayoutInflater.from(context);
		resource = MCResource.getInstance(context);
		richImageModelList = new ArrayList<RichImageModel>();
		articleModel = new ArticleModel();
	}

	/**
	 * @return the articleModel
	 */
	public ArticleModel getArticleModel() {
		return articleModel;
	}

	/**
	 * @param articleModel the articleModel to set
	 */
	public void setArticleModel(ArticleModel articleModel) {
		// Only replaces the reference; the list redraws with the new model once the caller
		// triggers a refresh such as notifyDataSetChanged.
		this.articleModel = articleModel;
	}

	/**
	 * @return the page
	 */
	public long getPage() {
		return page;
	}

	/**
	 * @param page the page to set
	 */
	public void setPage(long page) {
		// Like setArticleModel, this does not redraw; the button states and the "page/total" label
		// update on the next getView.
		this.page = page;
	}

	@Override
	public int getCount() {
		// The whole article is one row, so position is ignored here and by getItem.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return articleModel;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    public View getView(int position, View convertView, ViewGroup parent) {
    	// Returns a view whose tag is an ArticleDetailAdapterHolder, which the cast on the next
    	// line relies on.
    	convertView = getConverView(convertView);

        ArticleDetailAdapterHolder articleDetailAdapterHolder = (ArticleDetailAdapterHolder)convertView.getTag();
        articleDetailAdapterHolder.getTitleTextView().setText(articleModel.getTitle());
        articleDetailAdapterHolder.getTimeTextView().setText(articleModel.getCreateTime());
        // Appending to "" turns the numeric count into text, e.g. 12 becomes "12"; passing an int
        // directly to setText would be treated as a resource id.
        articleDetailAdapterHolder.getCommentCountTextView().setText( (new StringBuilder()).append("").append(articleModel.getCommentNum()).toString());
        articleDetailAdapterHolder.getHitCountTextView().setText( (new StringBuilder()).append("").append(articleModel.getViewNum()).toString());
        // The body views are discarded and recreated on each getView, so any per-row state must
        // live in the models or the adapter fields.
        updatePostsDetailView(articleModel.getContentList(), articleDetailAdapterHolder.getConteLayout());
        
        // The page box is made visible only when the article spans more than one page; nothing
        // here hides it otherwise.
        if(articleModel.getPageCount()>1){
        	articleDetailAdapterHolder.getPageBox().setVisibility(View.VISIBLE);
        }
        // On the last page, e.g. page 3 of 3, next is disabled with the greyed drawable; on page 2
        // of 3 it stays clickable.
        if(articleModel.getPageCount()==page){
        	articleDetailAdapterHolder.getPageNextBtn().setClickable(false);
        	articleDetailAdapterHolder.getPageNextBtn().setBackgroundResource(resource.getDrawableId("mc_forum_detail1_nextpage_button5"));
        }else{
        	articleDetailAdapterHolder.getPageNextBtn().setBackgroundResource(resource.getDrawableId("mc_forum_detail1_next_button"));
        	articleDetailAdapterHolder.getPageNextBtn().setClickable(true);
        }
        // The back button is disabled only on page 1, mirroring the last-page check above.
        if(page==1){
        	articleDetailAdapterHolder.getPageBackBtn().setBackgroundResource(resource.getDrawableId("mc_forum_detail1_nextpage_button1"));
        	articleDetailAdapterHolder.getPageBackBtn().setClickable(false);
        }else{
        	articleDetailAdapterHolder.getPageBackBtn().setBackgroundResource(resource.getDrawableId("mc_forum_detail1_back_button"));
        	articleDetailAdapterHolder.getPageBackBtn().setClickable(true);
        }
        
        // Label such as "2/5" for page 2 of a five-page article.
        articleDetailAdapterHolder.getPageSizeBtn().setText(page+"/"+articleModel.getPageCount());
        // Back reports false and next reports true to the listener; the listener does the actual
        // page change and must call setPage.
        articleDetailAdapterHolder.getPageBackBtn().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onPageClickLisener.onClick(false);
			}
		});
       
        articleDetailAdapterHolder.getPageNextBtn().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onPageClickLisener.onClick(true);
			}
		});
        return convertView;
    }
    
    /**
     * Fills contentLayout with one child view per content block, in list order, and returns the
     * same layout.
     */
    private LinearLayout updatePostsDetailView(List<TopicContentModel> topicContentList, LinearLayout contentLayout) {
        // The minimum height is the display height less getRawSize(context, 1, 270F). The cast
        // throws ClassCastException if the adapter was built with a non-Activity context.
        contentLayout.setMinimumHeight(MCPhoneUtil.getDisplayHeight((Activity)context) - MCPhoneUtil.getRawSize(context, 1, 270F));
        // A null or empty list skips the rebuild entirely, so views from an earlier call stay in
        // the layout.
        if(topicContentList != null && topicContentList.size() > 0) {
            contentLayout.setVisibility(View.VISIBLE);
            contentLayout.removeAllViews();
            richImageModelList.clear();
            for(int i = 0; i < topicContentList.size(); i++) {
                final TopicContentModel topicContent = topicContentList.get(i);
                
                View view = null;
                if(topicContent.getTypes().equals("text")) {
                    // Inflated with a null parent; addView below attaches it to contentLayout.
                    view = inflater.inflate(resource.getLayoutId("mc_forum_posts_topic_text_item"), null);
                    TextView topicInfoText = (TextView)view.findViewById(resource.getViewId("mc_forum_topic_info_text"));
                    topicInfoText.setTextSize(18);
                    topicInfoText.setText(topicContent.getInfor());
                    // The text is set plainly first, then passed through MCFaceUtil, then Linkify
                    // runs last so web links are marked on the final text.
                    MCFaceUtil.setStrToFace(topicInfoText, topicContent.getInfor(), context);
                    Linkify.addLinks(topicInfoText, Linkify.WEB_URLS);
                } else if(topicContent.getTypes().equals("image")) {
                    view = inflater.inflate(resource.getLayoutId("mc_forum_article_img_item"), null);
                    ImageView topicInfoImg = (ImageView)view.findViewById(resource.getViewId("mc_forum_topic_info_img"));
                    // Placeholder shown until the asynchronous load, if any, replaces it.
                    topicInfoImg.setImageResource(resource.getDrawableId("mc_forum_add_new_img"));
                    // The preview URL joins base URL and infor; the viewer entry below uses base
                    // URL plus original info instead, so the viewer gets the full image.
                    String imageUrl = topicContent.getBaseUrl()+topicContent.getInfor();
                    // With empty infor, no load is started and the block gets no viewer entry, yet
                    // the click listener is still attached and opens the viewer with that block's
                    // URL.
                    if(!StringUtil.isEmpty(topicContent.getInfor())) {
                        updateTopicContentImage(imageUrl, topicInfoImg);
                        RichImageModel model = new RichImageModel();
                        model.setImageUrl(topicContent.getBaseUrl()+topicContent.getOriginalInfo());
                        // The description is the summary cut to 70 characters by getShareContent.
                        model.setImageDesc(getShareContent(articleModel));
                        // Each rebuild clears richImageModelList first, so the entries passed to
                        // the image viewer are those of the content shown.
                        richImageModelList.add(model);
                    } else {
                        topicInfoImg.setImageResource(resource.getDrawableId("mc_forum_portal_img"));
                    }
                    // Clicking hands the viewer the whole image list built for this body together
                    // with this block's original URL.
                    topicInfoImg.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                               Intent intent = new Intent(context, ImageViewerFragmentActivity.class);
                               intent.putExtra("richImageList", richImageModelList);
                               intent.putExtra("imageUrl", topicContent.getBaseUrl()+topicContent.getOriginalInfo());
                               context.startActivity(intent);
                        }
                    });
                } else if(topicContent.getTypes().equals("audio")) {

                	final SoundModel soundModel = topicContent.getSoundModel();
                    // Audio rows are built by getSoundView, which also wires their playback click
                    // handling.
                    view = getSoundView(soundModel);

                } else if(topicContent.getTypes().equals("video")) {

                    view = inflater.inflate(resource.getLayoutId("mc_forum_posts_detail1_reply_video_item"), null);
                    view.setBackgroundColor(android.R.color.transparent);
                    ImageView topicInfoImg = (ImageView)view.findViewById(resource.getViewId("mc_forum_topic_info_video"));
                    topicInfoImg.setOnClickListener(new android.view.View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if(!topicContent.getInfor().equals("") && (topicContent.getInfor().contains("http://") || topicContent.getInfor().contains("https://"))){
                    			Intent intent = new Intent(context, VideoWebViewActivity.class);
                    			intent.putExtra("webViewUrl", topicContent.getInfor());
                    			context.startActivity(intent);
                    		}
                        }

                    });
                }
                // A content type other than text, image, audio or video leaves view null and is
                // skipped. Also, getTypes() must not be null or the equals calls throw.
                if(view != null)
                    contentLayout.addView(view);
            }

            contentLayout.setVisibility(View.VISIBLE);
        }
        return contentLayout;
    }

    /**
     * Builds one audio row. Its holder is not stored as a view tag; the click listener captures
     * it, and the adapter fields keep it only once clicked.
     */
    protected View getSoundView(final SoundModel soundModel) {
        View view;

        view = inflater.inflate(resource.getLayoutId("mc_forum_posts_detail1_topic_audio_item"), null);
        view.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setBackgroundColor(android.R.color.transparent);
        
        final PostsAudioAdapterHolder audioAdapterHolder = new PostsAudioAdapterHolder();
        audioAdapterHolder.setAudioLayout((LinearLayout)view.findViewById(resource.getViewId("mc_forum_audio_layout")));
        audioAdapterHolder.setTimeText((TextView)view.findViewById(resource.getViewId("mc_forum_topic_time_text")));
        audioAdapterHolder.setPlayStautsImg((ImageView)view.findViewById(resource.getViewId("mc_forum_topic_play_stauts_img")));
        audioAdapterHolder.setPlayingImg((ImageView)view.findViewById(resource.getViewId("mc_forum_topic_playing_img")));
        audioAdapterHolder.setDownProgressBar((MCProgressBar)view.findViewById(resource.getViewId("mc_forum_down_progress_bar")));
        // If this sound is already the current one, its playback state is carried into the new row
        // so a rebuilt body still shows play progress.
        updateDetailPlayImg(soundModel, audioAdapterHolder);
        
        audioAdapterHolder.getAudioLayout().setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            	MCLogUtil.e("getSoundView", "getSoundView");
                // Shifting a different current sound into last before replacing it keeps the
                // previous row reachable. Status updates for the sound that was just stopped can
                // then still redraw its row.
                if (currSoundModel == null
                        || !soundModel.getSoundPath().equals(currSoundModel.getSoundPath())) {
                    lastSoundModel = currSoundModel;
                    lastAudioAdapterHolder = currAudioAdapterHolder;
                }
                // The clicked block always becomes current; clicking the same sound again leaves
                // last untouched.
                currSoundModel = soundModel;
                currAudioAdapterHolder = audioAdapterHolder;
                // Immediate feedback before the service reports: pause icon and the first playing
                // frame are shown.
                currAudioAdapterHolder.getPlayStautsImg().setImageResource(resource.getDrawableId("mc_forum_voice_chat_suspend"));
                currAudioAdapterHolder.getPlayingImg().setVisibility(View.VISIBLE);
                currAudioAdapterHolder.getPlayingImg().setImageResource(resource.getDrawableId("mc_forum_voice_chat_img0"));
                Intent intent = new Intent(context, MediaService.class);
                intent.putExtra("service_model", soundModel);
                // Only .amr sources need to be downloaded by the service first
                if(!soundModel.getSoundPath().contains(".amr")){
                	intent.putExtra("need_net_down", false);
                }
                // The tag lets the service report which adapter started the request.
                intent.putExtra("service_tag", tag);
                context.startService(intent);
            }
        });
        return view;
    
    }
    /**
     * Applies a playback report from the service to the tracked row whose sound path matches. Last
     * is checked before curr, a null model is ignored, and a report matching neither path changes
     * nothing.
     */
    public void updateReceivePlayImg(SoundModel soundModel, int audioClickStatus) {
        if(soundModel != null) {
            if(lastSoundModel != null && soundModel.getSoundPath().equals(lastSoundModel.getSoundPath())) {
                MCLogUtil.i("BaseSoundListAdapter", "update last");
                // A positive sound time is shown with two apostrophes, e.g. 7 becomes "7''"; zero
                // or less shows two spaces.
                if(soundModel.getSoundTime()>0)
                lastAudioAdapterHolder.getTimeText().setText(soundModel.getSoundTime()+"''");
                else lastAudioAdapterHolder.getTimeText().setText("  ");
                // Status, progress and position are copied into the tracked model, not swapped for
                // the reported object, so the model held by the row keeps its identity.
                lastSoundModel.setPalyStatus(soundModel.getPalyStatus());
                lastSoundModel.setPlayProgress(soundModel.getPlayProgress());
                lastSoundModel.setCurrentPosition(soundModel.getCurrentPosition());
                updatePlayImg(lastSoundModel, lastAudioAdapterHolder, audioClickStatus);
            } else if(currSoundModel != null && soundModel.getSoundPath().equals(currSoundModel.getSoundPath())){
            	if(soundModel.getSoundTime()>0)
            	currAudioAdapterHolder.getTimeText().setText(soundModel.getSoundTime()+"''");
            	else currAudioAdapterHolder.getTimeText().setText("  ");
                MCLogUtil.i("BaseSoundListAdapter", "update curr");
                currSoundModel.setPalyStatus(soundModel.getPalyStatus());
                currSoundModel.setPlayProgress(soundModel.getPlayProgress());
                currSoundModel.setCurrentPosition(soundModel.getCurrentPosition());
                updatePlayImg(currSoundModel, currAudioAdapterHolder, audioClickStatus);
            }
        }
    }
    /**
     * Called while a row is built. When the row's sound path equals the current sound, the new
     * model inherits its state and becomes current, so later reports reach the visible row.
     * soundModel must have a non-null path whenever a current sound exists.
     */
    protected void updateDetailPlayImg(SoundModel soundModel,
            final PostsAudioAdapterHolder audioAdapterHolder) {
        if(currSoundModel != null && soundModel.getSoundPath().equals(currSoundModel.getSoundPath())){
            soundModel.setPalyStatus(currSoundModel.getPalyStatus());
            soundModel.setPlayProgress(currSoundModel.getPlayProgress());
            soundModel.setCurrentPosition(currSoundModel.getCurrentPosition());
            currSoundModel = soundModel;
            currAudioAdapterHolder = audioAdapterHolder;
            // AUDIO_CLICK_NO keeps a redraw of a status-5 model from showing the error toast
            // again.
            updatePlayImg(currSoundModel, currAudioAdapterHolder, AUDIO_CLICK_NO);
        }
    }

    /**
     * Maps the model's play status to the row's icons: status 8 shows the download progress bar,
     * status 2 shows the pause icon with an animation frame, and every other status shows the play
     * icon with the bar hidden. The playing image's visibility is not changed here.
     */
    protected void updatePlayImg(SoundModel soundModel, PostsAudioAdapterHolder audioAdapterHolder, int audioClickStatus) {
        MCLogUtil.i("BaseSoundListAdapter", "soundModel.getPalyStatus() = "+soundModel.getPalyStatus());
        if(soundModel.getPalyStatus() == 8) {
            audioAdapterHolder.getPlayStautsImg().setImageResource(resource.getDrawableId("mc_forum_voice_chat_play"));
            audioAdapterHolder.getDownProgressBar().show();
        } else if(soundModel.getPalyStatus() == 1) {
            audioAdapterHolder.getPlayStautsImg().setImageResource(resource.getDrawableId("mc_forum_voice_chat_play"));
            audioAdapterHolder.getDownProgressBar().hide();
        } else if(soundModel.getPalyStatus() == 3) {
        	audioAdapterHolder.getPlayStautsImg().setImageResource(resource.getDrawableId("mc_forum_voice_chat_play"));
            audioAdapterHolder.getDownProgressBar().hide();
        } else if(soundModel.getPalyStatus() == 2) {
        	audioAdapterHolder.getPlayStautsImg().setImageResource(resource.getDrawableId("mc_forum_voice_chat_suspend"));
            audioAdapterHolder.getDownProgressBar().hide();
            // The frame cycles with progress, e.g. progress 7 gives 7 % 3 = 1 and img2. A negative
            // progress gives a negative remainder and falls to the default img0.
            int progress = soundModel.getPlayProgress() % 3;
            switch(progress){
            	case 0: 
            		audioAdapterHolder.getPlayingImg().setImageResource(resource.getDrawableId("mc_forum_voice_chat_img1"));
            		break;
            	case 1: 
            		audioAdapterHolder.getPlayingImg().setImageResource(resource.getDrawableId("mc_forum_voice_chat_img2"));
            		break;
            	case 2: 
            		audioAdapterHolder.getPlayingImg().setImageResource(resource.getDrawableId("mc_forum_voice_chat_img3"));
            		break;
            	default:
            		audioAdapterHolder.getPlayingImg().setImageResource(resource.getDrawableId("mc_forum_voice_chat_img0"));
            		break;
            }
        } else if(soundModel.getPalyStatus() == 4) {
            audioAdapterHolder.getPlayStautsImg().setImageResource(resource.getDrawableId("mc_forum_voice_chat_play"));
            audioAdapterHolder.getDownProgressBar().hide();
        } else if(soundModel.getPalyStatus() == 5) {
            audioAdapterHolder.getPlayStautsImg().setImageResource(resource.getDrawableId("mc_forum_voice_chat_play"));
            audioAdapterHolder.getDownProgressBar().hide();
            // The error toast only appears for a report tied to a user click; 0 is
            // Toast.LENGTH_SHORT.
            if(audioClickStatus == 1) {
                Toast.makeText(context, resource.getString("mc_forum_audio_play_error"), 0).show();
            }
        } else {
            audioAdapterHolder.getPlayStautsImg().setImageResource(resource.getDrawableId("mc_forum_voice_chat_play"));
            audioAdapterHolder.getDownProgressBar().hide();
        }
    }
	
    /**
     * Draws both tracked rows with status 1 (play icon, bar hidden) before dropping all four
     * references. Afterwards updateReceivePlayImg ignores every report until another click sets a
     * current sound.
     */
    public void resetPlayStatus() {
    	if(currSoundModel != null){
    		currSoundModel.setPalyStatus(1);
    		updatePlayImg(currSoundModel, currAudioAdapterHolder, AUDIO_CLICK_NO);
    	}
    	if(lastSoundModel != null){
    		lastSoundModel.setPalyStatus(1);
    		updatePlayImg(lastSoundModel, lastAudioAdapterHolder, AUDIO_CLICK_NO);
    	}
    	currSoundModel = null;
    	currAudioAdapterHolder = null;
    	lastSoundModel = null;
    	lastAudioAdapterHolder = null;
    }
    private void playVideo(String videoPath) {  
        Uri uri = Uri.parse(videoPath);  
          
        Intent intent = new Intent();  
        intent.setAction(Intent.ACTION_VIEW);  
          
        intent.setDataAndType(uri, "video/*");  
          
        context.startActivity(intent);  
    }  
    
    /**
     * Scans installed packages and returns true on the first whose name equals the given package
     * name, false if none does.
     */
    private boolean check(){

	    PackageManager pm = context.getPackageManager();

	    List<PackageInfo> list = pm.getInstalledPackages(PackageManager.GET_SERVICES);

	    for (PackageInfo info : list) { 
	    	if("com.adobe.flashplayer".equals(info.packageName)){ 
	    		return true;
	    	} 
	    } 
	    
	    
	     return false;
    }
    /**
     * String concatenation turns a null summary into the text "null". Longer results are cut to 70
     * characters, e.g. a 100-character summary keeps its first 70. The catch returns "" when topic
     * itself is null.
     */
    private String getShareContent(ArticleModel topic) {
        String shareContent = "";
        try {
            shareContent = shareContent + topic.getSummary();
            if(shareContent.length() > 70)
                shareContent = shareContent.substring(0, 70);
        } catch(Exception e) {
            shareContent = "";
        }
        return shareContent;
    }

    /**
     * Reuses convertView when its tag casts to ArticleDetailAdapterHolder. A tag of another type
     * makes the ClassCastException branch inflate a fresh row instead.
     */
    private View getConverView(View convertView) {
    	if(convertView == null){
    		convertView = inflater.inflate(resource.getLayoutId("mc_forum_article_detail_item"), null);
    		ArticleDetailAdapterHolder holder = new ArticleDetailAdapterHolder();
    		initActicleDetailAdapterHolder(convertView, holder);
    		convertView.setTag(holder);
    	}else{
			ArticleDetailAdapterHolder holder = null;
			try {
				holder = (ArticleDetailAdapterHolder) convertView.getTag();
			} catch (ClassCastException e) {
				convertView = inflater.inflate(resource.getLayoutId("mc_forum_article_detail_item"), null);
				holder = new ArticleDetailAdapterHolder();
		    	initActicleDetailAdapterHolder(convertView, holder);
		    	convertView.setTag(holder);
			}
    	}
		return convertView;
	}

    /**
     * Looks up each row view by its resource name once, so getView only goes through the holder's
     * getters. This must run before setTag.
     */
    private void initActicleDetailAdapterHolder(View convertView,ArticleDetailAdapterHolder holder) {
		holder.setTitleTextView((TextView)convertView.findViewById(resource.getViewId("mc_forum_info_detail_title_text")));
		holder.setTimeTextView((TextView)convertView.findViewById(resource.getViewId("mc_forum_info_detail_source_time_text")));
		holder.setConteLayout((LinearLayout)convertView.findViewById(resource.getViewId("mc_forum_article_content_layout")));
		holder.setPageBackBtn((Button)convertView.findViewById(resource.getViewId("mc_forum_page_back")));
		holder.setPageNextBtn((Button)convertView.findViewById(resource.getViewId("mc_forum_page_next")));
		holder.setPageSizeBtn((Button)convertView.findViewById(resource.getViewId("mc_forum_page_size")));
		holder.setPageBox((LinearLayout)convertView.findViewById(resource.getViewId("mc_forum_page_box")));
		holder.setHitCountTextView((TextView)convertView.findViewById(resource.getViewId("mc_forum_access_count_text")));
		holder.setCommentCountTextView((TextView)convertView.findViewById(resource.getViewId("mc_froum_reply_count_text")));
	}

    /**
     * Loads nothing while the picture-mode flag is off, leaving the placeholder set by the caller.
     */
    private void updateTopicContentImage(String imgUrl, final ImageView imageView) {
        if(SharedPreferencesDB.getInstance(context).getPicModeFlag()) {
            asyncTaskLoaderImage.loadAsync(AsyncTaskLoaderImage.formatUrl(imgUrl, "brasanixBigPreview"), new AsyncTaskLoaderImage.BitmapImageCallback() {

                public void onImageLoaded(final Bitmap image, String url) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A failed load delivers null, which leaves the placeholder in place.
                            if(image != null)
                                imageView.setImageBitmap(image);
                        }
                    });
                }

            });
        }
    }

    /**
     * Receives page button clicks from getView: true for next, false for back.
     */
    public static interface OnPageClickLisener{
    	
    	public void onClick(boolean flag);
    }
}
