/*
 * Binds a list of reply and mention notices to recyclable list rows, one PostsNoticeModel per row.
 * getView inflates or reuses a row and its holder, then updateView fills in the avatar, name,
 * time, board, reply block and topic block, and wires the check, reply and avatar buttons to the
 * current notice. Images load through updatePostNoticeImageView, which tags each ImageView with
 * its URL; on the load callback, posted through the shared Handler, it drops any bitmap whose URL
 * no longer matches the tag. getView writes the pageFrom field from the fragment type, and the
 * reply button reads it later when clicked.
 */
package com.brasanix.base.msg.activity.fragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.base.activity.ReplyTopicActivity;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.helper.MCForumHelper;
import com.brasanix.base.activity.utils.MCDateUtil;
import com.brasanix.base.activity.utils.MCFaceUtil;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.msg.activity.fragment.AtMessage1_2Fragment;
import com.brasanix.base.msg.activity.fragment.CommentMessage1_2Fragment;
import com.brasanix.base.msg.activity.fragment.adapter.holder.BaseAtComment1FragmentAdapterHolder;
import com.brasanix.base.topic.detail.activity.PostsDetail1Activity;
import com.brasanix.base.topic.detail.activity.PostsDetail2Activity;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.model.PostsNoticeModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Row data lives in noticeList, which callers may replace through setNoticeList; count, items and
 * ids are all read from it directly, so it must not be null.
 */
public class BaseAtComment1_2FragmentAdapter extends BaseAdapter implements
        MCConstant {

    private Context context;
    private List<PostsNoticeModel> noticeList;
    private LayoutInflater inflater;
    private MCResource resource;
    /**
     * Handler that image-load callbacks post their view updates through, instead of touching views
     * inside the callback.
     */
    private Handler mHandler;
    private int pageSize;
    /**
     * Its concrete type decides pageFrom; a fragment of neither type leaves pageFrom unchanged,
     * which is 0 if it was never set.
     */
    private Fragment fragment;
    // 1 = opened from the comment list, 2 = opened from the @ list
    private long pageFrom;
    /**
     * Its detail style picks which detail screen the check button opens.
     */
    private final ModuleModel moduleModel;

    public List<PostsNoticeModel> getNoticeList() {
        return noticeList;
    }

    public void setNoticeList(List<PostsNoticeModel> noticeList) {
        this.noticeList = noticeList;
    }

    public BaseAtComment1_2FragmentAdapter(Context context,
                                           List<PostsNoticeModel> noticeList, Handler mHandler,
                                           LayoutInflater inflater, int pageSize, Fragment fragment, ModuleModel model) {
        this.context = context;
        this.noticeList = noticeList;
        this.inflater = inflater;
        this.resource = MCResource.getInstance(context);
        this.mHandler = mHandler;
        this.pageSize = pageSize;
        this.fragment = fragment;
        this.moduleModel = model;
    }

    @Override
    public int getCount() {
        return noticeList.size();
    }

    @Override
    public PostsNoticeModel getItem(int position) {
        return noticeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the notice's reply-remind id, the same value the reply button sends as
        // toReplyId.
        return noticeList.get(position).getReplyRemindId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseAtComment1FragmentAdapterHolder holder = null;

        // A fresh row is inflated without a parent and gets a new holder stored as its tag; a
        // recycled row reuses the holder from its tag.
        if (convertView == null) {
            convertView = inflater.inflate(resource.getLayoutId(
                    "mc_forum_message_base_at_comment1_2_fragment_item"), null);
            holder = new BaseAtComment1FragmentAdapterHolder();
            initBaseAtComment1FragmentAdapterHolder(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (BaseAtComment1FragmentAdapterHolder) convertView.getTag();
        }

        final PostsNoticeModel model = getItem(position);

        updateView(model, convertView, holder);

        // pageFrom is set after binding, but the reply listener reads the field only at click
        // time, so it sees the value from the latest getView call.
        if (fragment instanceof CommentMessage1_2Fragment) {
            pageFrom = 1;
        } else if (fragment instanceof AtMessage1_2Fragment) {
            pageFrom = 2;
        }

        return convertView;
    }

    private void initBaseAtComment1FragmentAdapterHolder(
            View convertView, BaseAtComment1FragmentAdapterHolder holder) {
        // Looks up each child view once per inflated row, so recycled rows skip findViewById.
        holder.setIcon((ImageView) convertView.findViewById(resource
                .getViewId("mc_forum_user_icon_img")));
        holder.setName((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_user_name_text")));
        holder.setTime((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_time_text")));
        holder.setBoardName((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_board_name_text")));
        holder.setReplyLayout((LinearLayout) convertView.findViewById(resource
                .getViewId("mc_forum_reply_layout")));
        holder.setReplyContent((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_reply_content_text")));
        holder.setReplyUrl((ImageView) convertView.findViewById(resource
                .getViewId("mc_forum_reply_url_img")));
        holder.setTopicLayout((LinearLayout) convertView.findViewById(resource
                .getViewId("mc_forum_topic_layout")));
        holder.setTopicContent((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_topic_content_text")));
        holder.setTopicUrl((ImageView) convertView.findViewById(resource
                .getViewId("mc_forum_topic_url_img")));
        holder.setCheckBtn((Button) convertView.findViewById(resource
        		.getViewId("mc_forum_notice_check_btn")));
        holder.setReplyBtn((Button) convertView.findViewById(resource
        		.getViewId("mc_forum_notice_reply_btn")));
        holder.setLine((ImageView)convertView.findViewById(resource
                .getViewId("mc_forum_line_img")));
    }

    private void updateView(final PostsNoticeModel model, View convertView,
                            BaseAtComment1FragmentAdapterHolder holder) {

        // A non-empty avatar URL is loaded as type 1, which falls back to the default head image
        // if the bitmap is unusable.
        if (!StringUtil.isEmpty(model.getIcon())) {
            updatePostNoticeImageView(holder.getIcon(), model.getIcon(), 1);
        } else {
            // Clearing the tag makes any pending load for this recycled row's old URL fail the tag
            // check and be discarded, so it cannot overwrite the default head image.
            holder.getIcon().setTag(null);
            holder.getIcon().setImageBitmap(null);
            holder.getIcon().setBackgroundDrawable(
                    context.getResources().getDrawable(
                            resource.getDrawableId("mc_forum_head")));
        }

        holder.getName().setText(model.getReplyNickName());

        holder.getTime().setText(
                MCDateUtil.convertTime(context, Long.valueOf(model
                        .getReplyDate()), resource));

        holder.getBoardName().setText(model.getBoardName());

        // The reply block hides only when both its text and image URL are empty; for example, text
        // present and URL empty shows the block with the text and hides the image.
        if (StringUtil.isEmpty(model.getReplyContent()) && StringUtil.isEmpty(model.getReplyUrl())) {
            holder.getReplyLayout().setVisibility(View.GONE);
        } else {
            holder.getReplyLayout().setVisibility(View.VISIBLE);
            // Text is only set when non-empty. Empty content clears the text left by a recycled
            // row.
            if (!StringUtil.isEmpty(model.getReplyContent())) {
                // Non-empty reply text is rendered through MCFaceUtil rather than set as plain
                // text.
                MCFaceUtil.setStrToFace(holder.getReplyContent(), model.getReplyContent(), context);
            } else {
                holder.getReplyContent().setText("");
            }

            if (!StringUtil.isEmpty(model.getReplyUrl())) {
                holder.getReplyUrl().setVisibility(View.VISIBLE);
                updatePostNoticeImageView(holder.getReplyUrl(), model
                        .getReplyUrl(), 0);
            } else {
                holder.getReplyUrl().setVisibility(View.GONE);
                holder.getReplyUrl().setBackgroundDrawable(null);
            }
        }

        // Same rule as the reply block, applied to the topic text and topic image.
        if (StringUtil.isEmpty(model.getTopicContent()) && StringUtil.isEmpty(model.getTopicUrl())) {
            holder.getTopicLayout().setVisibility(View.GONE);
        } else {
            holder.getTopicLayout().setVisibility(View.VISIBLE);
            if (!StringUtil.isEmpty(model.getTopicContent())) {
                MCFaceUtil.setStrToFace(holder.getTopicContent(), model.getTopicContent(), context);
            } else {
                holder.getTopicContent().setText("");
            }

            if (!StringUtil.isEmpty(model.getTopicUrl())) {
                holder.getTopicUrl().setVisibility(View.VISIBLE);
                updatePostNoticeImageView(holder.getTopicUrl(), model
                        .getTopicUrl(), 0);
            } else {
                holder.getTopicUrl().setVisibility(View.GONE);
                holder.getTopicUrl().setBackgroundDrawable(null);
            }
        }
        
        
        // Listeners are replaced on every bind so each one captures the model for the row's
        // current position rather than the one it showed before recycling.
        holder.getCheckBtn().setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = null;
				// Detail style 1 opens PostsDetail1Activity and style 2 opens
				// PostsDetail2Activity; both receive the notice's topicId and boardId.
				switch (moduleModel.getDetailStyle()) {
				case 1:
					intent = new Intent(context, PostsDetail1Activity.class);
					break;
				case 2:
					intent = new Intent(context, PostsDetail2Activity.class);
					break;
				}
				
				intent.putExtra("topicId", model.getTopicId());
				intent.putExtra("boardId", model.getBoardId());
				
				context.startActivity(intent);
			}
		});
        
        holder.getReplyBtn().setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
                // Opens the reply screen quoting the topic, with pageFrom telling it which list
                // the user came from, the reply-remind id as the target, and an empty ArrayList as
                // the posts user list.
                Intent intent = new Intent(context, ReplyTopicActivity.class);
                intent.putExtra("boardId", model.getBoardId());
                intent.putExtra("topicId", model.getTopicId());
                intent.putExtra("isQuoteTopic", true);
                intent.putExtra("pageFrom", pageFrom);
                intent.putExtra("toReplyId", model.getReplyRemindId());
                intent.putExtra("postsUserList", new ArrayList());
                context.startActivity(intent);
			}
		});
        
        holder.getIcon().setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The context is cast to Activity here, so the adapter must be built with an
				// Activity context for avatar clicks to work.
				MCForumHelper.gotoUserInfo((Activity) context, resource, model.getUserId());
			}
		});
        
    }

    private void updatePostNoticeImageView(final ImageView topicUserImg,
                                           final String imgUrl, final int type) {
        // The tag is set before any load starts and is the only record of which image this view
        // currently wants.
        topicUserImg.setTag(imgUrl);
        // When the picture-mode flag is false nothing is loaded, and the view keeps whatever it
        // already shows.
        if (SharedPreferencesDB.getInstance(context).getPicModeFlag()) {
            // The URL is passed through formatUrl with the small-preview name before it is
            // requested.
            AsyncTaskLoaderImage.getInstance(context).loadAsync(
                    AsyncTaskLoaderImage.formatUrl(imgUrl,
                            "brasanixSmallPreview"),
                    new AsyncTaskLoaderImage.BitmapImageCallback() {

                        public void onImageLoaded(final Bitmap bitmap,
                                                  String url) {
                            // The view is only touched inside the posted Runnable, never directly
                            // in the load callback.
                            mHandler.post(new Runnable() {

                                public void run() {
                                    // Example: a row bound to URL A, then recycled and bound to
                                    // URL B, receives A's callback while its tag is B; equals
                                    // fails and the bitmap is dropped.
                                    if (!imgUrl.equals(topicUserImg.getTag())) {
                                        return;
                                    }
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        topicUserImg.setImageBitmap(bitmap);
                                    } else {
                                        // Only avatars (type 1) fall back to the head drawable
                                        // when the bitmap is null or recycled; reply and topic
                                        // images (type 0) are left unchanged.
                                        if (type == 1) {
                                            topicUserImg
                                                    .setBackgroundDrawable(context
                                                            .getResources()
                                                            .getDrawable(
                                                                    resource
                                                                            .getDrawableId("mc_forum_head")));
                                        }
                                    }
                                }
                            });
                        }
                    });
        }
    }

}
