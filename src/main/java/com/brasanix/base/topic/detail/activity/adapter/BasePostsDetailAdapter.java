/*
 * Binds a forum thread to an expandable list. Each PostsModel becomes one group, which is either
 * the topic header or a reply header. The group's content items, plus one trailing footer, become
 * its children. getGroupView and getChildView pick a row by model type and get the view from the
 * abstract factories that subclasses supply, with a holder in each view's tag. They then fill that
 * holder and wire click handlers for polls, praise, rating, sharing, reporting, user menus and
 * images. Binding the topic header stores the TopicModel and its status in fields that later rows,
 * dialogs and tasks read, so the topic header must bind before its children. Image sizes measured
 * after async loads are cached per URL, and destroy cancels held tasks.
 */
package com.brasanix.base.topic.detail.activity.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.android.model.MCShareModel;
import com.brasanix.base.activity.ImageViewerFragmentActivity;
import com.brasanix.base.activity.LoginActivity;
import com.brasanix.base.activity.ReplyTopicActivity;
import com.brasanix.base.activity.ReportActivity;
import com.brasanix.base.activity.VideoWebViewActivity;
import com.brasanix.base.activity.WebViewActivity;
import com.brasanix.base.activity.asyncTaskLoader.FavoriteAsyncTask;
import com.brasanix.base.activity.asyncTaskLoader.FollowUserAsyncTask;
import com.brasanix.base.activity.asyncTaskLoader.SupportAsyncTask;
import com.brasanix.base.activity.asyncTaskLoader.UserPollTask;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.delegate.PostsDetailDelegate;
import com.brasanix.base.activity.delegate.SupportExecuteDelegate;
import com.brasanix.base.activity.delegate.UserPollTaskDelegate;
import com.brasanix.base.activity.helper.MCForumHelper;
import com.brasanix.base.activity.helper.MCForumLaunchShareHelper;
import com.brasanix.base.activity.service.LoginInterceptor;
import com.brasanix.base.activity.utils.MCDateUtil;
import com.brasanix.base.activity.utils.MCFaceUtil;
import com.brasanix.base.activity.utils.MCForumReverseList;
import com.brasanix.base.activity.utils.MCStringBundleUtil;
import com.brasanix.base.activity.utils.MCTouchUtil;
import com.brasanix.base.activity.view.MCPollSelectBar;
import com.brasanix.base.msg.activity.MsgChatRoomFragmentActivity;
import com.brasanix.base.topic.detail.activity.BasePostsDetailActivity;
import com.brasanix.base.topic.detail.activity.adapter.holder.BaseImageHolder;
import com.brasanix.base.topic.detail.activity.adapter.holder.BaseReplyGroupHolder;
import com.brasanix.base.topic.detail.activity.adapter.holder.BaseReplyLastHolder;
import com.brasanix.base.topic.detail.activity.adapter.holder.BaseTextHolder;
import com.brasanix.base.topic.detail.activity.adapter.holder.BaseTopicGroupHolder;
import com.brasanix.base.topic.detail.activity.adapter.holder.BaseTopicLastHolder;
import com.brasanix.base.topic.detail.activity.adapter.holder.BaseVideoHolder;
import com.brasanix.forum.android.constant.MentionFriendConstant;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.ActivityTopicModel;
import com.brasanix.forum.android.model.BaseModel;
import com.brasanix.forum.android.model.ExtraPanelModel;
import com.brasanix.forum.android.model.ManagePanelModel;
import com.brasanix.forum.android.model.PollItemModel;
import com.brasanix.forum.android.model.PollTopicModel;
import com.brasanix.forum.android.model.PostsModel;
import com.brasanix.forum.android.model.ReplyModel;
import com.brasanix.forum.android.model.RichImageModel;
import com.brasanix.forum.android.model.SoundModel;
import com.brasanix.forum.android.model.TopicContentModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.MCPhoneUtil;
import com.brasanix.forum.android.util.StringUtil;
import com.brasanix.lowest.android.ui.module.ad.widget.AdCollectionView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply every row layout through the abstract get…View methods. Each returned view
 * must carry the matching holder as its tag, because the binding code reads holders back with
 * getTag and casts them without checking.
 */
public abstract class BasePostsDetailAdapter  extends BasePostsDetailAudioAdapter implements MCConstant, MentionFriendConstant {

    protected Context context;
    protected LayoutInflater inflater;
    protected AsyncTaskLoaderImage asyncTaskLoaderImage;
    protected Handler mHandler;
    /**
     * Read once from UserService in the constructor. Role labels, user menus, reply menus and poll
     * requests all compare authors against this cached value.
     */
    protected long currentUserId;
    /**
     * Poll bars the user has ticked. publishPoll sends their item ids and checks the count against
     * pollType. The select delegate keeps this list free of duplicates.
     */
    protected List<MCPollSelectBar> selectedPollViewList;
    /**
     * One bar per poll item, in the same order as the item list, so updatePollResultView can pair
     * bar i with result item i.
     */
    protected List<MCPollSelectBar> pollViewList;
    protected PostsService postsService;
    /**
     * Items of the current topic's poll. After a successful vote they are replaced with the
     * server's result list.
     */
    protected List<PollItemModel> pollItemList;

    protected UserService userService;
    /**
     * Group source. The topic sits at index 0 when present, followed by replies. Replacing the
     * list through setPostsList also rebuilds the image list handed to the viewer.
     */
    protected List<PostsModel> postsList;

    protected long boardId;
    protected String boardName;
    protected String thumbnailBaseUrl;
    protected String thumbnailUrl;
    protected ProgressDialog loadDialog;
    /**
     * Value 1 makes the poll icon on the topic header visible.
     */
    protected int topicType;
    /**
     * Set from outside through setEssence. Value 1 shows the essence icon when the topic header
     * binds.
     */
    private int essence;
    protected PollTopicModel pollModel;
    /**
     * The most items one vote may pick. A server value of 0 is widened to the item count in
     * updateTopicPollView.
     */
    protected int pollType;
    /**
     * Copied from the topic model each time the topic header binds. Status 0 blanks the topic body
     * and footer actions, and status 2 blocks the reply button.
     */
    private int topicStatus;
    /**
     * Passed to the ad view as its tag when an ad row binds.
     */
    private String TAG;

    /**
     * Content kinds sent with SupportAsyncTask: one for praising the topic, one for praising a
     * single reply.
     */
    private static final String SUPPORT_TOPIC = "topic";
    private static final String SUPPORT_REPLY = "post";
    /**
     * Holds only the most recently started praise task, so destroy can cancel only that one.
     */
    private SupportAsyncTask supportAsyncTask;


    public BasePostsDetailAdapter(Context context, List<PostsModel> postsList,
                                  int topicType,
                                  long boardId, String boardName, String thumbnailBaseUrl,
                                  String thumbnailUrl, Handler mHandler, LayoutInflater inflater,
                                  AsyncTaskLoaderImage asyncTaskLoaderImage, String TAG) {
        // The base audio adapter receives the context, the context's toString as its second
        // argument, and the inflater.
        super(context, context.toString(), inflater);

        this.context = context;
        this.postsList = postsList;
        this.topicType = topicType;
        this.boardId = boardId;
        this.boardName = boardName;
        this.thumbnailBaseUrl = thumbnailBaseUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.mHandler = mHandler;
        this.inflater = inflater;
        this.asyncTaskLoaderImage = asyncTaskLoaderImage;
        // UserService is created here so the logged-in user id can be captured once for the life
        // of the adapter.
        this.userService = new UserServiceImpl(this.context);
        this.currentUserId = userService.getLoginUserId();
        // These poll lists start empty and are refilled each time the poll footer binds.
        this.selectedPollViewList = new ArrayList<MCPollSelectBar>();
        this.pollViewList = new ArrayList<MCPollSelectBar>();
        this.postsService = new PostsServiceImpl(context);
        this.pollItemList = new ArrayList<PollItemModel>();
        // sizeMap must exist before any image row binds, because both setContentModelValue and the
        // load callback in updateImageView read and write it.
        this.sizeMap = new HashMap<String, Integer[]>();
        // getAllImageUrl reaches index 0 through getGroup, which reads the postsList field rather
        // than its argument, so the field has to be assigned before this call.
        this.richImageModelList = getAllImageUrl(postsList);
        this.TAG = TAG;
    }

    @Override
    public int getGroupCount() {
        // One group per list entry, so a null entry still counts as a group, and getGroup then
        // returns null for it.
        return postsList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Children are the post's content items plus one footer slot. For example, three items
        // give a count of four. A topic or reply with no content list gets no children at all, not
        // even the footer.
        int count = 0;
        // Any exception thrown here, such as a position past the end of the list, leaves the count
        // at 0.
        try {
            if (postsList == null || postsList.isEmpty() || postsList.get(groupPosition) == null) {
                count = 0;
            } else if (postsList.get(groupPosition).getTopic() != null) {
                count = postsList.get(groupPosition).getTopic().getTopicContentList() == null ? 0
                        : postsList.get(groupPosition).getTopic().getTopicContentList().size() + 1;
            } else if (postsList.get(groupPosition).getReply() == null
                    || postsList.get(groupPosition).getReply().getReplyContentList() == null) {
                count = 0;
            } else {
                count = postsList.get(groupPosition).getReply().getReplyContentList().size() + 1;
            }
        } catch (Exception e) {
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns null for a missing list, an empty list or a null entry. Callers treat null as a
        // reply group.
        if (postsList == null || postsList.isEmpty() || postsList.get(groupPosition) == null) {
            return null;
        } else {
            // A post that carries a topic yields the TopicModel even if it also has a reply.
            // Otherwise the ReplyModel is returned, and that can be null.
            return postsList.get(groupPosition).getTopic() != null ? postsList.get(groupPosition).getTopic() : postsList.get(groupPosition).getReply();
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
       // Returns the content item at childPosition. It returns null for the footer slot, which
       // sits one past the last item, and for missing or empty content lists.
       TopicContentModel topicContent = null;
        if (postsList == null || postsList.isEmpty() || postsList.get(groupPosition) == null) {
            topicContent = null;
        } else if (postsList.get(groupPosition).getTopic() != null) {
            List<TopicContentModel> contentModels = postsList.get(groupPosition)
                    .getTopic().getTopicContentList();
            if (contentModels != null && !contentModels.isEmpty()) {
                // A childPosition equal to the list size is the footer. For example, with 3 items,
                // position 3 returns null.
                topicContent = childPosition >= contentModels.size() ? null : contentModels.get(childPosition);
            }
        } else if (postsList.get(groupPosition).getReply() != null) {
            List<TopicContentModel> contentModels = postsList.get(groupPosition)
                    .getReply().getReplyContentList();
            if (contentModels != null && !contentModels.isEmpty()) {
                topicContent = childPosition >= contentModels.size() ? null : contentModels.get(childPosition);
            }
        }
        return topicContent;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which agrees with hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows handle their own taps through listeners, so list-level child selection is switched
        // off.
        return false;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
    /**
     * Layout modes that choose image margins and the width reserved beside images. DETAIL1 is the
     * default, and subclasses may set adapterType to DETAIL2.
     */
    protected final int DETAIL1 = 1;
    protected final int DETAIL2 = 2;

    protected int adapterType = DETAIL1;

    /**
     * Tags passed to initGroupAction and initLastAction. They decide whether the holder and model
     * are cast as topic or reply types.
     */
    private final int TOPIC_TYPE = 1;
    private final int REPLY_TYPE = 2;

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // Anything that is not a TopicModel, including null, falls to the reply branch.
        Object model = getGroup(groupPosition);
        if (model instanceof TopicModel) {
            // Stored in the field so later child rows, footer actions, sharing and menus work on
            // this topic. It must happen before the topic's children bind.
            topicModel = (TopicModel) model;
            // The subclass returns a recycled or newly inflated view whose tag is a
            // BaseTopicGroupHolder.
            convertView = getTopicGroupView(convertView);
            if (topicModel != null) {
                BaseTopicGroupHolder topicHolder = (BaseTopicGroupHolder) convertView.getTag();
                updateTopicGroupView(convertView, topicHolder);
            }

        } else {
            // The reply view is fetched even for a null model, so a null group still yields a row,
            // which is left unfilled.
            convertView = getReplyGroupView(convertView);
            ReplyModel replyModel = (ReplyModel) model;
            if (replyModel != null) {
                BaseReplyGroupHolder replyHolder = (BaseReplyGroupHolder) convertView.getTag();
                updateReplyGroupView(convertView, replyHolder, replyModel);
            }
        }
        return convertView;
    }

    /**
     * Looks up each topic header widget by resource name through resource.getViewId and stores it
     * in the holder. Subclasses call this when they inflate the header. updateTopicGroupView and
     * updateTopicActivityView rely on every field being set.
     */
    protected void initTopicGroupView(View convertView, BaseTopicGroupHolder topicHolder) {
        topicHolder.setTopImg((ImageView) convertView.findViewById(resource.getViewId("mc_froum_top_img")));
        topicHolder.setEssenceImg((ImageView) convertView.findViewById(resource.getViewId("mc_froum_essence_img")));
        topicHolder.setTopicTitleText((TextView) convertView.findViewById(resource.getViewId("mc_forum_topic_title_text")));
        topicHolder.setPollImg((ImageView) convertView.findViewById(resource.getViewId("mc_froum_poll_img")));
        topicHolder.setTopicTimeText((TextView) convertView.findViewById(resource.getViewId("mc_forum_topic_time_text")));
        topicHolder.setReplyCountText((TextView) convertView.findViewById(resource.getViewId("mc_froum_reply_count_text")));
        topicHolder.setAccessCountText((TextView) convertView.findViewById(resource.getViewId("mc_forum_access_count_text")));
        topicHolder.setTopicUserImg((ImageView) convertView.findViewById(resource.getViewId("mc_forum_topic_user_img")));
        topicHolder.setTopicUserText((TextView) convertView.findViewById(resource.getViewId("mc_forum_topic_user_text")));
        topicHolder.setRoleText((TextView) convertView.findViewById(resource.getViewId("mc_forum_role_text")));
        topicHolder.setLevelText((TextView) convertView.findViewById(resource.getViewId("mc_forum_level_box")));
        topicHolder.setActivityTopicBox((LinearLayout) convertView.findViewById(resource.getViewId("mc_forum_activity_topic_layout")));
        topicHolder.setActivityImage((ImageView) convertView.findViewById(resource.getViewId("mc_forum_acitivty_image")));
        topicHolder.setActivitySummaryText((TextView) convertView.findViewById(resource.getViewId("mc_froum_activity_summary")));
        topicHolder.setActivityDescText((TextView) convertView.findViewById(resource.getViewId("mc_froum_activity_desc")));
        topicHolder.setActivitySubmitBtn((Button) convertView.findViewById(resource.getViewId("mc_froum_activity_submit_btn")));
        topicHolder.setActivityApplyBox((LinearLayout) convertView.findViewById(resource.getViewId("mc_forum_apply_box")));
    }

    /**
     * Fills a reply header holder by resource name. Subclasses call this on inflation, and
     * updateReplyGroupView relies on each of these fields.
     */
    protected void initReplyGroupView(View convertView, BaseReplyGroupHolder replyHolder) {
        replyHolder.setReplyUserImg((ImageView) convertView.findViewById(resource.getViewId("mc_forum_reply_user_img")));
        replyHolder.setReplyUserText((TextView) convertView.findViewById(resource.getViewId("mc_forum_reply_user_text")));
        replyHolder.setRoleText((TextView) convertView.findViewById(resource.getViewId("mc_forum_role_text")));
        replyHolder.setLevelText((TextView) convertView.findViewById(resource.getViewId("mc_forum_reply_level_box")));
        replyHolder.setReplyLabText((TextView) convertView.findViewById(resource.getViewId("mc_forum_reply_lab_text")));
        replyHolder.setReplyContentText((TextView) convertView.findViewById(resource.getViewId("mc_forum_reply_content_text")));
    }

    private void updateTopicGroupView(View convertView, final BaseTopicGroupHolder topicHolder) {
        // Saved to the field for getChildView, updateTopicLastView and the reply button, which all
        // branch on it.
        topicStatus = topicModel.getStatus();
        topicHolder.getLevelText().setText(topicModel.getLevelName());
        showUserRole(topicHolder.getRoleText(), topicModel.getRoleNum(), topicModel.isFollow(),topicModel.getUserId());
        // topicType 1 only reveals the poll icon. This method has no branch that hides it.
        if (topicType == 1) {
            topicHolder.getPollImg().setVisibility(View.VISIBLE);
        }
        topicHolder.getTopicUserText().setText(topicModel.getUserNickName());

        // MCDateUtil turns the creation date into display text using the resource helper.
        topicHolder.getTopicTimeText().setText(MCDateUtil.convertTime(context,topicModel.getCreateDate(), resource));
        if (!StringUtil.isEmpty(topicModel.getIcon())) {
            // The avatar URL is the icon base plus the icon name, formatted at 100x100.
            // updateImageView then applies its own preview format when it loads the image. isTopic
            // true picks topic margins if the image is ever sized.
            updateImageView (AsyncTaskLoaderImage.formatUrl(topicModel.getIconUrl()+topicModel.getIcon(), "100x100"),
                    topicHolder.getTopicUserImg(), true);
        } else {
            // Without an icon, the default head drawable is set as the background.
            topicHolder.getTopicUserImg().setBackgroundDrawable(context.getResources().getDrawable(resource.getDrawableId("mc_forum_head")));
        }
        topicHolder.getAccessCountText().setText(topicModel.getHitCount() + "");
        topicHolder.getReplyCountText().setText(topicModel.getReplieCount() + "");
        // Status 0 replaces the title with the deleted notice. It also skips the top and essence
        // icons, the activity block and the avatar tap action.
        if (topicStatus == 0) {
            topicHolder.getTopicTitleText().setText(resource.getString("mc_forum_topic_deleted"));
        } else {
            topicHolder.getTopicTitleText().setText(topicModel.getTitle());
            // setStrToFace rewrites the already-set title, replacing face codes with images.
            MCFaceUtil.setStrToFace(topicHolder.getTopicTitleText(), topicModel.getTitle(), this.context);
            if (topicModel.getTop() == 1) {
                topicHolder.getTopImg().setVisibility(View.VISIBLE);
            } else {
                topicHolder.getTopImg().setVisibility(View.GONE);
            }
            // Reads the adapter's essence field rather than the topic model, so setEssence
            // controls this icon.
            if (essence == 1) {
                topicHolder.getEssenceImg().setVisibility(View.VISIBLE);
            } else {
                topicHolder.getEssenceImg().setVisibility(View.GONE);
            }
            // The activity block comes from the first content item of the first group, so it only
            // appears when the topic sits at index 0.
            if (getGroup(0) instanceof TopicModel) {
                TopicContentModel replyModel = (TopicContentModel) getChild(0, 0);
                if (replyModel != null) {
                    ActivityTopicModel activityTopicModel = replyModel.getActivityTopicModel();
                    if (activityTopicModel != null) {
                        updateTopicActivityView(activityTopicModel, topicHolder);
                    }
                }
            }
            // The avatar tap action is wired only for topics that are not deleted.
            initGroupAction(topicHolder, topicModel, TOPIC_TYPE);
        }
    }

    /**
     * Shows the activity box with its image, its summary and a button labelled with the activity
     * title. It adds an optional cancel note and any apply summaries, then wires the button
     * according to the activity type.
     */
    private void updateTopicActivityView(final ActivityTopicModel activityTopicModel, BaseTopicGroupHolder topicHolder) {
        topicHolder.getActivityTopicBox().setVisibility(View.VISIBLE);
        // Tag true lets updateImageView size this image to the screen once it loads and cache that
        // size.
        topicHolder.getActivityImage().setTag(true);
        updateImageView (activityTopicModel.getImage(),
                topicHolder.getActivityImage(), true);
        topicHolder.getActivitySummaryText().setText(activityTopicModel.getSummary());
        topicHolder.getActivitySubmitBtn().setText(activityTopicModel.getTitle());
        // The description shows only when the type is cancel and the action text is not empty.
        if (!StringUtil.isEmpty(activityTopicModel.getType())
                && activityTopicModel.getType().equals("cancel")
                && !StringUtil.isEmpty(activityTopicModel.getActionDesc())) {
            topicHolder.getActivityDescText().setVisibility(View.VISIBLE);
            topicHolder.getActivityDescText().setText(activityTopicModel.getActionDesc());
        } else {
            topicHolder.getActivityDescText().setVisibility(View.GONE);
        }
        // The box is cleared first because holders are reused across binds. Without this, apply
        // lines from earlier binds would pile up.
        topicHolder.getActivityApplyBox().removeAllViews();
        // Each present apply model adds two lines, its title and its summary, so the box holds 0,
        // 2 or 4 text views.
        if (activityTopicModel.getApplyActivityModel() != null) {
            topicHolder.getActivityApplyBox().addView(createTextView(activityTopicModel.getApplyActivityModel().getTitle()));
            topicHolder.getActivityApplyBox().addView(createTextView(activityTopicModel.getApplyActivityModel().getSummary()));
        }
        if (activityTopicModel.getApplyActivityVerifiedModel() != null) {
            topicHolder.getActivityApplyBox().addView(createTextView(activityTopicModel.getApplyActivityVerifiedModel().getTitle()));
            topicHolder.getActivityApplyBox().addView(createTextView(activityTopicModel.getApplyActivityVerifiedModel().getSummary()));
        }
        // An empty type or a type of none leaves the button without a new listener.
        if (!StringUtil.isEmpty(activityTopicModel.getType())
                && !activityTopicModel.getType().equals("none")) {
            topicHolder.getActivitySubmitBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The type is re-read at tap time. tips shows the action text in a toast, and
                    // login opens LoginActivity. Any other type opens WebViewActivity with the
                    // title, the type, an activity flag and the topic id from the topicModel
                    // field.
                    if (activityTopicModel.getType().equals("tips")) {
                        warnMessageByStr(activityTopicModel.getActionDesc());
                    } else if (activityTopicModel.getType().equals("login")) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    } else {
                        Intent it = new Intent(context, WebViewActivity.class);
                        it.putExtra("webTitle", activityTopicModel.getTitle());
                        it.putExtra("webType", activityTopicModel.getType());
                        it.putExtra("IsActivitionTopic", true);
                        it.putExtra("topicId", topicModel.getTopicId());
                        context.startActivity(it);
                    }
                }
            });
        }
    }

    /**
     * Builds a plain 16sp line in the apparent text colour for the apply box. Each call makes a
     * new view.
     */
    private TextView createTextView(String content) {
        TextView textView = new TextView(context);
        textView.setText(content);
        textView.setTextSize(16f);
        textView.setTextColor(context.getResources().getColorStateList(resource.getColorId("mc_forum_text_apparent_color")));
        return textView;
    }

    private void updateReplyGroupView(View convertView, BaseReplyGroupHolder replyHolder, ReplyModel replyModel) {
        // Role and friend labels come from showUserRole, which compares the reply author with the
        // cached current user id.
        replyHolder.getLevelText().setText(replyModel.getLevelName());
        showUserRole(replyHolder.getRoleText(), replyModel.getRoleNum(), replyModel.isFollow(),replyModel.getReplyUserId());
        replyHolder.getReplyUserText().setText(replyModel.getUserNickName());

        // A positive position becomes a floor label. For example, position 5 shows 5 followed by
        // the floor string. Zero or a negative position hides the label.
        if (replyModel.getPosition() > 0) {
            replyHolder.getReplyLabText().setText(replyModel.getPosition() + resource.getString("mc_froum_posts_floor"));
        } else {
            replyHolder.getReplyLabText().setVisibility(View.GONE);
        }
        if (!StringUtil.isEmpty(replyModel.getIcon())) {
            // Reply avatars pass isTopic false, which selects the reply margins if the image is
            // ever sized after loading.
            updateImageView(AsyncTaskLoaderImage.formatUrl(replyModel.getIconUrl()+replyModel.getIcon(), "100x100"),
                    replyHolder.getReplyUserImg(), false);
        } else {
            replyHolder.getReplyUserImg()
                    .setImageDrawable(context.getResources().getDrawable(
                            resource.getDrawableId("mc_forum_head")));
        }
        // Status 0 shows the deleted notice in place of the content. Any other status hides this
        // text, because the reply body arrives as child rows.
        if (replyModel.getStatus() == 0) {
            replyHolder.getReplyContentText().setVisibility(View.VISIBLE);
            replyHolder.getReplyContentText().setText(resource.getString("mc_forum_topic_deleted"));
        } else
            replyHolder.getReplyContentText().setVisibility(View.GONE);
        // The avatar action is wired for deleted replies too, unlike the topic header.
        initGroupAction(replyHolder, replyModel, REPLY_TYPE);
    }

    /**
     * True when the first post has postType 1. An empty list gives false.
     */
    protected boolean isContainFloorAuther() {
        if (postsList.isEmpty()) {
            return false;
        } else {
            return postsList.get(0).getPostType() == 1 ? true : false;
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // The group decides whether children bind as topic or reply rows. The last child is always
        // the footer slot added by getChildrenCount.
        Object model = getGroup(groupPosition);
        if (model instanceof TopicModel) {
            // For the footer slot, getChild returns null here. The footer branch does not use
            // contentModel.
            TopicContentModel contentModel = (TopicContentModel) getChild(groupPosition, childPosition);
            if (isLastChild) {
                convertView = getTopicLastView(convertView);
                BaseTopicLastHolder topicHolder = (BaseTopicLastHolder) convertView.getTag();
                if (topicModel != null) {
                    updateTopicLastView(convertView, topicHolder, childPosition);
                } else {
                    // Without a bound topic, the footer row is hidden.
                    convertView.setVisibility(View.GONE);
                }
            } else {
                // A fresh empty view replaces the recycled one when the topic is missing. The one
                // for a deleted topic below is not hidden but carries no content.
                if (topicModel == null) {
                    convertView = new View(context);
                    convertView.setVisibility(View.GONE);
                    return convertView;
                }
                if (topicStatus == 0) {
                    convertView = new View(context);
                    return convertView;
                }
                // Body items go through setContentModelValue with isTopic true, which picks topic
                // layouts, text sizes and image margins.
                convertView = setContentModelValue(contentModel, convertView, true);
            }
        } else {
            TopicContentModel contentModel = (TopicContentModel) getChild(groupPosition, childPosition);
            ReplyModel replyModel = (ReplyModel) model;
            if (isLastChild) {
                convertView = getReplyLastView(convertView);
                BaseReplyLastHolder replyHolder = (BaseReplyLastHolder) convertView.getTag();
                if (replyModel != null) {
                    updateReplyLastView(convertView, replyHolder, replyModel, childPosition);
                    // This runs after updateReplyLastView so that initReplyMoreDialog can hide the
                    // more box the footer just showed, for own replies with no panel entries. The
                    // array is stored on the model for the more button and its listener.
                    replyModel.setDialogFunction(initReplyMoreDialog(replyModel, replyHolder));
                }
            } else {
                // Deleted replies return an empty view for each body item.
                if (replyModel.getStatus() == 0) {
                    convertView = new View(context);
                    return convertView;
                }
                convertView = setContentModelValue(contentModel, convertView, false);
            }
        }
        return convertView;
    }

    /**
     * Looks up every topic footer widget by resource name: poll, share, location, more, signature,
     * praise and the rating parts. Subclasses call this on inflation.
     */
    protected void initTopicLastView(View convertView, BaseTopicLastHolder topicHolder) {
        topicHolder.setPollLayout((LinearLayout) convertView.findViewById(
                resource.getViewId("mc_forum_poll_layout")));
        topicHolder.setPollTitleText((TextView) convertView.findViewById(resource.getViewId("mc_forum_poll_title_text")));
        topicHolder.setPollSelectLayout((LinearLayout) convertView.findViewById(resource.getViewId("mc_forum_poll_select_layout")));
        topicHolder.setPollSubmitBtn((Button) convertView.findViewById(resource.getViewId("mc_froum_poll_submit_btn")));
        topicHolder.setShareBox((LinearLayout) convertView.findViewById(resource.getViewId("mc_forum_wechat_share_box")));
        topicHolder.setShareToWeChat((LinearLayout) convertView.findViewById(resource.getViewId("mc_forum_wechat_share")));
        topicHolder.setShareToMoments((LinearLayout) convertView.findViewById(resource.getViewId("mc_forum_moments_share")));
        topicHolder.setLocationBox((LinearLayout) convertView.findViewById(resource.getViewId("mc_forum_posts_location_box")));
        topicHolder.setLocationText((TextView) convertView.findViewById(resource.getViewId("mc_forum_topic_location_text")));
        topicHolder.setMoreBox((LinearLayout) convertView.findViewById(resource.getViewId("mc_forum_topic_more_box")));
        topicHolder.setMoreBtn((ImageButton) convertView.findViewById(resource.getViewId("mc_forum_topic_more_btn")));
        topicHolder.setSignText((TextView) convertView.findViewById(resource.getViewId("mc_forum_posts_sign")));
        topicHolder.setPraiseBox((LinearLayout) convertView.findViewById(resource.getViewId("mc_forum_topic_praise_box")));
        topicHolder.setPraiseBtn((ImageButton) convertView.findViewById(resource.getViewId("mc_forum_topic_praise_btn")));
        topicHolder.setPraiseText((TextView) convertView.findViewById(resource.getViewId("mc_forum_topic_praise_text")));
        topicHolder.setRateBox((LinearLayout) convertView.findViewById(resource.getViewId("mc_forum_rate_box")));
        topicHolder.setRateFunctionBox((RelativeLayout) convertView.findViewById(resource.getViewId("mc_forum_rate_function_box")));
        topicHolder.setRateBtn((Button) convertView.findViewById(resource.getViewId("mc_forum_rate_btn")));
        topicHolder.setRateDetailBox((LinearLayout) convertView.findViewById(resource.getViewId("mc_forum_rate_detail_box")));
        topicHolder.setRateMoreBox((RelativeLayout) convertView.findViewById(resource.getViewId("mc_forum_rate_more_box")));
        topicHolder.setRateMoreText((TextView) convertView.findViewById(resource.getViewId("mc_forum_more_rate_text")));
        topicHolder.setRateMoreSign((TextView) convertView.findViewById(resource.getViewId("mc_forum_more_rate_sign")));
        topicHolder.setRateNotMoreBox((LinearLayout) convertView.findViewById(resource.getViewId("mc_forum_not_rate_box")));
        topicHolder.setRateNotLine((ImageView) convertView.findViewById(resource.getViewId("mc_forum_not_rate_line")));
    }

    /**
     * Looks up every reply footer widget by resource name: quote, location, time, reply, more,
     * signature and praise. Subclasses call this on inflation.
     */
    protected void initReplyLastView(View convertView, BaseReplyLastHolder replyHolder) {
        replyHolder.setQuoteText((TextView) convertView.findViewById(resource.getViewId("mc_forum_reply_quote_content_text")));
        replyHolder.setLocationBox((LinearLayout) convertView.findViewById(resource.getViewId("mc_forum_posts_location_box")));
        replyHolder.setLocationText((TextView) convertView.findViewById(resource.getViewId("mc_forum_reply_location_text")));
        replyHolder.setReplyTimeText((TextView) convertView.findViewById(resource.getViewId("mc_forum_reply_time_text")));
        replyHolder.setReplyBox((LinearLayout) convertView.findViewById(resource.getViewId("mc_forum_reply_reply_btn_box")));
        replyHolder.setReplyBtn((ImageButton) convertView.findViewById(resource.getViewId("mc_forum_reply_reply_btn")));
        replyHolder.setMoreBox((LinearLayout) convertView.findViewById(resource.getViewId("mc_forum_reply_more_btn_box")));
        replyHolder.setMoreBtn((ImageButton) convertView.findViewById(resource.getViewId("mc_forum_reply_more_btn")));
        replyHolder.setSignText((TextView) convertView.findViewById(resource.getViewId("mc_forum_posts_sign")));
        replyHolder.setPraiseBox((LinearLayout) convertView.findViewById(resource.getViewId("mc_forum_reply_praise_box")));
        replyHolder.setPraiseBtn((ImageButton) convertView.findViewById(resource.getViewId("mc_forum_reply_praise_btn")));
        replyHolder.setPraiseText((TextView) convertView.findViewById(resource.getViewId("mc_forum_reply_praise_text")));
    }

    private void updateTopicLastView(View topicView, final BaseTopicLastHolder topicHolder, int childPosition) {
        // Location text is cleared when hidden, so a recycled footer does not keep the previous
        // text.
        if (!StringUtil.isEmpty(topicModel.getLocation())) {
            topicHolder.getLocationBox().setVisibility(View.VISIBLE);
            topicHolder.getLocationText().setText(topicModel.getLocation());
        } else {
            topicHolder.getLocationBox().setVisibility(View.GONE);
            topicHolder.getLocationText().setText("");
        }
        // For a deleted topic, the poll, more and praise boxes are hidden. Later steps in this
        // method set the more and praise boxes again from the version, the menu and the support
        // data.
        if (topicStatus == 0) {
            topicHolder.getPollLayout().setVisibility(View.GONE);
            topicHolder.getMoreBox().setVisibility(View.GONE);
            topicHolder.getPraiseBox().setVisibility(View.GONE);
        } else {
            // Enlarges the more button's touch area by 10 through MCTouchUtil.
            MCTouchUtil.createTouchDelegate(topicHolder.getMoreBtn(), 10);
            if (getGroup(0) instanceof TopicModel) {
                TopicContentModel replyModel = (TopicContentModel) getChild(0, 0);
                if (replyModel != null) {
                    // The poll also comes from the first content item of the first group. It is
                    // kept in pollModel so publishPoll can store the results on it.
                    pollModel = replyModel.getPollTopicModel();
                    if (pollModel != null) {
                        updateTopicPollView(pollModel, topicHolder);
                    } else {
                        topicHolder.getPollLayout().setVisibility(View.GONE);
                    }
                }
            }
        }
        // A stored discuz version of 2.0 hides the more box and skips building the topic menu, so
        // topicFunctionDialog stays as it was.
        if (SharedPreferencesDB.getInstance(context).getdiscusVersion().equals("2.0")) {
            topicHolder.getMoreBox().setVisibility(View.GONE);
        } else {
            initTopicMoreDialog(topicHolder);
        }
        // With no signature the sign text is hidden; it is not shown again here when a later bind
        // has one, beyond setting the text.
        if (!StringUtil.isEmpty(topicModel.getSign())) {
            topicHolder.getSignText().setText(topicModel.getSign());
        } else {
            topicHolder.getSignText().setVisibility(View.GONE);
        }

        // The praise box, count and icon come from the support entry of the topic's extra panel
        // map.
        initSupportView(topicModel.getExtraPanelModelMap(), topicHolder.getPraiseBox(),
                topicHolder.getPraiseBtn(), topicHolder.getPraiseText());
        // The share box shows only when the mc_wechat_appid string is non-empty after trimming and
        // does not start with a brace.
        if (StringUtil.isEmpty(resource.getString("mc_wechat_appid").trim())
                || resource.getString("mc_wechat_appid").trim().startsWith("{")) {
            topicHolder.getShareBox().setVisibility(View.GONE);
        } else {
            topicHolder.getShareBox().setVisibility(View.VISIBLE);
        }

        initRateView(topicHolder);

        // Listeners are attached last, after all widgets have their visibility set.
        initLastAction(topicHolder, topicModel, TOPIC_TYPE, childPosition);
    }

    /**
     * Rating shows when the extra panel map has a non-null rate entry or the topic's rate map has
     * rows. The rate button needs the panel entry, and the row table needs the rate map.
     */
    private void initRateView(BaseTopicLastHolder topicHolder) {
        boolean isExistRate = false;
        ExtraPanelModel extraPanelModel = null;
        Map<String, ExtraPanelModel> extraPanelModels = topicModel.getExtraPanelModelMap();
        if (extraPanelModels != null) {
            // Scanning the keys for rate gives the same entry a direct get would.
            for (String key : extraPanelModels.keySet()) {
                if ("rate".equals(key)) {
                    extraPanelModel = extraPanelModels.get(key);
                    if (extraPanelModel != null) {
                        isExistRate = true;
                    }
                }
            }
        }
        final Map<String, List<String>> rateMap = topicModel.getRate();
        if (rateMap != null && !rateMap.isEmpty()) {
            isExistRate = true;
        }
        if (!isExistRate) {
            topicHolder.getRateBox().setVisibility(View.GONE);
        } else {
            // Without a rate panel entry, the button is hidden but any rate rows still show.
            if (extraPanelModel == null) {
                topicHolder.getRateBtn().setVisibility(View.GONE);
            } else {
                topicHolder.getRateBtn().setVisibility(View.VISIBLE);
                final ExtraPanelModel model = extraPanelModel;
                // The rate button opens the panel's action URL in WebViewActivity, with the panel
                // title and web type rate.
                topicHolder.getRateBtn().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent it = new Intent(context, WebViewActivity.class);
                        it.putExtra("webTitle", model.getTitle());
                        it.putExtra("webViewUrl", model.getAction());
                        it.putExtra("webType", "rate");
                        context.startActivity(it);
                    }
                });
            }
            // With rows, the detail and more boxes show and the empty-state box and line hide.
            // Without rows, the reverse happens.
            if (rateMap != null && !rateMap.isEmpty()) {
                topicHolder.getRateNotLine().setVisibility(View.GONE);
                topicHolder.getRateNotMoreBox().setVisibility(View.GONE);
                topicHolder.getRateDetailBox().setVisibility(View.VISIBLE);
                topicHolder.getRateMoreBox().setVisibility(View.VISIBLE);
                LinearLayout rateDetailBox = topicHolder.getRateDetailBox();
                // Rows are rebuilt from scratch because the box belongs to a reused holder.
                rateDetailBox.removeAllViews();
                // Each rate key becomes one horizontal row. head, total and body0 to body2 choose
                // text colours, with the first cell using colorId1 and the rest colorId2. Any
                // other key leaves an empty row.
                for (String key : rateMap.keySet()) {
                    LinearLayout linearLayout = createRateLayout();
                    rateDetailBox.addView(linearLayout);

                    List<String> list = rateMap.get(key);

                    if ("head".equals(key)) {
                        createRateView(linearLayout, list, "mc_forum_text4_normal_color", "mc_forum_text4_normal_color");
                    } else if ("total".equals(key)) {
                        createRateView(linearLayout, list, "mc_forum_text6_normal_color", "mc_forum_text6_normal_color");
                    } else if ("body0".equals(key)) {
                        createRateView(linearLayout, list, "mc_forum_text4_desc_normal_color", "mc_forum_rate_text1_color");
                    } else if ("body1".equals(key)) {
                        createRateView(linearLayout, list, "mc_forum_text4_desc_normal_color", "mc_forum_rate_text1_color");
                    } else if ("body2".equals(key)) {
                        createRateView(linearLayout, list, "mc_forum_text4_desc_normal_color", "mc_forum_rate_text1_color");
                    }
                }

                // Separators are inserted by child index after all rows exist. Size 3 puts one
                // line after row two. Size 4 adds another at index 4, which after the first insert
                // falls after row three. Size 5 adds a third at index 6, giving lines after rows
                // two, three and four. Other sizes get no lines.
                if (rateMap.size() == 3) {
                    createRateLineView(rateDetailBox, 2);
                } else if (rateMap.size() == 4) {
                    createRateLineView(rateDetailBox, 2);
                    createRateLineView(rateDetailBox, 4);
                } else if (rateMap.size() == 5) {
                    createRateLineView(rateDetailBox, 2);
                    createRateLineView(rateDetailBox, 4);
                    createRateLineView(rateDetailBox, 6);
                }
            } else {
                topicHolder.getRateMoreBox().setVisibility(View.GONE);
                topicHolder.getRateDetailBox().setVisibility(View.GONE);
                topicHolder.getRateNotMoreBox().setVisibility(View.VISIBLE);
                topicHolder.getRateNotLine().setVisibility(View.VISIBLE);
            }
            // The more-rate text opens getShowMoreRateUrl, using its own text as the page title.
            // It is wired whenever the rate box shows.
            topicHolder.getRateMoreText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent it = new Intent(context, WebViewActivity.class);
                    it.putExtra("webTitle", topicHolder.getRateMoreText().getText());
                    it.putExtra("webViewUrl", topicModel.getShowMoreRateUrl());
                    context.startActivity(it);
                }
            });
        }
    }

    /**
     * Builds a full-width row (-1 is MATCH_PARENT, -2 is WRAP_CONTENT) with a top margin of 5
     * converted by MCPhoneUtil.getRawSize.
     */
    private LinearLayout createRateLayout() {
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                -1, -2);
        layoutParams.topMargin = MCPhoneUtil.getRawSize(context, 1, 5);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        return linearLayout;
    }

    /**
     * Every cell gets the same width so the cells share the row evenly. The first cell gets a left
     * margin of 8 and the last a right margin of 8. A single cell gets only the left margin,
     * because the checks are exclusive.
     */
    private void createRateView(LinearLayout linearLayout, List<String> list, String colorId1, String colorId2) {
        int width = getRateItemWidth(list.size());
        for (int i = 0; i < list.size(); i++) {
            TextView textView = new TextView(context);
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(width, -2);
            if (i == 0) {
                layoutParams.leftMargin = MCPhoneUtil.getRawSize(context, 1, 8);
            } else if (i == list.size() - 1) {
                layoutParams.rightMargin = MCPhoneUtil.getRawSize(context, 1, 8);
            }
            textView.setLayoutParams(layoutParams);
            if (i == 0) {
                textView.setTextColor(context.getResources().getColorStateList(resource.getColorId(colorId1)));
            } else {
                textView.setTextColor(context.getResources().getColorStateList(resource.getColorId(colorId2)));
            }

            // Cells are single-line with an end ellipsis, so long values are cut rather than
            // wrapped.
            textView.setSingleLine(true);
            textView.setText(list.get(i));
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextSize(14f);
            linearLayout.addView(textView);
        }
    }

    /**
     * Builds a one-unit-high, full-width divider with the rate drawable. It is inserted at a child
     * index rather than appended, so the index counts lines added before it.
     */
    private void createRateLineView(LinearLayout linearLayout, int index) {
        View lineView = new View(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                -1, 1);
        layoutParams.topMargin = MCPhoneUtil.getRawSize(context, 1, 5);
        lineView.setLayoutParams(layoutParams);
        lineView.setBackgroundResource(resource.getDrawableId("mc_forum_rate"));
        linearLayout.addView(lineView, index);
    }

    /**
     * Takes the screen width minus 16 converted units and splits it evenly. For example, if the
     * screen is 1080 px and the conversion gives 48, three cells get 344 px each. Integer division
     * drops the remainder.
     */
    private int getRateItemWidth(int size) {
        int width = MCPhoneUtil.getDisplayWidth(context) - MCPhoneUtil.getRawSize(context, 1, 16);
        width = width / size;
        return width;
    }

    /**
     * Shows the praise box only when the map has a support key. The count is hidden at 0 and shown
     * otherwise. The icon and colour reflect whether the user already recommended. The method
     * returns at the support entry, and a missing map or key hides the box.
     */
    private void initSupportView(Map<String, ExtraPanelModel> extraPanelModels,
                                 LinearLayout praiseBox, ImageButton praiseBtn, TextView praiseText) {
        int recommendAdd = 0;
        if (extraPanelModels != null) {
            for (String key : extraPanelModels.keySet()) {
                if ("support".equals(key)) {
                    praiseBox.setVisibility(View.VISIBLE);
                    ExtraPanelModel extraPanelModel = extraPanelModels.get(key);
                    // The support entry's value is read without a null check, so a support key
                    // must map to a model.
                    recommendAdd = extraPanelModel.getRecommendAdd();
                    if (recommendAdd == 0) {
                        praiseText.setVisibility(View.GONE);
                    } else {
                        praiseText.setVisibility(View.VISIBLE);
                        praiseText.setText(recommendAdd + "");
                    }
                    if (extraPanelModel.isHasRecommendAdd()) {
                        praiseBtn.setBackgroundResource(resource.getDrawableId("mc_forum_ico49_n"));
                        praiseText.setTextColor(context.getResources().getColorStateList(resource.getColorId("mc_forum_point_praise_color")));
                    } else {
                        praiseBtn.setBackgroundResource(resource.getDrawableId("mc_forum_ico50_n"));
                        praiseText.setTextColor(context.getResources().getColorStateList(resource.getColorId("mc_forum_text4_normal_color")));
                    }
                    return;
                }
            }
            praiseBox.setVisibility(View.GONE);
        } else {
            praiseBox.setVisibility(View.GONE);
        }
    }

    private void updateTopicPollView(PollTopicModel pollModel,
                                     final BaseTopicLastHolder topicHolder) {
        // An empty or missing item list leaves the poll layout as it already was.
        pollItemList = pollModel.getPooList();
        if (pollItemList == null || pollItemList.isEmpty()) {
        } else {
            pollType = pollModel.getPoolType();
            // Type 0 means any number up to the item count. For example, 4 items with type 0 let
            // the user pick up to 4.
            if (pollType == 0) {
                pollType = pollItemList.size();
            }
            updatePollSelectView(pollItemList, topicHolder, pollModel.getPollId(), pollType);
            // For a logged-in user the stored deadline decides. A future time hides submit and
            // shows results. A value of 0 defers to pollStatus, where 1 and 3 show results and 2
            // shows submit. A past time shows both submit and results. Logged-out users only see
            // the submit button.
            if (userService.isLogin()) {
                // getPollDeadTime takes the topic id and the cached user id, and its result is
                // compared with System.currentTimeMillis.
                long endTime = postsService.getPollDeadTime(topicModel.getTopicId(), currentUserId);
                if (endTime - System.currentTimeMillis() > 0) {
                    topicHolder.getPollSubmitBtn().setVisibility(View.GONE);
                    updatePollResultView(pollItemList, topicHolder);
                } else if (endTime == 0) {
                    if (pollModel.getPollStatus() == 1) {
                        topicHolder.getPollSubmitBtn().setVisibility(View.GONE);
                        updatePollResultView(pollItemList, topicHolder);

                    } else if (pollModel.getPollStatus() == 2) {
                        topicHolder.getPollSubmitBtn().setVisibility(View.VISIBLE);
                    } else if (pollModel.getPollStatus() == 3) {
                        topicHolder.getPollSubmitBtn().setVisibility(View.GONE);
                        updatePollResultView(pollItemList, topicHolder);

                    }
                } else if (endTime - System.currentTimeMillis() <= 0) {
                    topicHolder.getPollSubmitBtn().setVisibility(View.VISIBLE);
                    updatePollResultView(pollItemList, topicHolder);

                }
            } else {
                topicHolder.getPollSubmitBtn().setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Pushes each result item into the bar at the same index. The list must not be longer than
     * pollViewList, which updatePollSelectView filled from the same poll.
     */
    private void updatePollResultView(List<PollItemModel> pollItemList, BaseTopicLastHolder topicHolder) {
        if (pollItemList != null && pollItemList.size() > 0) {
            int j = pollItemList.size();
            for (int i = 0; i < j; i++) {
                PollItemModel pollItemModel = pollItemList.get(i);
                pollViewList.get(i).updateResultView(pollItemModel);
            }
        }
    }

    /**
     * Rebuilds the poll from scratch. It clears the layout and both bar lists, then adds one
     * MCPollSelectBar per item, so bar order matches item order.
     */
    private void updatePollSelectView(List<PollItemModel> pollItemList,
                                      final BaseTopicLastHolder topicHolder, int[] pollId, int poolType) {
        topicHolder.getPollLayout().setVisibility(View.VISIBLE);
        LinearLayout pollSelectLayout = topicHolder.getPollSelectLayout();
        // The title comes from mc_froum_radio_poll, resolved with the pick limit as its argument.
        topicHolder.getPollTitleText().setText(MCStringBundleUtil.resolveString(
                resource.getStringId("mc_froum_radio_poll"), poolType + "", context));
        pollSelectLayout.removeAllViews();
        selectedPollViewList.clear();
        pollViewList.clear();
        int j = pollItemList.size();
        for (int i = 0; i < j; i++) {
            PollItemModel pollItem = pollItemList.get(i);

            // Items are numbered from 1 in list order. The number is written onto the item model
            // itself.
            pollItem.setNum(i + 1);

            MCPollSelectBar mcPollView = new MCPollSelectBar(this.inflater, this.resource, pollItem,
                    new MCPollSelectBar.SelectPollDelegate() {
                        @Override
                        public void onItemSelect(View view, MCPollSelectBar mcPollView,
                                                 boolean selected) {
                            // The select delegate adds a bar on select and removes it on deselect,
                            // never holding the same bar twice.
                            if (selected) {
                                if (!selectedPollViewList.contains(mcPollView)) {
                                    selectedPollViewList.add(mcPollView);
                                }
                            } else {
                                if (selectedPollViewList.contains(mcPollView)) {
                                    selectedPollViewList.remove(mcPollView);
                                }
                            }
                        }
                    }, context);
            pollViewList.add(mcPollView);
            // Items whose ids appear in pollId are marked through setSelect(false) and counted as
            // selected. The inner loop stops at the first matching id.
            if (pollId != null && pollId.length > 0) {
                for (int k = 0; k < pollId.length; k++) {
                    if (pollId[k] == pollItem.getPollItemId()) {
                        mcPollView.setSelect(false);
                        if (!selectedPollViewList.contains(mcPollView)) {
                            selectedPollViewList.add(mcPollView);
                        }
                        break;
                    }

                }
            }
            pollSelectLayout.addView(mcPollView.getView());
        }
    }

    /**
     * Fills the reply footer: location, time, quote, praise, signature and the reply and more
     * buttons. It wires the actions last through initLastAction.
     */
    private void updateReplyLastView(View replyView, BaseReplyLastHolder replyHolder, final ReplyModel replyModel, int childPosition) {
        if (!StringUtil.isEmpty(replyModel.getLocation())) {
            replyHolder.getLocationBox().setVisibility(View.VISIBLE);
            replyHolder.getLocationText().setText(replyModel.getLocation());
        } else {
            replyHolder.getLocationBox().setVisibility(View.GONE);
            replyHolder.getLocationText().setText("");
        }
        // MCDateUtil turns the post date into display text, the same way as the topic header time.
        replyHolder.getReplyTimeText().setText(MCDateUtil.convertTime(context, replyModel.getPostsDate(), resource));
        // Deleted replies hide the quote and the praise, reply and more boxes. initSupportView
        // below can show the praise box again.
        if (replyModel.getStatus() == 0) {
            replyHolder.getQuoteText().setVisibility(View.GONE);
            replyHolder.getPraiseBox().setVisibility(View.GONE);
            replyHolder.getReplyBox().setVisibility(View.GONE);
            replyHolder.getMoreBox().setVisibility(View.GONE);
        } else {
            replyHolder.getReplyBox().setVisibility(View.VISIBLE);
            replyHolder.getMoreBox().setVisibility(View.VISIBLE);
            // Enlarges the touch areas of the praise, reply and more buttons by 10 each.
            MCTouchUtil.createTouchDelegate(replyHolder.getPraiseBtn(), 10);
            MCTouchUtil.createTouchDelegate(replyHolder.getReplyBtn(), 10);
            MCTouchUtil.createTouchDelegate(replyHolder.getMoreBtn(), 10);
            if (replyModel.isQuote()) {
                replyHolder.getQuoteText().setVisibility(View.VISIBLE);
                String quoteContent = replyModel.getQuoteContent();
                // The quote is set as spannable so setStrToFace can swap face codes for images in
                // place.
                replyHolder.getQuoteText().setText(quoteContent, TextView.BufferType.SPANNABLE);
                MCFaceUtil.setStrToFace(replyHolder.getQuoteText(), quoteContent, this.context);
            } else {
                replyHolder.getQuoteText().setVisibility(View.GONE);
            }
        }
        // Version 2.0 hides the more box, overriding the visibility set above.
        if (SharedPreferencesDB.getInstance(context).getdiscusVersion().equals("2.0")) {
            replyHolder.getMoreBox().setVisibility(View.GONE);
        }
        initSupportView(replyModel.getExtraPanelModelMap(), replyHolder.getPraiseBox(),
                replyHolder.getPraiseBtn(), replyHolder.getPraiseText());
        if (!StringUtil.isEmpty(replyModel.getSign())) {
            replyHolder.getSignText().setText(replyModel.getSign());
        } else {
            replyHolder.getSignText().setVisibility(View.GONE);
        }

        initLastAction(replyHolder, replyModel, REPLY_TYPE, childPosition);
    }

    /**
     * Picks the row layout by content type and fills it: 0 text, 1 image, 2 video, 3 sound, 4 web
     * link, 5 download, -1 ad, and anything else an empty bg3 view. A null content model returns
     * convertView unchanged.
     */
    private View setContentModelValue(final TopicContentModel contentModel, View convertView, boolean isTopic) {
        if (contentModel != null) {
            switch (contentModel.getType()) {
                case 0:
                    if (isTopic) {
                        convertView = getTopicTextView(convertView, isTopic);
                    } else {
                        convertView = getReplyTextView(convertView, isTopic);
                    }
                    BaseTextHolder textHolder = (BaseTextHolder) convertView.getTag();
                    // Topic text uses size 18 and reply text size 16, set on every bind because
                    // holders are reused.
                    if (isTopic) {
                        textHolder.getText().setTextSize(18);
                    } else {
                        textHolder.getText().setTextSize(16);
                    }
                    if (!StringUtil.isEmpty(contentModel.getInfor())) {
                        textHolder.getText().setText(contentModel.getInfor());
                        MCFaceUtil.setStrToFace(textHolder.getText(), contentModel.getInfor(), this.context);
                    } else {
                        textHolder.getText().setText("");
                    }
                    break;
                case 1:
                    if (isTopic) {
                        convertView = getTopicImageView(convertView, isTopic);
                    } else {
                        convertView = getReplyImageView(convertView, isTopic);
                    }
                    BaseImageHolder imageHolder = (BaseImageHolder) convertView.getTag();
                    // The old bitmap is cleared first, so a recycled row does not show the
                    // previous image while the new one loads.
                    imageHolder.getImage().setImageBitmap(null);
                    final String bigImageUrl, smallImageUrl;
                    // A base URL that is null, blank or the literal text null is treated as
                    // absent, and the stored paths are used as full URLs. Otherwise the base is
                    // prefixed to both the original and the small path.
                    if (contentModel.getBaseUrl() == null || contentModel.getBaseUrl().trim().equals("") ||
                            contentModel.getBaseUrl().trim().equals("null")) {
                        bigImageUrl = contentModel.getOriginalInfo();
                        smallImageUrl = contentModel.getInfor();
                    } else {
                        bigImageUrl = contentModel.getBaseUrl() + contentModel.getOriginalInfo();
                        smallImageUrl = contentModel.getBaseUrl() + contentModel.getInfor();
                    }
                    // A tap opens the viewer with the full-size URL. The small URL is only used
                    // for the inline image.
                    setAllImageOnClickAction(imageHolder.getImage(), bigImageUrl);
                    if (!StringUtil.isEmpty(contentModel.getInfor())) {
                        // Tag true lets updateImageView measure and cache this image's size once
                        // it loads.
                        imageHolder.getImage().setTag(true);
                        imageHolder.getImage().setImageResource(resource.getDrawableId("mc_forum_add_new_img"));
                        // A size cached by an earlier load of this small URL is applied before
                        // loading, so the row has its final height up front. These margins mirror
                        // those set in updateImageView's callback.
                        if (sizeMap.get(smallImageUrl) != null) {
                            int imageWidth = sizeMap.get(smallImageUrl)[0];
                            int imageHeight = sizeMap.get(smallImageUrl)[1];
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    imageWidth, imageHeight);
                            int leftMargins = 0, rightMargins = 0, topMargins = 0, bottomMargins = 0;
                            if (adapterType == DETAIL1) {
                                if (isTopic) {
                                    leftMargins = rightMargins = MCPhoneUtil.getRawSize(context, 1, 15);
                                    topMargins = MCPhoneUtil.getRawSize(context, 1, 5);
                                } else {
                                    leftMargins = MCPhoneUtil.getRawSize(context, 1, 51);
                                    rightMargins = MCPhoneUtil.getRawSize(context, 1, 15);
                                    bottomMargins = MCPhoneUtil.getRawSize(context, 1, 5);
                                }
                            } else if (adapterType == DETAIL2) {
                                if (isTopic) {
                                    leftMargins = rightMargins = MCPhoneUtil.getRawSize(context, 1, 8);
                                    topMargins = MCPhoneUtil.getRawSize(context, 1, 5);
                                } else {
                                    leftMargins = MCPhoneUtil.getRawSize(context, 1, 44);
                                    rightMargins = MCPhoneUtil.getRawSize(context, 1, 8);
                                    bottomMargins = MCPhoneUtil.getRawSize(context, 1, 5);
                                }
                            }
                            layoutParams.setMargins(leftMargins, topMargins, rightMargins, bottomMargins);
                            imageHolder.getImage().setLayoutParams(layoutParams);
                        }
                        updateImageView(smallImageUrl,
                                imageHolder.getImage(), isTopic);
                    } else {
                        // Without an image path, a 45 by 45 placeholder is shown with
                        // layout-specific margins and nothing is loaded.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                MCPhoneUtil.getRawSize(context, 1, 45), MCPhoneUtil.getRawSize(context, 1, 45));
                        int leftRightMargins = 0, topMargins = 0;
                        if (adapterType == DETAIL1) {
                            leftRightMargins = MCPhoneUtil.getRawSize(context, 1, 15);
                        } else if (adapterType == DETAIL2) {
                            leftRightMargins = MCPhoneUtil.getRawSize(context, 1, 8);
                            topMargins = MCPhoneUtil.getRawSize(context, 1, 5);
                        }
                        layoutParams.setMargins(leftRightMargins, topMargins, leftRightMargins, 0);
                        imageHolder.getImage().setLayoutParams(layoutParams);
                        imageHolder.getImage().setImageResource(resource.getDrawableId("mc_forum_add_new_img"));
                    }
                    break;
                case 2:
                    if (isTopic) {
                        convertView = getTopicVideoView(convertView, isTopic);
                    } else {
                        convertView = getReplyVideoView(convertView, isTopic);
                    }
                    BaseVideoHolder videoHolder = (BaseVideoHolder) convertView.getTag();
                    // The video thumbnail opens VideoWebViewActivity with the content text as the
                    // URL. An empty text makes the tap do nothing.
                    videoHolder.getTopicInfoImg().setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!StringUtil.isEmpty(contentModel.getInfor())) {
                                        Intent it = new Intent(context, VideoWebViewActivity.class);
                                        it.putExtra("webViewUrl", contentModel.getInfor());
                                        context.startActivity(it);
                                    }
                                }
                            });
                    break;
                case 3:
                    SoundModel soundModel = contentModel.getSoundModel();
                    // Sound rows come from the audio base class, built from the SoundModel without
                    // passing convertView.
                    convertView = getSoundView(soundModel, isTopic);
                    break;
                case 4:
                    if (isTopic) {
                        convertView = getTopicWebView(convertView, isTopic);
                    } else {
                        convertView = getReplyWebView(convertView, isTopic);
                    }
                    BaseTextHolder webHolder = (BaseTextHolder) convertView.getTag();
                    if (isTopic) {
                        webHolder.getText().setTextSize(18);
                    } else {
                        webHolder.getText().setTextSize(16);
                    }
                    if (!StringUtil.isEmpty(contentModel.getInfor())) {
                        // The whole text becomes one link span when the download URL passes
                        // StringUtil.isUrl. Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
                        SpannableString sp = new SpannableString(contentModel.getInfor());
                        if (contentModel.getDownLoadUrl() != null && StringUtil.isUrl(contentModel.getDownLoadUrl())) {
                            sp.setSpan(new URLSpan(contentModel.getDownLoadUrl().toString()), 0, contentModel.getInfor().length(), 33);
                        }
                        webHolder.getText().setText(sp);
                        // A tap on the text opens the download URL in WebViewActivity whether or
                        // not the span was added.
                        webHolder.getText().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setWebView(contentModel.getDownLoadUrl());
                            }
                        });
                    } else {
                        webHolder.getText().setText("");
                    }
                    break;
                case 5:
                    if (isTopic) {
                        convertView = getTopicDownloadView(convertView, isTopic);
                    } else {
                        convertView = getReplyDownloadView(convertView, isTopic);
                    }
                    BaseTextHolder downLoadHolder = (BaseTextHolder) convertView.getTag();
                    if (!StringUtil.isEmpty(contentModel.getInfor())) {
                        SpannableString sp = new SpannableString(contentModel.getInfor());
                        if (contentModel.getDownLoadUrl() != null && StringUtil.isUrl(contentModel.getDownLoadUrl())) {
                            sp.setSpan(new URLSpan(contentModel.getDownLoadUrl().toString()), 0, contentModel.getInfor().length(), 33);
                        }
                        downLoadHolder.getText().setText(sp);
                        if (!StringUtil.isEmpty(contentModel.getDesc())) {
                            // The description is appended after the linked name, outside the span.
                            downLoadHolder.getText().append(contentModel.getDesc());
                        }
                        downLoadHolder.getText().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setWebView(contentModel.getDownLoadUrl());
                            }
                        });
                    } else {
                        downLoadHolder.getText().setText("");
                    }
                    break;
                case -1:
                    // The ad row comes from the subclass and must contain an AdCollectionView with
                    // the id mc_ad_view.
                    convertView = getTopicAdView();
                    AdCollectionView adCollectionView = (AdCollectionView) convertView.findViewById(
                            resource.getViewId("mc_ad_view"));
                    // The ad position is parsed from the mc_forum_main_posts_position string,
                    // which must hold an integer, and passed three times to showAd with TAG.
                    int adPosition = new Integer(resource.getString("mc_forum_main_posts_position"));
                    adCollectionView.showAd(TAG, new int[] { adPosition, adPosition, adPosition}, "0");
                    break;
                default:
                    convertView = new View(context);
                    convertView.setBackgroundResource(resource.getDrawableId("mc_forum_bg3"));
                    break;
            }
        }
        return convertView;
    }

    /**
     * A tap opens ImageViewerFragmentActivity with the thread's full rich image list and the
     * tapped image's URL as extras.
     */
    private void setAllImageOnClickAction(ImageView image, final String imageUrl) {
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent imageIt = new Intent(context, ImageViewerFragmentActivity.class);
                imageIt.putExtra("richImageList", richImageModelList);
                imageIt.putExtra("imageUrl", imageUrl);
                context.startActivity(imageIt);
            }
        });
    }

    private void playVideo(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(uri, "video/*");
        context.startActivity(intent);
    }

    /**
     * Flag 4 is PackageManager.GET_SERVICES. The method returns true as soon as a package named
     * com.adobe.flashplayer is found among installed packages.
     */
    private boolean check() {
        List<PackageInfo> pinfos = context.getPackageManager().getInstalledPackages(4);
        for (PackageInfo packageInfo : pinfos) {
            if ("com.adobe.flashplayer".equals(packageInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens WebViewActivity with the given URL as webViewUrl and no title.
     */
    private void setWebView(String url) {
        Intent it = new Intent(context, WebViewActivity.class);
        it.putExtra("webViewUrl", url);
        context.startActivity(it);
    }

    /**
     * Must return a view tagged with a BaseTopicGroupHolder, reusing convertView when it fits.
     */
    public abstract View getTopicGroupView(View convertView);

    /**
     * Must return a view tagged with a BaseReplyGroupHolder.
     */
    public abstract View getReplyGroupView(View convertView);

    /**
     * Must return a view tagged with a BaseTextHolder for topic text.
     */
    public abstract View getTopicTextView(View convertView, boolean isTopic);

    /**
     * Must return a view tagged with a BaseImageHolder for topic images.
     */
    public abstract View getTopicImageView(View convertView, boolean isTopic);

    /**
     * Must return a view tagged with a BaseVideoHolder for topic video.
     */
    public abstract View getTopicVideoView(View convertView, boolean isTopic);

    /**
     * Must return a view tagged with a BaseTextHolder for topic web links.
     */
    public abstract View getTopicWebView(View convertView, boolean isTopic);

    /**
     * Must return a view tagged with a BaseTextHolder for topic downloads.
     */
    public abstract View getTopicDownloadView(View convertView, boolean isTopic);

    /**
     * Must return a view that contains the mc_ad_view AdCollectionView.
     */
    public abstract View getTopicAdView();

    /**
     * Must return a view tagged with a BaseTopicLastHolder for the topic footer.
     */
    public abstract View getTopicLastView(View convertView);

    /**
     * The reply factories below follow the same tagging rules as their topic counterparts. This
     * one returns a BaseTextHolder view.
     */
    public abstract View getReplyTextView(View convertView, boolean isTopic);

    public abstract View getReplyImageView(View convertView, boolean isTopic);

    public abstract View getReplyVideoView(View convertView, boolean isTopic);

    public abstract View getReplyWebView(View convertView, boolean isTopic);

    public abstract View getReplyDownloadView(View convertView, boolean isTopic);

    /**
     * Must return a view tagged with a BaseReplyLastHolder for the reply footer.
     */
    public abstract View getReplyLastView(View convertView);

    /**
     * Helpers for subclasses that bind a body holder's single widget by resource name when they
     * inflate a row.
     */
    protected void initTextView(View convertView, BaseTextHolder textHolder) {
        textHolder.setText(
                (TextView) convertView.findViewById(resource.getViewId("mc_forum_info_text")));
    }

    protected void initImageView(View convertView, BaseImageHolder imageHolder) {
        imageHolder.setImage(
                (ImageView) convertView.findViewById(resource.getViewId("mc_forum_info_img")));
    }

    protected void initVideoView(View convertView, BaseVideoHolder videoHolder) {

        videoHolder.setTopicInfoImg(
                (ImageView) convertView.findViewById(resource.getViewId("mc_forum_topic_info_video")));
    }

    /**
     * 显示用户角色等级
     */
    private void showUserRole(TextView roleText, int roleNum, boolean isFollow, long userId) {
        // roleNum 4, 8 and 16 map to moderator, administrator and super administrator. Any other
        // value gives no role text.
        String roleStr = "";
        if (roleNum == 4) {
            roleStr = context.getResources()
                    .getString(resource.getStringId("mc_forum_role_moderator"));
        } else if (roleNum == 8) {
            roleStr = context.getResources()
                    .getString(resource.getStringId("mc_forum_role_administrator"));
        } else if (roleNum == 16) {
            roleStr = context.getResources()
                    .getString(resource.getStringId("mc_forum_role_super_administrator"));
        }

        // Followed authors other than the current user get the friend label, space-separated after
        // a role. For example, a followed moderator reads moderator, then friend.
        if (isFollow && userId != currentUserId) {
            if (!StringUtil.isEmpty(roleStr)) {
                roleStr += " " + context.getResources()
                        .getString(resource.getStringId("mc_forum_friend"));
            } else {
                roleStr += context.getResources()
                        .getString(resource.getStringId("mc_forum_friend"));
            }
        }
        roleText.setText(roleStr);
    }

    /**
     * Loads imgUrl in preview format only when the picture-mode flag is on. Otherwise the view
     * keeps whatever it shows, such as the placeholder.
     */
    private void updateImageView(final String  imgUrl, final ImageView imageView, final boolean isTopic) {
        if (SharedPreferencesDB.getInstance(context).getPicModeFlag()) {

            asyncTaskLoaderImage
                    .loadAsync(AsyncTaskLoaderImage.formatUrl(imgUrl, "brasanixSmallPreview"),
                            new AsyncTaskLoaderImage.BitmapImageCallback() {
                                @Override
                                public void onImageLoaded(final Bitmap image, String url) {
                                    // The view work is posted to mHandler, whose thread must be
                                    // the one that owns the views.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (image != null) {
                                                // Only views tagged true whose URL has no cached
                                                // size are measured. Other views just receive the
                                                // bitmap.
                                                if(imageView.getTag() != null && 
                                                        (Boolean)imageView.getTag() && 
                                                        sizeMap.get(imgUrl) == null) {
                                                    // Pixel sizes are converted by getRawSize, and the
                                                    // ratio is kept while the width is capped to the
                                                    // screen minus margins. For example, 1200 by 900
                                                    // with a 990 limit becomes 990 by 742.
                                                    int imageWidth = MCPhoneUtil.getRawSize(context, 1, image.getWidth());
                                                    int imageHeight = MCPhoneUtil.getRawSize(context, 1, image.getHeight());
                                                    float ratio = (float) imageWidth
                                                            / (float) imageHeight;
                                                    // The context must be an Activity here, or the cast
                                                    // fails.
                                                    int displayWidth = MCPhoneUtil.getDisplayWidth((Activity) context);
                                                    int margins = 0;
                                                    // Reserved widths: DETAIL1 uses 30 for topics, equal
                                                    // to its 15 plus 15 margins, and 66 for replies,
                                                    // equal to 51 plus 15. DETAIL2 uses 32 and 68.
                                                    if (adapterType == DETAIL1) {
                                                        if (isTopic) {
                                                            margins = MCPhoneUtil.getRawSize(context, 1, 30);
                                                        } else {
                                                            margins = MCPhoneUtil.getRawSize(context, 1, 66);
                                                        }
                                                    } else if (adapterType == DETAIL2) {
                                                        if (isTopic) {
                                                            margins = MCPhoneUtil.getRawSize(context, 1, 32);
                                                        } else {
                                                            margins = MCPhoneUtil.getRawSize(context, 1, 68);
                                                        }
                                                    }
                                                    if (displayWidth - margins < imageWidth) {
                                                        imageWidth = displayWidth - margins;
                                                        imageHeight = (int) (imageWidth / ratio);
                                                    }
                                                    // Cached under the URL as passed in, which is the
                                                    // key setContentModelValue looks up, so later binds
                                                    // size the row before loading.
                                                    sizeMap.put(imgUrl, new Integer[]{imageWidth, imageHeight});
                                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                                            imageWidth, imageHeight);
                                                    int leftMargins = 0, rightMargins = 0, topMargins = 0, bottomMargins = 0;
                                                    if (adapterType == DETAIL1) {
                                                        if (isTopic) {
                                                            leftMargins = rightMargins = MCPhoneUtil.getRawSize(context, 1, 15);
                                                            topMargins = MCPhoneUtil.getRawSize(context, 1, 5);
                                                        } else {
                                                            leftMargins = MCPhoneUtil.getRawSize(context, 1, 51);
                                                            rightMargins = MCPhoneUtil.getRawSize(context, 1, 15);
                                                            bottomMargins = MCPhoneUtil.getRawSize(context, 1, 5);
                                                        }
                                                    } else if (adapterType == DETAIL2) {
                                                        if (isTopic) {
                                                            leftMargins = rightMargins = MCPhoneUtil.getRawSize(context, 1, 8);
                                                            topMargins = MCPhoneUtil.getRawSize(context, 1, 5);
                                                        } else {
                                                            leftMargins = MCPhoneUtil.getRawSize(context, 1, 44);
                                                            rightMargins = MCPhoneUtil.getRawSize(context, 1, 8);
                                                            bottomMargins = MCPhoneUtil.getRawSize(context, 1, 5);
                                                        }
                                                    }
                                                    layoutParams.setMargins(leftMargins, topMargins, rightMargins, bottomMargins);
                                                    imageView.setLayoutParams(layoutParams);
                                                }
                                                imageView.setImageBitmap(image);
                                            } else {
                                                // A failed load caches a 45 by 45 size once, so
                                                // later binds of this URL lay out at placeholder
                                                // size.
                                                if(sizeMap.get(imgUrl) == null) {
                                                    sizeMap.put(imgUrl, new Integer[]{
                                                            MCPhoneUtil.getRawSize(context,
                                                                    1, 45),
                                                            MCPhoneUtil.getRawSize(context,
                                                                    1, 45)});
                                                }
                                            }
                                        }
                                    });
                                }
                            });
        }
    }        

    public List<PostsModel> getPostsList() {
        return postsList;
    }

    public void setPostsList(List<PostsModel> postsList) {
        // The field is assigned before getAllImageUrl, which reaches index 0 through getGroup. The
        // image list is rebuilt from the new posts.
        this.postsList = postsList;
        this.richImageModelList = getAllImageUrl(postsList);
    }


    public int getEssence() {
        return essence;
    }

    /**
     * Takes effect the next time the topic header binds.
     */
    public void setEssence(int essence) {
        this.essence = essence;
    }

    public int getTopicStatus() {
        return topicStatus;
    }

    /**
     * Overwritten by the topic model's status whenever the topic header binds.
     */
    public void setTopicStatus(int topicStatus) {
        this.topicStatus = topicStatus;
    }

    /**
     * Display size per image URL, stored as width then height in pixels. It is filled after loads
     * and read when rows bind.
     */
    private Map<String, Integer[]> sizeMap;
    /**
     * The thread's images handed to the viewer on any image tap. It is rebuilt with each new post
     * list.
     */
    private ArrayList<RichImageModel> richImageModelList;
    
    /**
     * Collects type-1 items: topic images first, then images in posts with postType 0, in list
     * order. Each gets a URL of base plus original path and a description from getShareContent.
     */
    public ArrayList<RichImageModel> getAllImageUrl(List<PostsModel> postsList) {
        ArrayList<RichImageModel> richImageModelList = new ArrayList<RichImageModel>();
        if (postsList == null || postsList.size() == 0) {

        } else {
            TopicModel topic = null;
            // getGroup reads the field, not the parameter, so the two must refer to the same list.
            if (getGroup(0) instanceof TopicModel) {
                topic = (TopicModel) getGroup(0);
                if (topic != null) {
                    List<TopicContentModel> topicContentList = topic.getTopicContentList();
                    if (topicContentList != null && topicContentList.size() > 0) {
                        for (TopicContentModel topicContent : topicContentList) {
                            // Topic images are described by the topic text, since reply is null
                            // here.
                            if (topicContent.getType() == 1) {
                                RichImageModel richImageModel = new RichImageModel();
                                richImageModel.setImageUrl(topicContent.getBaseUrl() + topicContent.getOriginalInfo());
                                if (topic != null) {
                                    richImageModel.setImageDesc(getShareContent(topic, null));
                                }
                                richImageModelList.add(richImageModel);
                            }
                        }
                    }
                }
            }

            for (int i = 0; i < postsList.size(); i++) {
                PostsModel posts = postsList.get(i);
                // Only posts of postType 0 contribute reply images.
                if (posts != null
                        && posts.getPostType() == 0) {
                    ReplyModel reply = posts.getReply();
                    if (reply != null) {
                        List<TopicContentModel> replyContentList = reply.getReplyContentList();
                        if (replyContentList != null && replyContentList.size() > 0) {
                            for (TopicContentModel replyContent : replyContentList) {
                                if (replyContent.getType() == 1) {
                                    RichImageModel richImageModel = new RichImageModel();
                                    richImageModel.setImageUrl(replyContent.getBaseUrl() + replyContent.getOriginalInfo());
                                    if (topic != null) {
                                        richImageModel.setImageDesc(getShareContent(topic, reply));
                                    } else {
                                        richImageModel.setImageDesc(getShareContent(topic, reply));
                                    }
                                    richImageModelList.add(richImageModel);
                                }
                            }
                        }
                    }
                }
            }
        }
        return richImageModelList;
    }

    /**
     * Topic text is the joined type-0 items, and a reply uses its short content. Both are cut to
     * the first 70 characters, so 100 characters keep 70. Any exception, such as a null topic with
     * no reply, yields an empty string.
     */
    private String getShareContent(TopicModel topic, ReplyModel reply) {
        String shareContent;
        try {
            shareContent = "";
            if (reply == null) {
                if (topic.getTopicContentList() != null) {
                    for (int i = 0; i < topic.getTopicContentList().size(); i++) {
                        TopicContentModel topicContentModel = topic.getTopicContentList().get(i);
                        if (topicContentModel.getType() == 0) {
                            shareContent += topicContentModel.getInfor();
                        }
                    }

                    if (shareContent.length() > 70) {
                        shareContent = shareContent.substring(0, 70);
                    }
                }
            } else {
                shareContent += reply.getShortContent();
                if (shareContent.length() > 70) {
                    shareContent = shareContent.substring(0, 70);
                }
            }
        } catch (Exception ex) {
            shareContent = "";
        }
        return shareContent;
    }

    /**
     * Wires the footer buttons. The topic branch covers poll submit, more, praise and the two
     * share buttons. The reply branch covers praise, reply and more.
     */
    private void initLastAction(final Object holder, Object model, int type, int position) {
        if (type == TOPIC_TYPE) {
            final BaseTopicLastHolder topicHolder = (BaseTopicLastHolder) holder;
            topicHolder.getPollSubmitBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // LoginInterceptor.doInterceptor must return true before the vote is sent.
                    if (LoginInterceptor.doInterceptor(context, null, null)) {
                        publishPoll(topicHolder);
                    }
                }
            });
            topicHolder.getMoreBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // topicFunctionDialog is a builder, so each tap shows a new dialog. It stays
                    // null when version 2.0 skipped initTopicMoreDialog.
                    if (topicFunctionDialog != null) {
                        topicFunctionDialog
                                .show()
                                .setCanceledOnTouchOutside(true);
                    }
                }
            });
            topicHolder.getPraiseBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LoginInterceptor.doInterceptor(context, null, null)) {
                        // Praising the topic sends reply id 0 with the topic kind.
                        supportAsyncTask = new SupportAsyncTask(context, topicModel.getTopicId(),
                                0, SUPPORT_TOPIC);
                        supportAsyncTask.setDelegate(new SupportExecuteDelegate() {
                            @Override
                            public void execute(BaseModel model) {

                                // A null result shows the failure toast. rs 1 raises the local
                                // count before supportTip reports the outcome.
                                if (model != null) {
                                    if (model.getRs() == 1) {
                                        supportSuccess(topicHolder.getPraiseBtn(),
                                                topicHolder.getPraiseText(), topicModel.getExtraPanelModelMap());
                                    }
                                    supportTip(model);
                                } else {
                                    warnMessageByStr(resource.getString("mc_forum_posts_praise_fail"));
                                }
                            }
                        });
                        supportAsyncTask.execute();
                    }
                }
            });
            // 2 and 1 are MOMENTS_SHARE and WECHAT_SHARE.
            topicHolder.getShareToMoments().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share(2);
                }
            });
            topicHolder.getShareToWeChat().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share(1);
                }
            });
        } else if (type == REPLY_TYPE) {
            final ReplyModel replyModel = (ReplyModel) model;
            final BaseReplyLastHolder replyHolder = (BaseReplyLastHolder) holder;
            replyHolder.getPraiseBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LoginInterceptor.doInterceptor(context, null, null)) {
                        // Reply praise sends the topic id from the topicModel field and the reply
                        // post id, with the post kind.
                        supportAsyncTask = new SupportAsyncTask(context, topicModel.getTopicId(),
                                replyModel.getReplyPostsId(), SUPPORT_REPLY);
                        supportAsyncTask.setDelegate(new SupportExecuteDelegate() {
                            @Override
                            public void execute(BaseModel model) {
                                if (model != null) {
                                    if (model.getRs() == 1) {
                                        supportSuccess(replyHolder.getPraiseBtn(),
                                                replyHolder.getPraiseText(), replyModel.getExtraPanelModelMap());
                                    }
                                    supportTip(model);
                                } else {
                                    warnMessageByStr(resource.getString("mc_forum_posts_praise_fail"));
                                }
                            }
                        });
                        supportAsyncTask.execute();
                    }
                }
            });
            replyHolder.getReplyBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // topicStatus 2 blocks replying with a toast. Otherwise replyVerify opens the
                    // reply screen.
                    if (topicStatus == 2) {
                        Toast.makeText(context, resource.getString("mc_forum_topic_delte"),
                                Toast.LENGTH_LONG).show();
                    } else {
                        replyVerify(replyModel, REPLY_TYPE, position);
                    }
                }
            });

            replyHolder.getMoreBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu items are the array stored on the reply by getChildView. The
                    // listener matches taps against that same array.
                    new AlertDialog.Builder(context)
                            .setTitle(context.getString(resource.getStringId("mc_forum_topic_function")))
                            .setItems(replyModel.getDialogFunction(), new ReplyMoreDialogInterfaceListener(replyModel))
                            .show()
                            .setCanceledOnTouchOutside(true);
                }
            });
        }
    }

    /**
     * Every entry in the panel map gets its count raised by one and is marked recommended. The
     * text shows the count computed for the last entry iterated, or 0 with no map.
     */
    private void supportSuccess(ImageButton praiseBtn, TextView praiseText,
                                Map<String, ExtraPanelModel> extraPanelModels) {
        int recommendAdd = 0;
        if (extraPanelModels != null) {
            for (String key : extraPanelModels.keySet()) {
                ExtraPanelModel extraPanelModel = extraPanelModels.get(key);
                recommendAdd = extraPanelModel.getRecommendAdd() + 1;
                extraPanelModel.setRecommendAdd(recommendAdd);
                extraPanelModel.setHasRecommendAdd(true);
            }
        }
        praiseBtn.setBackgroundResource(resource.getDrawableId("mc_forum_ico49_n"));
        praiseText.setVisibility(View.VISIBLE);
        praiseText.setTextColor(context.getResources().getColorStateList(resource.getColorId("mc_forum_point_praise_color")));
        praiseText.setText(recommendAdd + "");
    }

    /**
     * A server alert with a non-empty errorCode is shown as is. Otherwise rs 1 shows success and
     * anything else shows failure.
     */
    private void supportTip(BaseModel model) {
        if (model.getAlert() == 1 && !StringUtil.isEmpty(model.getErrorCode())) {
            warnMessageByStr(model.getErrorCode());
        } else if (model.getRs() == 1) {
            warnMessageByStr(resource.getString("mc_forum_posts_praise_succ"));
        } else {
            warnMessageByStr(resource.getString("mc_forum_posts_praise_fail"));
        }

    }

    /**
     * Builds the same keys twice, once as a map for LoginInterceptor.doInterceptor and once as
     * intent extras. The intent is started only when the interceptor returns true.
     */
    private void replyVerify(ReplyModel replyModel, final int type, final int position) {
        Intent it;
        HashMap<String, Serializable> params = new HashMap<String, Serializable>();
        params.put("boardId", boardId);
        params.put("boardName", boardName);
        params.put("topicId", topicModel.getTopicId());
        if (type == TOPIC_TYPE) {
            // empty
        } else if (type == REPLY_TYPE) {
            // toReplyId is added only for replies, so a topic reply carries no target post.
            params.put("toReplyId", replyModel.getReplyPostsId());
        }
        params.put("isQuoteTopic", true);
        ArrayList<UserInfoModel> userList 
            = (ArrayList<UserInfoModel>)((BasePostsDetailActivity)context).getPostsUserList();
        params.put("postsUserList", userList);
        if (LoginInterceptor.doInterceptor(context, ReplyTopicActivity.class, params)) {
            it = new Intent(context, ReplyTopicActivity.class);
            it.putExtra("boardId", boardId);
            it.putExtra("boardName", boardName);
            it.putExtra("topicId", topicModel.getTopicId());
            if (type == TOPIC_TYPE) {
                // empty
            } else if (type == REPLY_TYPE) {
                it.putExtra("toReplyId", replyModel.getReplyPostsId());
            }
            it.putExtra("isQuoteTopic", true);
            it.putExtra("postsUserList", userList);
            context.startActivity(it);
        }

    }

    private void publishPoll(final BaseTopicLastHolder topicHolder) {
        // No selection warns. More selections than pollType warn with the limit. Otherwise the
        // vote is sent.
        int size = selectedPollViewList.size();
        if (size == 0) {
            warnMessageByStr(resource.getString("mc_forum_poll_select"));
        } else if (size > pollType) {
            warnMessageByStr(MCStringBundleUtil.resolveString(resource.getStringId("mc_forum_poll_single"),
                    pollType+"", this.context));
        } else {
            // Ids are joined with commas in selection order, so items 12 then 15 give 12,15.
            String itemId = "";
            for (MCPollSelectBar mcPollView : selectedPollViewList) {
                if ("".equals(itemId)) {
                    itemId = mcPollView.getPollItem().getPollItemId() + "";
                } else {
                    itemId += "," + mcPollView.getPollItem().getPollItemId();
                }
            }
            // Kept in the field so destroy can cancel it.
            pollTask = new UserPollTask(context, boardId, topicModel.getTopicId(), itemId, currentUserId);
            pollTask.setUserPollTaskDelegate(new UserPollTaskDelegate() {
                
                @Override
                public void onPreExecute() {
                    // Submit stays disabled while the task runs, and each outcome re-enables it.
                    topicHolder.getPollSubmitBtn().setEnabled(false);
                }
                
                @Override
                public void executeSuccess(List<PollItemModel> result) {
                    topicHolder.getPollSubmitBtn().setEnabled(true);
                    topicHolder.getPollSubmitBtn().setVisibility(View.GONE);
                    // Results replace both the adapter list and the poll model's list, so later
                    // binds show them.
                    pollItemList = result;
                    pollModel.setPooList(pollItemList);
                    updatePollResultView(pollItemList, topicHolder);
                }
                
                @Override
                public void executeFail() {
                    topicHolder.getPollSubmitBtn().setEnabled(true);
                }
            });
            pollTask.execute();
        }
    }

    /**
     * Builds share data from the current topic: the title, text from getShareContent, the first
     * image in preview format, the topic URL as link and skip URL, and request params. The type
     * then selects WeChat, moments or the common share.
     */
    public void share(int type) {
        MCShareModel shareModel = new MCShareModel();
        shareModel.setTitle(topicModel.getTitle());
        shareModel.setContent(getShareContent(topicModel, null));
        shareModel.setType(COMMON_SHARE);
        if (topicModel != null && topicModel.getTopicContentList() != null
                && !topicModel.getTopicContentList().isEmpty()) {
            List<TopicContentModel> list = topicModel.getTopicContentList();
            for (TopicContentModel model : list) {
                if (model.getType() == 1) {
                    String url;
                    // The same base URL rule as image rows applies. Only the first image is used
                    // because of the break.
                    if (model.getBaseUrl() == null || model.getBaseUrl().trim().equals("") ||
                            model.getBaseUrl().trim().equals("null")) {
                        url = model.getOriginalInfo();
                    } else {
                        url = model.getBaseUrl() + model.getOriginalInfo();
                    }
                    url = AsyncTaskLoaderImage.formatUrl(url, "brasanixSmallPreview");
                    shareModel.setPicUrl(url);
                    break;
                }
            }
        }
        shareModel.setLinkUrl(topicModel.getTopicUrl());
        shareModel.setSkipUrl(topicModel.getTopicUrl());
        shareModel.setDownloadUrl(resource.getString("mc_share_download_url"));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("topicId", String.valueOf(topicModel.getTopicId()));
        params.put("shareFrom", "php");
        params.put("baseUrl", resource.getString("mc_discuz_base_request_url"));
        params.put("style", String.valueOf(1));
        params.put("contentType", "topic");
        params.put("sdkVersion", "2.2.2");
        shareModel.setParams(params);

        // Any type other than the three constants falls back to the common share.
        switch (type) {
            case WECHAT_SHARE:
                MCForumLaunchShareHelper.shareToWeChat(context, shareModel);
                break;
            case MOMENTS_SHARE:
                MCForumLaunchShareHelper.shareToMoments(context, shareModel);
                break;
            case COMMON_SHARE:
                MCForumLaunchShareHelper.share(context, shareModel);
                break;
            default:
                MCForumLaunchShareHelper.share(context, shareModel);
                break;
        }
    }

    /**
     * Only the avatar gets an action. The topic case reads the topicModel field, so null is passed
     * in place of a reply.
     */
    private void initGroupAction(final Object holder, Object model, final int type) {
        if (type == TOPIC_TYPE) {
            BaseTopicGroupHolder topicHolder = (BaseTopicGroupHolder) holder;
            groupIconAction(topicHolder.getTopicUserImg(), null, type);
        } else if (type == REPLY_TYPE) {
            final BaseReplyGroupHolder replyHolder = (BaseReplyGroupHolder) holder;
            final ReplyModel replyModel = (ReplyModel) model;
            groupIconAction(replyHolder.getReplyUserImg(), replyModel, type);
        }
    }

    /**
     * Menu order is add friend, send message (dropped on version 2.0), visit home, then
     * author-or-all unless deleted. Add friend is removed for followed users, and both add friend
     * and message are removed for the current user.
     */
    private List<String> initGroupActionData(ReplyModel replyModel, int type) {
        List<String> contentList = new ArrayList<String>();
        String addFriend = context.getString(resource.getStringId("mc_forum_add_friend"));
        String sendMsg = context.getString(resource.getStringId("mc_forum_send_msg"));
        String visitHome = context.getString(resource.getStringId("mc_forum_visit_user_home"));
        // The label flips to show all when the listener reports it is querying the author, and to
        // author only otherwise. A null listener gives author only.
        String authorOrAll = getUserPostsClickListener() != null && getUserPostsClickListener().isQueryAuthor() ? resource.getString("mc_forum_posts_by_all") : resource.getString("mc_forum_posts_by_author");
        contentList.add(addFriend);
        if (!SharedPreferencesDB.getInstance(context).getdiscusVersion().equals("2.0")) {
            contentList.add(sendMsg);
        }
        contentList.add(visitHome);
        if (type == TOPIC_TYPE) {
            if (topicModel.getStatus() != 0) {
                contentList.add(authorOrAll);
            }
            removeContent (topicModel.isFollow(), contentList,  new String[]{addFriend});
            removeContent (topicModel.getUserId() == currentUserId, contentList,  new String[]{addFriend, sendMsg});
        } else if (type == REPLY_TYPE) {
            if (replyModel.getStatus() != 0) {
                contentList.add(authorOrAll);
            }
            removeContent (replyModel.isFollow(), contentList,  new String[]{addFriend});
            removeContent (replyModel.getReplyUserId() == currentUserId, contentList,  new String[]{addFriend,sendMsg});
        }
        return contentList;
    }

    /**
     * replyStatus 1 opens the user menu, 0 warns that the user is anonymous, and -1 warns that the
     * user does not exist. Any other value does nothing.
     */
    private void groupIconAction(ImageView iconImg, final ReplyModel replyModel, final int type) {
        iconImg.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (type == TOPIC_TYPE) {
                            if (topicModel.getUserId() > 0) {
                                if (topicModel.getReplyStatus() == 1) {
                                    getUserFunctionDialog(null, type);
                                } else if (topicModel.getReplyStatus() == 0) {
                                    warnMessageByStr(resource.getString("mc_forum_user_anno"));
                                } else if (topicModel.getReplyStatus() == -1) {
                                    warnMessageByStr(resource.getString("mc_forum_user_not_exist"));
                                }
                            } else if (topicModel.getUserId() <= 0) {
                                warnMessageByStr(resource.getString("mc_forum_user_anno"));
                            }
                        } else if (type == REPLY_TYPE) {
                            if (replyModel.getReplyUserId() > 0) {
                                if (replyModel.getReplyStatus() == 1) {
                                    getUserFunctionDialog(replyModel, type);
                                } else if (replyModel.getReplyStatus() == 0) {
                                    warnMessageByStr(resource.getString("mc_forum_user_anno"));
                                } else if (replyModel.getReplyStatus() == -1) {
                                    warnMessageByStr(resource.getString("mc_forum_user_not_exist"));
                                }
                            } else if (replyModel.getReplyUserId() == 0) {
                                warnMessageByStr(resource.getString("mc_forum_user_anno"));
                            }
                        }
                    }
                });
    }

    /**
     * Items are matched back by comparing label text with the resource strings, so the labels must
     * stay distinct.
     */
    private void getUserFunctionDialog(final ReplyModel replyModel, final int type) {
        List<String> contentList = initGroupActionData(replyModel, type);
        final String[] function = MCForumReverseList.convertListToArray(contentList);
        new AlertDialog.Builder(context)
                .setTitle(context.getString(resource.getStringId("mc_forum_topic_function")))
                .setItems(function, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (function[which].equals(resource.getString("mc_forum_add_friend"))) {
                            if (LoginInterceptor.doInterceptor(context, null, null)) {
                                if (type == TOPIC_TYPE) {
                                    // The follow task is kept in the field so destroy can cancel
                                    // it.
                                    followUserAsyncTask = new FollowUserAsyncTask(context, currentUserId, topicModel.getUserId(), topicModel.getUserNickName());
                                } else if (type == REPLY_TYPE) {
                                    followUserAsyncTask = new FollowUserAsyncTask(context, currentUserId, replyModel.getReplyUserId(), replyModel.getUserNickName());
                                }
                                followUserAsyncTask.setPostsDetailDelegate(new PostsDetailDelegate() {
                                    @Override
                                    public void onPreExecute() {

                                    }

                                    @Override
                                    public void executeSuccess() {
                                        if (type == TOPIC_TYPE) {
                                            // Marking follow true drops add friend from later
                                            // menus and adds the friend label the next time the
                                            // header binds.
                                            topicModel.setFollow(true);
                                        } else if (type == REPLY_TYPE) {
                                            replyModel.setFollow(true);
                                        }
                                    }

                                    @Override
                                    public void executeFail() {

                                    }
                                });
                                followUserAsyncTask.execute();
                            }

                        } else if (function[which].equals(resource.getString("mc_forum_send_msg"))) {
                            Intent it;
                            HashMap<String, Serializable> params = new HashMap<String, Serializable>();
                            if (type == TOPIC_TYPE) {
                                params.put("chatUserId", topicModel.getUserId());
                                params.put("chatUserNickname", topicModel.getUserNickName());
                            } else if (type == REPLY_TYPE) {
                                params.put("chatUserId", replyModel.getReplyUserId());
                                params.put("chatUserNickname", replyModel.getUserNickName());
                            }
                            // doInterceptorByDialog receives the same chat keys as the intent. The
                            // chat opens only when it returns true.
                            if (LoginInterceptor.doInterceptorByDialog(context, resource, MsgChatRoomFragmentActivity.class, params)) {
                                it = new Intent(context, MsgChatRoomFragmentActivity.class);
                                if (type == TOPIC_TYPE) {
                                    it.putExtra("chatUserId", topicModel.getUserId());
                                    it.putExtra("chatUserNickname", topicModel.getUserNickName());
                                } else if (type == REPLY_TYPE) {
                                    it.putExtra("chatUserId", replyModel.getReplyUserId());
                                    it.putExtra("chatUserNickname", replyModel.getUserNickName());
                                }
                                context.startActivity(it);
                            }

                        } else if (function[which].equals(resource.getString("mc_forum_visit_user_home"))) {
                            if (type == TOPIC_TYPE) {
                                // The context must be an Activity for gotoUserInfo.
                                MCForumHelper.gotoUserInfo((Activity) context, resource, topicModel.getUserId());
                            } else if (type == REPLY_TYPE) {
                                MCForumHelper.gotoUserInfo((Activity) context, resource, replyModel.getReplyUserId());
                            }
                        } else if (function[which].equals(resource.getString("mc_forum_posts_by_author")) ||
                                function[which].equals(resource.getString("mc_forum_posts_by_all"))) {
                            if (type == TOPIC_TYPE) {
                                if (userPostsClickListener != null) {
                                    userPostsClickListener.onUserPostsClick(topicModel.getUserId());
                                }
                            } else if (type == REPLY_TYPE) {
                                if (userPostsClickListener != null) {
                                    userPostsClickListener.onUserPostsClick(replyModel.getReplyUserId());
                                }
                            }
                        }
                    }
                })
                .show();
    }

    /**
     * List.remove(Object) drops the first equal string. Labels not in the list are ignored.
     */
    private void removeContent(boolean remove, List<String> contentList, String[] content) {
        if (remove) {
            for (int i = 0; i < content.length; i++) {
                contentList.remove(content[i]);
            }
        }
    }

    /**
     * Short toast on the adapter's context.
     */
    public void warnMessageByStr(String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * A builder rather than a shown dialog, rebuilt on every topic footer bind that reaches
     * initTopicMoreDialog.
     */
    private AlertDialog.Builder topicFunctionDialog;
    private DialogInterface.OnClickListener topicFunctionItemListener;
    /**
     * Menu labels: manage panel titles, then report topic and report user. Built once and reused
     * while both this list and the builder exist.
     */
    private List<String> topicFunctionList = null;
    /**
     * The thread's topic, set when the topic header binds. Share, praise, reply, poll and menus
     * read it, so they need that bind first.
     */
    private TopicModel topicModel;
    private UserPollTask pollTask;
    private FavoriteAsyncTask favoriteAsyncTask;
    private FollowUserAsyncTask followUserAsyncTask;
    private UserPostsClickListener userPostsClickListener;

    private void initTopicMoreDialog(BaseTopicLastHolder topicHolder) {

        if (topicFunctionDialog == null || topicFunctionList == null) {
            // getFunctionDialogString fills the field itself, so the new list must be assigned
            // before the call.
            topicFunctionList = new ArrayList<String>();
            topicFunctionList = getFunctionDialogString(topicModel.getManagePanelModelList());
            topicFunctionList.add(resource.getString("mc_forum_topic_function_report_topic"));
            topicFunctionList.add(resource.getString("mc_forum_topic_function_report_user"));
        }
        if (topicFunctionList.size() == 0) {
            topicHolder.getMoreBox().setVisibility(View.GONE);
        } else {
            topicHolder.getMoreBox().setVisibility(View.VISIBLE);
        }
        // The listener and builder are recreated on each bind, even when the cached labels are
        // reused.
        topicFunctionItemListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent it;
                // Report topic uses report type 1 with the topic id. Report user uses type 3 with
                // the topic author's id.
                if (topicFunctionList.get(which).equals(resource.getString("mc_forum_topic_function_report_topic"))) {
                    HashMap<String, Serializable> params = new HashMap<String, Serializable>();
                    params.put("reportType", 1);
                    params.put("oid", topicModel.getTopicId());
                    if (LoginInterceptor.doInterceptorByDialog(context, resource, ReportActivity.class, params)) {
                        it = new Intent(context, ReportActivity.class);
                        it.putExtra("reportType", 1);
                        it.putExtra("oid", topicModel.getTopicId());
                        context.startActivity(it);
                    }
                } else if (topicFunctionList.get(which).equals(resource.getString("mc_forum_topic_function_report_user"))) {
                    HashMap<String, Serializable> params = new HashMap<String, Serializable>();
                    params.put("reportType", 3);
                    params.put("oid", topicModel.getUserId());
                    if (LoginInterceptor.doInterceptorByDialog(context, resource, ReportActivity.class, params)) {
                        it = new Intent(context, ReportActivity.class);
                        it.putExtra("reportType", 3);
                        it.putExtra("oid", topicModel.getUserId());
                        context.startActivity(it);
                    }
                } else {
                    // Other labels open the matching manage entry's action in WebViewActivity.
                    // Every entry with that title opens.
                    for (int i = 0; i < topicModel.getManagePanelModelList().size(); i++) {
                        if (topicFunctionList.get(which).equals(topicModel.getManagePanelModelList().get(i).getTitle())) {
                            it = new Intent(context, WebViewActivity.class);
                            it.putExtra("webTitle", topicModel.getManagePanelModelList().get(i).getTitle());
                            it.putExtra("webViewUrl", topicModel.getManagePanelModelList().get(i).getAction());
                            context.startActivity(it);
                        }
                    }
                }
            }
        };
        topicFunctionDialog = new AlertDialog.Builder(context)
                .setTitle(resource.getString("mc_forum_topic_function"))
                .setItems(MCForumReverseList.convertListToArray(topicFunctionList), topicFunctionItemListener);
    }


    /**
     * Appends panel titles to the topicFunctionList field and returns that same list. A null panel
     * list adds nothing.
     */
    private List<String> getFunctionDialogString(List<ManagePanelModel> managePanelModelList) {
        if (managePanelModelList != null) {
            for (int i = 0; i < managePanelModelList.size(); i++) {
                topicFunctionList.add(managePanelModelList.get(i).getTitle());
            }
        }
        return topicFunctionList;
    }

    /**
     * Own replies get only manage panel titles, and an empty result hides the more box. Others get
     * report (under the report-topic label), report user, then panel titles from index 2. For
     * example, one panel gives three entries.
     */
    public String[] initReplyMoreDialog(ReplyModel replyModel, BaseReplyLastHolder replyHolder) {
        int size = 0;
        if (replyModel.getManagePanelModelList() != null) {
            size = replyModel.getManagePanelModelList().size();
        }
        if (replyModel.getReplyUserId() == currentUserId) {
            String[] function = new String[size];
            for (int j = 0; j < size; j++) {
                function[j] = replyModel.getManagePanelModelList().get(j).getTitle();
            }

            if (function.length <= 0) {
                replyHolder.getMoreBox().setVisibility(View.GONE);
            }

            return function;
        } else {
            String[] function = new String[size + 2];
            for (int i = 0; i < size + 2; i++) {
                if (i == 0) {
                    function[0] = context.getString(resource.getStringId("mc_forum_topic_function_report_topic"));
                } else if (i == 1) {
                    function[1] = context.getString(resource.getStringId("mc_forum_topic_function_report_user"));
                } else {
                    function[i] = replyModel.getManagePanelModelList().get(i - 2).getTitle();
                }
            }
            return function;
        }
    }

    /**
     * Dispatches reply menu taps by matching label text against the array stored on the reply.
     */
    private class ReplyMoreDialogInterfaceListener implements DialogInterface.OnClickListener {
        ReplyModel replyModel;

        public ReplyMoreDialogInterfaceListener(ReplyModel replyModel) {
            this.replyModel = replyModel;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent it;
            // The report-topic label here reports the reply itself, as report type 2 with the
            // reply post id.
            if (replyModel.getDialogFunction()[which].equals(context.getString(resource.getStringId("mc_forum_topic_function_report_topic")))) {
                HashMap<String, Serializable> params = new HashMap<String, Serializable>();
                params.put("reportType", 2);
                params.put("oid", replyModel.getReplyPostsId());
                if (LoginInterceptor
                        .doInterceptorByDialog(context, resource, ReportActivity.class, params)) {
                    it = new Intent(context, ReportActivity.class);
                    it.putExtra("reportType", 2);
                    it.putExtra("oid", replyModel.getReplyPostsId());
                    context.startActivity(it);
                }
            } else if (replyModel.getDialogFunction()[which].equals(context
                    .getString(resource.getStringId("mc_forum_topic_function_report_user")))) {
                HashMap<String, Serializable> params = new HashMap<String, Serializable>();
                params.put("reportType", 3);
                params.put("oid", replyModel.getReplyUserId());
                if (LoginInterceptor
                        .doInterceptorByDialog(context, resource, ReportActivity.class, params)) {
                    it = new Intent(context, ReportActivity.class);
                    it.putExtra("reportType", 3);
                    it.putExtra("oid", replyModel.getReplyUserId());
                    context.startActivity(it);
                }
            } else {
                // Other labels open every manage entry whose title matches, in WebViewActivity.
                for (int i = 0; i < replyModel.getManagePanelModelList().size(); i++) {
                    if (replyModel.getDialogFunction()[which]
                            .equals(replyModel.getManagePanelModelList().get(i).getTitle())) {
                        it = new Intent(context, WebViewActivity.class);
                        it.putExtra("webTitle",
                                replyModel.getManagePanelModelList().get(i).getTitle());
                        it.putExtra("webViewUrl",
                                replyModel.getManagePanelModelList().get(i).getAction());
                        context.startActivity(it);
                    }
                }
            }
        }

    }

    /**
     * Cancels each held task that is not null, passing true to interrupt running work. Call it
     * when the screen goes away.
     */
    public void destroy() {
        if (favoriteAsyncTask != null) {
            favoriteAsyncTask.cancel(true);
        }

        if (pollTask != null) {
            pollTask.cancel(true);
        }

        if (followUserAsyncTask != null) {
            followUserAsyncTask.cancel(true);
        }

        if (supportAsyncTask != null) {
            supportAsyncTask.cancel(true);
        }
    }

    /**
     * Values accepted by share(). The footer buttons pass 1 and 2 directly.
     */
    public static final int MOMENTS_SHARE = 2;
    public static final int WECHAT_SHARE = 1;
    public static final int COMMON_SHARE = 3;

    public UserPostsClickListener getUserPostsClickListener() {
        return userPostsClickListener;
    }

    public void setUserPostsClickListener(UserPostsClickListener userPostsClickListener) {
        this.userPostsClickListener = userPostsClickListener;
    }


    /**
     * Lets the host switch between author-only and full views. isQueryAuthor sets the menu label,
     * and onUserPostsClick receives the chosen user id.
     */
    public interface UserPostsClickListener {
        public boolean isQueryAuthor();
        public void onUserPostsClick(long userId);
    }


}
