/*
 * Binds each forum topic to a row in the first list style. A row shows a title with coloured
 * prefix marks, author, date, hit and reply counts, pinned and essence markers, optional content
 * and distance, and a thumbnail. getView first gets a row and its holder from getTopicConvertView.
 * It then fills the row in one of two branches, announcement or ordinary topic. Last, it passes
 * the thumbnail and click handling to the base class's updateThumbnailImage and updateViewActions.
 * isDesc decides both which layout is inflated and whether the content and location views are
 * touched, since those holder fields are filled only for the description layout.
 */
package com.brasanix.base.topic.list.activity.fragment.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.base.activity.utils.MCColorUtil;
import com.brasanix.base.activity.utils.MCDateUtil;
import com.brasanix.base.activity.utils.MCStringBundleUtil;
import com.brasanix.base.topic.list.activity.TopicListActivity;
import com.brasanix.base.topic.list.activity.fragment.adapter.holder.TopicList1FragmentAdapterHolder;
import com.brasanix.forum.android.model.AnnoModel;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.StringUtil;

import java.util.List;

public class TopicList1FragmentAdapter extends BaseTopicListFragmentAdapter {

    public TopicList1FragmentAdapter(Activity activity,
                                        List<TopicModel> topicList,
                                        String boardName,
                                        Handler mHandler,
                                        int pageSize,
                                        AsyncTaskLoaderImage asyncTaskLoaderImage,
                                        ModuleModel moduleModel) {
        super(activity, topicList, boardName, mHandler, pageSize, asyncTaskLoaderImage, moduleModel);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        // The base call only returns convertView, and its result is not used.
        super.getView(position, convertView, parent);

        final TopicModel topicModel = getTopicList().get(position);
        
        // 重用
        View topicConvertView = getTopicConvertView(convertView);
        // getTopicConvertView always leaves a holder in the tag, so this cast does not yield null.
        TopicList1FragmentAdapterHolder holder = (TopicList1FragmentAdapterHolder) topicConvertView.getTag();
       
        
        // 标题前的标记
        String signStr = "";
        // 公告
        if (topicModel instanceof AnnoModel) {
            // Announcements show author and start date but hide counts, markers and the thumbnail,
            // and in the description layout also the content and location; the title is prefixed
            // with the announcement mark.
            AnnoModel annoModel = (AnnoModel) topicModel;
            
            // 公告标记
            signStr = resource.getString("mc_forum_announce_mark");
            
            // 姓名和时间
            holder.getTopicPublishUserText().setText(annoModel.getAuthor());
            // Zero counts as a valid date here; only negative values leave the date text empty.
            if (annoModel.getAnnoStartDate() >= 0) {
                holder.getTopicLastUpdateTimeText().setText(MCDateUtil.convertTime(activity,
                                                                           annoModel.getAnnoStartDate(),
                                                                           resource,
                                                                           "yyyy-MM-dd"));
            } else {
                // 创建时间不正确就不显示
                holder.getTopicLastUpdateTimeText().setText("");
            }
            
            // 回复点击
            holder.getTopicReplyHitText().setVisibility(View.GONE);
            holder.getHitImg().setVisibility(View.GONE);
            
            // 内容不显示
            if (isDesc) {
                // This sits inside the isDesc check because in the other layout the subject and
                // location holder fields are never filled.
                holder.getTopicSubjectText().setVisibility(View.GONE);
                holder.getLocationBox().setVisibility(View.GONE);
            }
            
            // 置顶和精华标记不显示
            holder.getDingImg().setVisibility(View.GONE);
            holder.getJingImg().setVisibility(View.GONE);
            
            // 缩略图不显示
            holder.getPreviewImage().setVisibility(View.GONE);
            
            // 回复数
            holder.getCommentImg().setVisibility(View.GONE);
            holder.getTopicCommentsText().setVisibility(View.GONE);
            
        } else {

            // 姓名和时间
            holder.getTopicPublishUserText().setText(topicModel.getUserNickName());
            // As with announcements, a last-reply date of zero is still formatted; only negative
            // values blank the text.
            if (topicModel.getLastReplyDate() >= 0) {
                holder.getTopicLastUpdateTimeText().setText(MCDateUtil.convertTime(activity,
                                                                           topicModel.getLastReplyDate(),
                                                                           resource,
                                                                           "yyyy-MM-dd"));
            } else {
                // 创建时间不正确就不显示
                holder.getTopicLastUpdateTimeText().setText("");
            }

            // 点击数量
            holder.getHitImg().setVisibility(View.VISIBLE);
            holder.getTopicReplyHitText().setVisibility(View.VISIBLE);
            // Counts are turned into strings before setText, because setText with an int argument
            // would be read as a string resource id.
            holder.getTopicReplyHitText().setText(topicModel.getHitCount() + "");

            // 回复数
            holder.getCommentImg().setVisibility(View.VISIBLE);
            holder.getTopicCommentsText().setVisibility(View.VISIBLE);
            holder.getTopicCommentsText().setText(topicModel.getReplieCount() + "");

            // 置顶图片
            if (activity instanceof TopicListActivity) {
                // The pinned marker shows only when the host is a TopicListActivity, top equals 1
                // and isAll is false; in every other case it is hidden.
                if (topicModel.getTop() == 1 && isAll) {
                    holder.getDingImg().setVisibility(View.GONE);
                } else if (topicModel.getTop() == 1 && !isAll) {
                    holder.getDingImg().setVisibility(View.VISIBLE);
                } else {
                    holder.getDingImg().setVisibility(View.GONE);
                }
            } else {
                holder.getDingImg().setVisibility(View.GONE);
            }

            // 精华图片
            if (topicModel.getEssence() == 1) {
                // An essence topic shows its essence marker and hides the pinned marker, even if
                // the step above showed it, so at most one of the two is visible.
                holder.getJingImg().setVisibility(View.VISIBLE);
                holder.getDingImg().setVisibility(View.GONE);
            } else {
                holder.getJingImg().setVisibility(View.GONE);
            }

            // 热帖和投票标记
            if (topicModel.getHot() == 1) {
                // Marks build up in order, hot first and then poll, so a topic that is both gets
                // both prefixes in front of the title.
                signStr += resource.getString("mc_forum_hot_posts_mark");
            }
            if (topicModel.getType() == 1) {
                signStr += resource.getString("mc_forum_poll_mark");
            }

            // 内容
            if (isDesc) {
                holder.getTopicSubjectText().setVisibility(View.VISIBLE);
                holder.getTopicSubjectText().setText(topicModel.getContent());

                // The location box is hidden only when the location is empty and the distance is
                // negative; a location string, or a distance of zero or more, shows it.
                if (StringUtil.isEmpty(topicModel.getLocation())
                    && topicModel.getDistance() < 0) {
                    holder.getLocationBox().setVisibility(View.GONE);
                } else {
                    // 位置
                    holder.getLocationBox().setVisibility(View.VISIBLE);
                    // Integer division picks the text: a distance of 2500 gives 2 and the second
                    // string, while 800 gives 0, so the raw 800 is used with the first string.
                    int distance = topicModel.getDistance() / 1000;
                    String distanceText;
                    if (distance == 0) {
                        distance = topicModel.getDistance();
                        distanceText = TEXT_BLANL
                                       + MCStringBundleUtil.resolveString(resource.getStringId("mc_forum_surround_distance_str1"),
                                                                          distance + "",
                                                                          activity);
                    } else {
                        distanceText = TEXT_BLANL
                                       + MCStringBundleUtil.resolveString(resource.getStringId("mc_forum_surround_distance_str2"),
                                                                          distance + "",
                                                                          activity);
                    }
                    holder.getLocationText().setText(distanceText);
                }
            }
        }

        // 标题
        String titleStr = signStr + topicModel.getTitle();
        // Only the mark prefix, from index 0 to its length, gets the highlight colour; with no
        // marks the range is 0 to 0 and nothing is coloured.
        int signEndPosition = signStr.length();

        holder.getTopicTitleText().setText(titleStr);
        MCColorUtil.setTextViewPart(activity, holder.getTopicTitleText(),
                                    titleStr, 0, signEndPosition,
                                    "mc_forum_text6_normal_color");

        // 缩略图
        holder.getPreviewImage().setBackgroundResource(resource.getDrawableId("mc_forum_add_new_img"));
        // This block also runs for announcements, so an announcement with a non-blank picture path
        // shows the thumbnail again after the branch above hid it; a null, empty or
        // whitespace-only path hides it.
        if (topicModel.getPicPath() != null
            && !topicModel.getPicPath().trim().equals("")) {
            holder.getPreviewImage().setVisibility(View.VISIBLE);
            // The full image URL is the topic's base URL followed by its picture path.
            updateThumbnailImage(topicModel.getBaseUrl()
                                                   + topicModel.getPicPath(),
                                           holder.getPreviewImage());
            
        } else {
            // Clearing the tag makes any load still pending for this recycled view fail the tag
            // check in updateThumbnailImage, so an old bitmap cannot appear in a row without a
            // picture.
            holder.getPreviewImage().setTag(null);
            holder.getPreviewImage().setVisibility(View.GONE);
        }

        updateViewActions(topicConvertView, topicModel);
        
        return topicConvertView;
    }
    
    /**
     * convertView is reused only when its tag holds a holder. A reused row keeps the layout it was
     * first inflated with, so changing isDesc later does not change the layout of recycled rows.
     */
    @Override
    View getTopicConvertView(View convertView) {

        TopicList1FragmentAdapterHolder holder;
        if (convertView == null) {
            if (isDesc) {
                convertView = inflater.inflate(resource.getLayoutId("mc_forum_base_topic_item"), null);
            } else {
                convertView = inflater.inflate(resource.getLayoutId("mc_forum_base_topic_none_desc_item"), null);
            }

            holder = new TopicList1FragmentAdapterHolder();
            initTopicAdapterHolder(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (TopicList1FragmentAdapterHolder) convertView.getTag();

        }

        // Covers a recycled view that has no holder in its tag, which the branch above would
        // otherwise return without a holder.
        if (holder == null) {
            if (isDesc) {
                convertView = inflater.inflate(resource.getLayoutId("mc_forum_base_topic_item"), null);
            } else {
                convertView = inflater.inflate(resource.getLayoutId("mc_forum_base_topic_none_desc_item"), null);
            }

            holder = new TopicList1FragmentAdapterHolder();
            initTopicAdapterHolder(convertView, holder);
            convertView.setTag(holder);
        }

        return convertView;
    }

 // 初始化用户的模型holder
    private void initTopicAdapterHolder(View convertView, TopicList1FragmentAdapterHolder holder){
    	   holder.setPreviewImage((ImageView) convertView.findViewById(resource.getViewId("mc_forum_thumbnail_img")));
           holder.setTopicLastUpdateTimeText((TextView) convertView.findViewById(resource.getViewId("mc_forum_last_update_time_text")));
           holder.setTopicPublishUserText((TextView) convertView.findViewById(resource.getViewId("mc_forum_nickname_text")));
           holder.setTopicReplyHitText((TextView) convertView.findViewById(resource.getViewId("mc_forum_reply_hit_text")));
           holder.setTopicTitleText((TextView) convertView.findViewById(resource.getViewId("mc_forum_topic_title_text")));
           holder.setTopicItemBox((RelativeLayout) convertView.findViewById(resource.getViewId("mc_forum_topic_item_box")));
           
           // Location, location text and content views exist only in the description layout, so
           // without isDesc these holder fields stay unset and getView checks isDesc before it
           // uses them.
           if (isDesc) {
               holder.setLocationBox((LinearLayout) convertView.findViewById(resource.getViewId("mc_forum_location_box")));
               holder.setLocationText((TextView) convertView.findViewById(resource.getViewId("mc_forum_location_text")));
               holder.setTopicSubjectText((TextView) convertView.findViewById(resource.getViewId("mc_forum_topic_content")));
           }
           holder.setDingImg((ImageView) convertView.findViewById(resource.getViewId("mc_forum_ding_img")));
           holder.setJingImg((ImageView) convertView.findViewById(resource.getViewId("mc_forum_jing_img")));
      
           holder.setTopicCommentsText((TextView) convertView.findViewById(resource.getViewId("mc_forum_reply_comments_text")));
           holder.setCommentImg((ImageView) convertView.findViewById(resource.getViewId("mc_forum_comments_img")));
           holder.setHitImg((ImageView) convertView.findViewById(resource.getViewId("mc_forum_hits_img")));
    }

}
