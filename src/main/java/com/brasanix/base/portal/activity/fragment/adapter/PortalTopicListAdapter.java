/*
 * Binds a list of topic records to portal list rows and opens a detail screen when a row is
 * tapped. The module settings choose between two row layout families and two post-detail screens,
 * while the isDesc flag decides whether rows carry a subject line. getView first gets a row whose
 * tag holds a filled holder from getTopicConvertView1 or getTopicConvertView2. It then fills the
 * holder's views from the record and starts a thumbnail load, which is applied on the handler's
 * thread only if the row still shows that picture.
 */
package com.brasanix.base.portal.activity.fragment.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.base.activity.WebViewActivity;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.utils.MCColorUtil;
import com.brasanix.base.activity.utils.MCDateUtil;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.article.activity.ArticleDetailActivity;
import com.brasanix.base.portal.activity.fragment.adapter.holder.PortalListAdapterHolder;
import com.brasanix.base.topic.detail.activity.PostsDetail1Activity;
import com.brasanix.base.topic.detail.activity.PostsDetail2Activity;
import com.brasanix.forum.android.constant.PostsApiConstant;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.util.StringUtil;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;

import java.util.List;

public class PortalTopicListAdapter extends BaseAdapter implements
        PostsApiConstant, MCConstant {

    protected Activity activity;
    /**
     * Held by reference: setTopicList swaps the whole list, and the count, item and id lookups all
     * read whichever list is current.
     */
    private List<TopicModel> topicList;
    public MCResource resource;
    public LayoutInflater inflater;
    private Handler mHandler;
    private AsyncTaskLoaderImage asyncTaskLoaderImage;
    /**
     * Read both when a row is inflated and when it is bound: it picks the layout with or without a
     * subject view, and it decides whether the subject text is filled.
     */
    protected boolean isDesc = true;
    /**
     * Its list style picks the row layout in getView, and its detail style picks the post-detail
     * screen on tap.
     */
    protected ModuleModel moduleModel;

    public PortalTopicListAdapter(Activity activity,
            List<TopicModel> topicList, Handler mHandler,
            LayoutInflater inflater, int pageSize,
            AsyncTaskLoaderImage asyncTaskLoaderImage, ModuleModel moduleModel) {
        super();
        this.activity = activity;
        this.topicList = topicList;
        this.inflater = inflater;
        this.mHandler = mHandler;
        resource = MCResource.getInstance(activity);
        this.asyncTaskLoaderImage = asyncTaskLoaderImage;
        this.moduleModel = moduleModel;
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

    public void setTopicList(List<TopicModel> topicList) {
        this.topicList = topicList;
    }

    public int getCount() {
        return getTopicList().size();
    }

    public Object getItem(int position) {
        return getTopicList().get(position);
    }

    /**
     * The id is the record's topic id, while the tap handler passes the source id to the detail
     * screens as topicId.
     */
    public long getItemId(int position) {
        return getTopicList().get(position).getTopicId();
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        final TopicModel topicModel = getTopicList()
                .get(position);

        // Styles 1 and 2 use separate layout resources; each helper returns a view whose tag holds
        // a filled holder, which the cast below relies on.
        switch (moduleModel.getListStyle()) {
            case 1:
                convertView = getTopicConvertView1(convertView);
                break;
            case 2:
                convertView = getTopicConvertView2(convertView);
                break;

        }

        PortalListAdapterHolder holder = (PortalListAdapterHolder) convertView
                .getTag();

        // Marks are put in front of the title: with both flags set the essence mark comes first,
        // then the hot mark; one flag gives just its own mark; neither gives an empty prefix.
        String signStr;
        if (topicModel.getHot() == 1 && topicModel.getEssence() == 1) {
            signStr = resource.getString("mc_forum_essence_posts_mark")
                    + resource.getString("mc_forum_hot_posts_mark");
        } else if (topicModel.getHot() == 1) {
            signStr = resource.getString("mc_forum_hot_posts_mark");
        } else if (topicModel.getEssence() == 1) {
            signStr = resource.getString("mc_forum_essence_posts_mark");
        } else {
            signStr = "";
        }
        final String titleStr = signStr + topicModel.getTitle();
        // The prefix length marks where the title proper starts; with no flags set it is 0, so the
        // colouring below covers an empty span.
        int signEndPosition = signStr.length();

        holder.getTopicTitleText().setText(titleStr);
        holder.getTimeText().setText(
                MCDateUtil.convertTime(activity, topicModel.getLastReplyDate(),
                        resource, "yyyy-MM-dd"));
        // Colours only the span from 0 to the prefix length, so the marks change colour and the
        // title text keeps the default colour.
        MCColorUtil.setTextViewPart(activity, holder.getTopicTitleText(),
                titleStr, 0, signEndPosition, "mc_forum_text6_normal_color");

        // The literal text "null" is treated the same as a missing or blank path.
        if (topicModel.getPicPath() != null
                && !topicModel.getPicPath().trim().equals("")
                && !topicModel.getPicPath().equals("null")) {
            holder.getPreviewImage().setVisibility(View.VISIBLE);
            updateThumbnailImage(
                    topicModel.getBaseUrl() + topicModel.getPicPath(),
                    holder.getPreviewImage());
        } else {
            // Clearing the tag means a load still running for this recycled view no longer matches
            // in updateThumbnailImage and is dropped.
            holder.getPreviewImage().setTag(null);
            holder.getPreviewImage().setVisibility(View.GONE);
        }

        // Without isDesc the subject view is never looked up, so this guard keeps getView from
        // using a holder field that stays null.
        if (isDesc) {
            holder.getTopicSubjectText().setText(topicModel.getTopiSubject());
        }
        holder.getTopicHitText().setText(topicModel.getHitCount() + "");

        holder.getTopicReplyText().setText(topicModel.getReplieCount() + "");

        // A new listener is set on every bind and captures this row's record, so a recycled view
        // opens the record it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the source types "topic" and "news" lead anywhere; any other value makes
                // the tap do nothing.
                if (topicModel.getSourceType().equals("topic")) {
                    Intent intent = null;
                    switch (moduleModel.getDetailStyle()) {
                        case 1:
                            intent = new Intent(activity,
                                    PostsDetail1Activity.class);
                            break;
                        case 2:
                            intent = new Intent(activity,
                                    PostsDetail2Activity.class);
                            break;
                    }

                    // The detail screen gets the raw picture path, not the full thumbnail URL,
                    // with the base URL passed separately.
                    intent.putExtra("boardId", topicModel.getBoardId());
                    intent.putExtra("topicId", topicModel.getSourceId());
                    intent.putExtra("topicUserId", topicModel.getUserId());
                    intent.putExtra("baseUrl", topicModel.getBaseUrl());
                    intent.putExtra("thumbnailImageUrl", topicModel.getPicPath());
                    intent.putExtra("type", topicModel.getType());
                    intent.putExtra("marrow", topicModel.getEssence());
                    activity.startActivity(intent);
                } else if (topicModel.getSourceType().equals("news")) {
                    Intent intent = null;
                    // A news item with an empty URL opens the article screen by its source id; one
                    // with a URL opens that page in the web view.
                    if (StringUtil.isEmpty(topicModel.getTopicUrl())) {
                        intent = new Intent(activity, ArticleDetailActivity.class);
                        intent.putExtra("aid", topicModel.getSourceId());
                    } else {
                        String url = topicModel.getTopicUrl();
                        if (!StringUtil.isEmpty(url)) {
                            if (!url.contains("http://") && !url.contains("https://")) {
                                url = "http://" + url;
                            }
                            intent = new Intent(activity,
                                    WebViewActivity.class);
                            intent.putExtra("webViewUrl", url);
                        }
                    }
                    activity.startActivity(intent);
                }
            }
        });

        return convertView;
    }

    /**
     * Reuses convertView when it already carries a holder; otherwise it inflates a style-2 row,
     * fills a fresh holder and stores it as the tag.
     */
    public View getTopicConvertView2(View convertView) {
        PortalListAdapterHolder holder = null;
        if (convertView == null) {
            if (isDesc) {
                convertView = inflater.inflate(
                        resource.getLayoutId("mc_forum_portal2_topic_item"),
                        null);
            } else {
                convertView = inflater
                        .inflate(
                                resource.getLayoutId("mc_forum_portal2_topic_none_desc_item"),
                                null);
            }

            holder = new PortalListAdapterHolder();
            initTopicAdapterHolder(convertView, holder);
            convertView.setTag(holder);

        } else {
            holder = (PortalListAdapterHolder) convertView.getTag();
        }

        // A recycled view whose tag holds no holder is replaced by a newly inflated row rather
        // than reused.
        if (holder == null) {
            if (isDesc) {
                convertView = inflater.inflate(
                        resource.getLayoutId("mc_forum_portal2_topic_item"),
                        null);
            } else {
                convertView = inflater
                        .inflate(
                                resource.getLayoutId("mc_forum_portal2_topic_none_desc_item"),
                                null);
            }

            holder = new PortalListAdapterHolder();
            initTopicAdapterHolder(convertView, holder);
            convertView.setTag(holder);
        }
        return convertView;
    }

    /**
     * Follows the same reuse rules as getTopicConvertView2, with the style-1 layouts.
     */
    public View getTopicConvertView1(View convertView) {
        PortalListAdapterHolder holder = null;
        if (convertView == null) {
            if (isDesc) {
                convertView = inflater.inflate(
                        resource.getLayoutId("mc_forum_portal1_topic_item"),
                        null);
            } else {
                convertView = inflater
                        .inflate(
                                resource.getLayoutId("mc_forum_portal1_topic_none_desc_item"),
                                null);
            }

            holder = new PortalListAdapterHolder();
            initTopicAdapterHolder(convertView, holder);
            convertView.setTag(holder);

        } else {
            holder = (PortalListAdapterHolder) convertView.getTag();
        }

        if (holder == null) {
            if (isDesc) {
                convertView = inflater.inflate(
                        resource.getLayoutId("mc_forum_portal1_topic_item"),
                        null);
            } else {
                convertView = inflater
                        .inflate(
                                resource.getLayoutId("mc_forum_portal1_topic_none_desc_item"),
                                null);
            }

            holder = new PortalListAdapterHolder();
            initTopicAdapterHolder(convertView, holder);
            convertView.setTag(holder);
        }
        return convertView;
    }

    /**
     * Sets the placeholder first, so a recycled row never keeps the previous row's picture while
     * the new one loads.
     */
    protected void updateThumbnailImage(final String imgUrl,
            final ImageView imageView) {
        imageView.setImageResource(resource
                .getDrawableId("mc_forum_add_new_img"));
        // The view remembers the picture it should show, so a late load for an earlier row is
        // ignored.
        imageView.setTag(imgUrl);
        // When the picture-mode setting is off, nothing is fetched and the placeholder stays.
        if (SharedPreferencesDB.getInstance(activity).getPicModeFlag()) {
            // The small-preview form of the URL is requested, but the tag and the check below both
            // use the unformatted URL.
            asyncTaskLoaderImage.loadAsync(AsyncTaskLoaderImage.formatUrl(
                    imgUrl, "brasanixSmallPreview"),
                    new AsyncTaskLoaderImage.BitmapImageCallback() {

                        @Override
                        public void onImageLoaded(final Bitmap image,
                                final String url) {
                            if (image != null) {
                                // The view is changed inside a runnable posted to mHandler rather
                                // than in the callback itself, so it happens on the handler's
                                // thread.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Skips the bitmap when the view has since been bound to
                                        // another picture or had its tag cleared for a row without
                                        // one.
                                        if (image != null && imgUrl.equals(imageView.getTag())) {
                                            imageView
                                                    .setVisibility(View.VISIBLE);
                                            imageView.setImageBitmap(image);
                                            imageView
                                                    .setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        }
                                    }
                                });
                            }

                        }
                    });
        }
    }

    /**
     * Looks up each row view by resource name and stores it in the holder; the view with the
     * comment-number id becomes the holder's hit-count view.
     */
    public void initTopicAdapterHolder(View convertView,
            PortalListAdapterHolder holder) {
        holder.setPreviewImage((ImageView) convertView
                .findViewById(resource.getViewId("mc_forum_thumbnail_img")));
        holder.setTopicReplyHitText((TextView) convertView
                .findViewById(resource.getViewId("mc_forum_comment_num")));
        holder.setTopicTitleText((TextView) convertView
                .findViewById(resource.getViewId("mc_forum_topic_title_text")));
        holder.setTopIconImage((ImageView) convertView
                .findViewById(resource.getViewId("mc_forum_top_icon_img")));
        holder.setTopicItemBox((RelativeLayout) convertView
                .findViewById(resource.getViewId("mc_forum_topic_item_box")));
        // Skipped when isDesc is false, leaving the holder's subject field null; getView checks
        // the same flag before using that field.
        if (isDesc) {
            holder.setTopicSubjectText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_topic_subject_text")));
        }
        holder.setTimeText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_portal_time")));
        holder.setTopicReplyText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_reply_num")));
        
    }

}
