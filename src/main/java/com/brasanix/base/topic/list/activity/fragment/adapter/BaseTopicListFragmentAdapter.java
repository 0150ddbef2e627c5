/*
 * Shared base for forum topic list adapters. It holds the topic list, inflater, resources and
 * display flags, and provides row counting, thumbnail loading and click routing that subclasses
 * call from their getView. A subclass gets or reuses a row through getTopicConvertView and fills
 * it, then calls updateThumbnailImage for the picture and updateViewActions to attach the click
 * handler. Loaded bitmaps are applied on the handler given to the constructor. The image view's
 * tag decides whether a finished load still belongs to the row. Clicks open an announcement
 * screen, a web page or one of two topic detail screens, depending on the topic type and the
 * module's detail style.
 */
package com.brasanix.base.topic.list.activity.fragment.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brasanix.base.activity.WebViewActivity;
import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.topic.detail.activity.AnnounceActivity;
import com.brasanix.base.topic.detail.activity.PostsDetail1Activity;
import com.brasanix.base.topic.detail.activity.PostsDetail2Activity;
import com.brasanix.forum.android.constant.PostsApiConstant;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.AnnoModel;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.StringUtil;

import java.util.List;

public abstract class BaseTopicListFragmentAdapter extends BaseAdapter
    implements PostsApiConstant, MCConstant {

    /**
     * Subclasses put this single space in front of the distance text they build.
     */
    protected String               TEXT_BLANL = " ";

    protected List<TopicModel>     topicList;
    protected LayoutInflater       inflater;
    protected Activity             activity;
    protected MCResource           resource;
    protected String               boardName;
    protected int                  pageSize;
    private AsyncTaskLoaderImage   asyncTaskLoaderImage;
    private Handler                mHandler;
    private ModuleModel            moduleModel;
    protected ForumApplication     application;

    /**
     * Read by subclasses when they decide whether to show the pinned-topic marker;
     * TopicList1FragmentAdapter hides the marker while this is true.
     */
    protected boolean              isAll      = false;
    /**
     * Chooses the row layout with or without the content and location section; subclasses fill the
     * holder fields for that section only when this is true.
     */
    protected boolean              isDesc     = true;

    /**
     * The activity's application must be a ForumApplication, or the cast at the end throws
     * ClassCastException; mHandler is where loaded bitmaps are put into views.
     */
    public BaseTopicListFragmentAdapter(Activity activity,
                                        List<TopicModel> topicList,
                                        String boardName,
                                        Handler mHandler,
                                        int pageSize,
                                        AsyncTaskLoaderImage asyncTaskLoaderImage,
                                        ModuleModel moduleModel) {
        super();
        this.activity = activity;
        this.topicList = topicList;
        this.inflater = LayoutInflater.from(activity);
        this.boardName = boardName;
        this.mHandler = mHandler;
        this.resource = MCResource.getInstance(activity);
        this.pageSize = pageSize;
        this.asyncTaskLoaderImage = asyncTaskLoaderImage;
        this.moduleModel = moduleModel;
        this.application = (ForumApplication) activity.getApplication();
    }

    public boolean isDesc() {
        return isDesc;
    }

    public void setDesc(boolean isDesc) {
        this.isDesc = isDesc;
    }

    public List<TopicModel> getTopicList() {
        return topicList;
    }

    /**
     * Only the reference is swapped; the caller must still call notifyDataSetChanged for the list
     * to redraw.
     */
    public void setTopicList(List<TopicModel> topicList) {
        this.topicList = topicList;
    }

    /**
     * All three accessors go through getTopicList, so they follow whatever list was last passed to
     * setTopicList.
     */
    public int getCount() {
        return getTopicList().size();
    }

    public Object getItem(int position) {
        return getTopicList().get(position);
    }

    /**
     * The topic id, not the position, serves as the row id.
     */
    public long getItemId(int position) {
        return getTopicList().get(position).getTopicId();
    }

    /**
     * Returns the given view unchanged; subclasses override this, call it, and do the binding
     * themselves.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }

    /**
     * Must return a row view whose tag holds the subclass's holder, inflating a new row when
     * convertView is null or carries no holder.
     */
    abstract View getTopicConvertView(View convertView);

    /**
     * A new listener is set on every bind, because a recycled row must open the topic it shows now
     * and not the one it was first built for.
     */
    protected void updateViewActions(View convertView, final TopicModel topicModel) {
        convertView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // An announcement with an empty URL opens the in-app announcement screen; any
                // non-empty URL is opened in the web view instead.
                if (topicModel instanceof AnnoModel) {
                    String url = ((AnnoModel) topicModel).getAnnoUrl();
                    if (StringUtil.isEmpty(url)) {
                        Intent intent = new Intent(activity, AnnounceActivity.class);
                        intent.putExtra("boardId", topicModel.getBoardId());
                        intent.putExtra("boardName", boardName);
                        intent.putExtra("announceId", ((AnnoModel) topicModel).getAnnoId());
                        intent.putExtra("baseUrl", topicModel.getBaseUrl());
                        intent.putExtra("moduleModel", moduleModel);
                        activity.startActivity(intent);
                    } else {
                        Intent it = new Intent(activity, WebViewActivity.class);
                        it.putExtra("webViewUrl", url);
                        activity.startActivity(it);
                    }
                } else {

                    // Ordinary topics go to one of two detail screens chosen by the module's
                    // detail style, with identical extras in both cases; any style other than 1 or
                    // 2 makes the click do nothing.
                    switch (moduleModel.getDetailStyle()) {
                        case 1:
                            Intent intent = new Intent(activity, PostsDetail1Activity.class);
                            intent.putExtra("boardId", topicModel.getBoardId());
                            intent.putExtra("boardName", boardName);
                            intent.putExtra("topicId", topicModel.getTopicId());
                            intent.putExtra("topicUserId", topicModel.getUserId());
                            intent.putExtra("baseUrl", topicModel.getBaseUrl());
                            intent.putExtra("thumbnailImageUrl", topicModel.getPicPath());
                            intent.putExtra("type", topicModel.getType());
                            intent.putExtra("marrow", topicModel.getEssence());
                            intent.putExtra("moduleModel", moduleModel);
                            activity.startActivity(intent);
                            break;
                        case 2:
                            Intent intent2 = new Intent(activity, PostsDetail2Activity.class);
                            intent2.putExtra("boardId", topicModel.getBoardId());
                            intent2.putExtra("boardName", boardName);
                            intent2.putExtra("topicId", topicModel.getTopicId());
                            intent2.putExtra("topicUserId", topicModel.getUserId());
                            intent2.putExtra("baseUrl", topicModel.getBaseUrl());
                            intent2.putExtra("thumbnailImageUrl", topicModel.getPicPath());
                            intent2.putExtra("type", topicModel.getType());
                            intent2.putExtra("marrow", topicModel.getEssence());
                            intent2.putExtra("moduleModel", moduleModel);
                            activity.startActivity(intent2);
                            break;

                        default:
                            break;
                    }

                }

            }
        });

    }

    /**
     * The placeholder is set before any loading starts, so a recycled row never keeps the previous
     * topic's bitmap while the new one loads.
     */
    protected void updateThumbnailImage(final String imgUrl, final ImageView imageView) {
        // The view remembers the picture it should show, so a late load for an earlier row is
        // ignored.
        imageView.setTag(imgUrl);

        // The placeholder depends on the concrete adapter: the card image for
        // TopicList2FragmentAdapter, the generic image for every other subclass.
        if (this instanceof TopicList2FragmentAdapter) {
            imageView.setImageResource(resource.getDrawableId("mc_forum_card_img"));
        } else {
            imageView.setImageResource(resource.getDrawableId("mc_forum_add_new_img"));
        }

        // Remote loading happens only when the stored picture-mode flag is true; otherwise the row
        // keeps the placeholder.
        if (SharedPreferencesDB.getInstance(activity).getPicModeFlag()) {
            // The URL is first passed through formatUrl with a fixed variant name, and the
            // callback receives the bitmap or null.
            asyncTaskLoaderImage.loadAsync(AsyncTaskLoaderImage.formatUrl(imgUrl,
                                                                          "brasanixSmallPreview"),
                                           new AsyncTaskLoaderImage.BitmapImageCallback() {
                                               public void onImageLoaded(final Bitmap image,
                                                                         String imageUrl) {
                                                   if (image != null) {
                                                       // The callback may run off the main thread, so the
                                                       // view is updated through the handler.
                                                       mHandler.post(new Runnable() {
                                                           public void run() {
                                                               // The tag is checked when the runnable runs, not
                                                               // when loading started: if the row was rebound to
                                                               // another URL in between, or its tag was cleared to
                                                               // null, the bitmap is dropped.
                                                               if (image != null && imgUrl.equals(imageView.getTag())) {
                                                                   imageView.setVisibility(View.VISIBLE);
                                                                   imageView.setImageBitmap(image);
                                                               }
                                                           }
                                                       });
                                                   }
                                               }
                                           });
        }
    }

    public boolean isAll() {
        return isAll;
    }

    public void setAll(boolean isAll) {
        this.isAll = isAll;
    }
}
