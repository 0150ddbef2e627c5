/*
 * Binds each topic of a list to a row view for a list adapter, building on
 * BaseTopicListFragmentAdapter. getView first lets the base class run, then takes a row from
 * getTopicConvertView, which inflates one of two layouts according to isDesc and caches its child
 * views in a TopicList2FragmentAdapterHolder kept as the row's tag. Announcements (AnnoModel) and
 * ordinary topics fill the holder in different ways. Because rows are recycled, each branch sets
 * the visibility it needs rather than relying on what the row showed before. Finally the title
 * gets a prefix of marks that is coloured separately, and the row and topic are passed to
 * updateViewActions.
 */
package com.brasanix.base.topic.list.activity.fragment.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.base.activity.utils.MCColorUtil;
import com.brasanix.base.activity.utils.MCDateUtil;
import com.brasanix.base.activity.utils.MCFaceUtil;
import com.brasanix.base.activity.utils.MCStringBundleUtil;
import com.brasanix.base.topic.list.activity.TopicListActivity;
import com.brasanix.base.topic.list.activity.fragment.adapter.holder.TopicList2FragmentAdapterHolder;
import com.brasanix.forum.android.model.AnnoModel;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.PhoneUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.util.List;

public class TopicList2FragmentAdapter extends BaseTopicListFragmentAdapter{

    public TopicList2FragmentAdapter(Activity activity, List<TopicModel> topicList,
            String boardName, Handler mHandler, int pageSize,
            AsyncTaskLoaderImage asyncTaskLoaderImage, ModuleModel moduleModel) {
        super(activity, topicList, boardName, mHandler, pageSize, asyncTaskLoaderImage, moduleModel);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The base implementation is called first and its return value is ignored; the row
        // returned is the one built here.
        super.getView(position, convertView, parent);


        final TopicModel topicModel = getTopicList().get(position);

        // Reuses convertView when it already carries a holder and otherwise inflates a new row, so
        // after this call the tag holds a TopicList2FragmentAdapterHolder.
        convertView = getTopicConvertView(convertView);

        TopicList2FragmentAdapterHolder holder = (TopicList2FragmentAdapterHolder) convertView.getTag();

        // Collects the mark strings that prefix the title; it stays empty for an ordinary topic
        // that is neither hot nor a poll.
        String signStr = "";
        if (topicModel instanceof AnnoModel) {// 公告
            AnnoModel annoModel = (AnnoModel) topicModel;
            signStr = resource.getString("mc_forum_announce_mark");
            // A negative start date leaves the time text empty, while zero or more is formatted
            // with the yyyy-MM-dd pattern.
            if (annoModel.getAnnoStartDate() >= 0) {
                holder.getLastTimetext().setText(
                        MCDateUtil.convertTime(activity, annoModel.getAnnoStartDate(), resource, "yyyy-MM-dd"));
            } else {
                holder.getLastTimetext().setText("");
            }
            holder.getBoardNameText().setGravity(Gravity.CENTER_VERTICAL);
            holder.getBoardNameText().setText(annoModel.getAuthor());
            holder.getTopIconImage().setVisibility(View.GONE);
            holder.getEssenceImage().setVisibility(View.GONE);

            holder.getCommentTimesBox().setVisibility(View.GONE);
            holder.getReadTimesBox().setVisibility(View.GONE);

            // The holder has content and location views only for the isDesc layout, so they are
            // touched only under that flag.
            if(isDesc){
                holder.getContentText().setVisibility(View.GONE);
                holder.getLocationBox().setVisibility(View.GONE);
            }


            holder.getPicImg().setVisibility(View.GONE);
        } else {
            // Shown by default here, then hidden again further down when the topic has no usable
            // picture path.
            holder.getPicImg().setVisibility(View.VISIBLE);
            holder.getTopIconImage().setVisibility(View.GONE);
            holder.getCommentTimesBox().setVisibility(View.VISIBLE);
            holder.getReadTimesBox().setVisibility(View.VISIBLE);
            holder.getLastTimetext().setText(
                    MCDateUtil.convertTime(activity, topicModel.getLastReplyDate(), resource, "yyyy-MM-dd"));
            holder.getTopIconImage().setVisibility(View.GONE);
            // The top icon appears only inside TopicListActivity, for a topic whose top flag is 1,
            // and only while isAll is false.
            if (activity instanceof TopicListActivity) {
                if (topicModel.getTop() == 1 && !isAll) {
                    holder.getTopIconImage().setVisibility(View.VISIBLE);
                } else {
                    holder.getTopIconImage().setVisibility(View.GONE);
                }
            } else {
                holder.getTopIconImage().setVisibility(View.GONE);
            }
            if (topicModel.getEssence() == 1 && !isAll) {
                holder.getEssenceImage().setVisibility(View.VISIBLE);
            } else {
                holder.getEssenceImage().setVisibility(View.GONE);
            }
            // Hot and poll marks add up, so a hot poll carries both marks with the hot mark first.
            if (topicModel.getHot() == 1) {
                signStr += resource.getString("mc_forum_hot_posts_mark");
            }
            if (topicModel.getType() == 1) {
                signStr += resource.getString("mc_forum_poll_mark");
            }
            if(isDesc) {
                // The location row shows when the topic has a location string or a distance of
                // zero or more.
                if (!StringUtil.isEmpty(topicModel.getLocation()) || topicModel.getDistance() >= 0) {


                    holder.getLocationBox().setVisibility(View.VISIBLE);

                    // Integer division picks which string is used: a distance of 800 gives 0, so
                    // the raw 800 goes into the first string, while 1500 gives 1, which goes into
                    // the second string.
                    int distanceInt = topicModel.getDistance() / 1000;
                    String distanceStr = "";
                    if (distanceInt == 0 ) {
                        distanceInt = topicModel.getDistance();
                        distanceStr = TEXT_BLANL+ MCStringBundleUtil.resolveString(resource.getStringId("mc_forum_surround_distance_str1"), distanceInt + "", activity);

                    }else{
                        distanceStr = TEXT_BLANL+ MCStringBundleUtil.resolveString(resource.getStringId("mc_forum_surround_distance_str2"), distanceInt + "", activity);
                    }
                    holder.getLocationText().setText(distanceStr);
                } else {
                    holder.getLocationBox().setVisibility(View.GONE);
                }
                if (!StringUtil.isEmpty(topicModel.getContent())) {
                    holder.getContentText().setVisibility(View.VISIBLE);
                    MCFaceUtil.setStrToFace(holder.getContentText(), topicModel.getContent(), activity);
                } else {
                    // Empty content clears the text but leaves the view's visibility as it was.
                    holder.getContentText().setText("");
                }

            }


            // A picture counts only when its path is non-empty, differs from the
            // mc_discuz_base_request_url string resource and is not the literal text null.
            if ((!StringUtil.isEmpty(topicModel.getPicPath()) &&
                    !topicModel.getPicPath().equals(resource.getString("mc_discuz_base_request_url")) &&
                    !topicModel.getPicPath().equals("null"))) {

                if(isDesc) {
                    int width = PhoneUtil.getDisplayWidth(activity);
                    // The picture spans the display width at a ratio of 2.2, so a width of 1080
                    // gives a height of 490 after truncation.
                    int height = (int) (width / 2.2);
                    RelativeLayout.LayoutParams  layoutParams = (RelativeLayout.LayoutParams)holder.getPicImg().getLayoutParams();
                    layoutParams.height =height;
                    layoutParams.width =width;
                    holder.getPicImg().setLayoutParams(layoutParams);
                }

                // A path that contains an http or https scheme is loaded as it is; any other path
                // is appended to the topic's base URL.
                if (topicModel.getPicPath().contains("http://") || topicModel.getPicPath().contains("https://")) {
                    updateThumbnailImage(topicModel.getPicPath(), holder.getPicImg());
                } else {
                    updateThumbnailImage(topicModel.getBaseUrl() + topicModel.getPicPath(), holder.getPicImg());
                }
            } else {
                // Without a usable path, the picture's tag is cleared and the view is hidden.
                holder.getPicImg().setTag(null);
                holder.getPicImg().setVisibility(View.GONE);
            }


            holder.getBoardNameText().setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            holder.getBoardNameText().setText(topicModel.getUserNickName());

            // Reply counts above 9999 are capped in the text, so 12000 shows as 9999+, while hit
            // counts are always shown in full.
            if (topicModel.getReplieCount() > 9999) {
                holder.getCommentTimes().setText("9999+");
            }else{
                holder.getCommentTimes().setText(String.valueOf(topicModel.getReplieCount()));
            }

            holder.getReadTimes().setText(String.valueOf(topicModel.getHitCount()));
        }
        String titleStr = signStr + topicModel.getTitle();

        // The colouring runs from character 0 to the length of the marks, so only the prefix is
        // coloured; with no marks the range is empty.
        int signEndPosition = signStr.length();
        holder.getTopicTitleText().setText(titleStr);
        MCColorUtil.setTextViewPart(activity, holder.getTopicTitleText(), titleStr, 0, signEndPosition, "mc_forum_text6_normal_color");

        updateViewActions(convertView, topicModel);


        return convertView;
    }

    @Override
    View getTopicConvertView(View convertView) {

        TopicList2FragmentAdapterHolder holder;
        if(convertView ==null){
            // The row is inflated without a parent, from a layout resource chosen by isDesc.
            convertView = isDesc ? inflater.inflate(resource.getLayoutId("mc_forum_base_topic2_item"), null) :  inflater.inflate(resource.getLayoutId("mc_forum_base_topic2_none_desc_item"), null);

            holder = new TopicList2FragmentAdapterHolder();
            initTopicAdapterHolder(convertView, holder);
            convertView.setTag(holder);
        }else{
            holder = (TopicList2FragmentAdapterHolder) convertView.getTag();
        }
        // A recycled row whose tag is null is replaced by a fresh inflation, the same as when
        // convertView is null.
        if(holder == null){
            convertView =isDesc ? inflater.inflate(resource.getLayoutId("mc_forum_base_topic2_item"), null) : inflater.inflate(resource.getLayoutId("mc_forum_base_topic2_none_desc_item"), null);

            holder = new TopicList2FragmentAdapterHolder();
            initTopicAdapterHolder(convertView, holder);

            convertView.setTag(holder);
        }
        return convertView;
    }
    /**
     * Looks up each child view once per inflated row. The location and content views are looked up
     * only under isDesc, so in the other layout those holder fields stay null.
     */
    private void initTopicAdapterHolder(View convertView, TopicList2FragmentAdapterHolder holder) {
        holder.setTopicTitleText((TextView) convertView.findViewById(resource.getViewId("mc_forum_topic_title")));
        holder.setBoardNameText((TextView) convertView.findViewById(resource.getViewId("mc_forum_board_name")));
        holder.setLastTimetext((TextView) convertView.findViewById(resource.getViewId("mc_forum_topic_time")));
        holder.setPicImg((ImageView) convertView.findViewById(resource.getViewId("mc_forum_thumbnail_img")));
        holder.setTopIconImage((ImageView) convertView.findViewById(resource.getViewId("mc_forum_top_icon_img")));

        holder.setEssenceImage((ImageView) convertView.findViewById(resource.getViewId("mc_forum_essence_icon_img")));
        if(isDesc) {
            holder.setLocationBox((LinearLayout) convertView.findViewById(resource.getViewId("mc_forum_location_box")));
            holder.setLocationText((TextView) convertView.findViewById(resource.getViewId("mc_forum_location_text")));
            holder.setContentText((TextView)convertView.findViewById(resource.getViewId("mc_forum_topic_content")));
        }
        holder.setCommentTimesBox((LinearLayout) convertView.findViewById(resource.getViewId("mc_forum_conmment_times_box")));
        holder.setReadTimesBox((LinearLayout) convertView.findViewById(resource.getViewId("mc_forum_read_times_box")));
        holder.setCommentTimes((TextView) convertView.findViewById(resource.getViewId("mc_forum_conmment_times")));
        holder.setReadTimes((TextView) convertView.findViewById(resource.getViewId("mc_forum_read_times")));
    }
}
