/*
 * Binds a list of ReplyModel comments to rows inflated from a named layout. getView fills in the
 * name, a converted time, the joined text parts and, when there is one, the quote, then hooks the
 * row's reply button to the CommentLisener. The list is held by reference and read on each call,
 * so setCommentList replaces what getCount, getItem and getView see.
 */
package com.brasanix.base.article.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.brasanix.base.activity.utils.MCDateUtil;
import com.brasanix.base.activity.utils.MCFaceUtil;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.model.ReplyModel;
import com.brasanix.forum.android.model.TopicContentModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of an article: who wrote each, when, its text and what it quotes, and a button
 * that reports the comment to the CommentLisener to answer it.
 */
public class ArticleCommentListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private MCResource resource;
    /**
     * Starts empty so the adapter can be shown before any data arrives.
     */
    private List<ReplyModel> commentList = new ArrayList<ReplyModel>();
    private CommentLisener commentLisener;

    public ArticleCommentListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        resource = MCResource.getInstance(context);
    }

    public void setCommentList(List<ReplyModel> commentList) {
        this.commentList = commentList;
    }

    public void setCommentLisener(CommentLisener commentLisener) {
        this.commentLisener = commentLisener;
    }

    @Override
    public int getCount() {
        return commentList.size();
    }

    @Override
    public Object getItem(int position) {
        return commentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the reply's post id rather than its position.
        return commentList.get(position).getReplyPostsId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row; only a new one is inflated.
        if (convertView == null) {
            // Inflated without a parent, so the layout params on the item layout's root are not
            // applied.
            convertView = inflater.inflate(resource.getLayoutId("mc_forum_article_comment_item"), null);
        }
        final ReplyModel reply = commentList.get(position);
        ((TextView) convertView.findViewById(resource.getViewId("mc_forum_user_name_text")))
                .setText(reply.getUserNickName());
        ((TextView) convertView.findViewById(resource.getViewId("mc_forum_time_text")))
                .setText(MCDateUtil.convertTime(context, reply.getPostsDate(), resource));
        StringBuilder text = new StringBuilder();
        // A reply without a content list shows empty text.
        if (reply.getReplyContentList() != null) {
            for (TopicContentModel content : reply.getReplyContentList()) {
                // Only parts of type 0 are joined into the text; the others are left out of the
                // row.
                if (content.getType() == 0) {
                    text.append(content.getInfor());
                }
            }
        }
        MCFaceUtil.setStrToFace((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_content_text")), text.toString(), context);
        TextView quoteText = (TextView) convertView.findViewById(resource
                .getViewId("mc_forum_quote_text"));
        // Shown only for quoting replies; the quote text is set either way.
        quoteText.setVisibility(reply.isQuote() ? View.VISIBLE : View.GONE);
        quoteText.setText(reply.getQuoteContent());
        Button replyBtn = (Button) convertView.findViewById(resource.getViewId("mc_forum_reply_btn"));
        // Set again on each bind so a recycled row reports its current reply; the null check runs
        // at tap time, so a listener set later still works.
        replyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentLisener != null) {
                    commentLisener.onCommentClick(reply);
                }
            }
        });
        return convertView;
    }

    /** Told which comment the user chose to answer. */
    public static interface CommentLisener {
        public void onCommentClick(ReplyModel reply);
    }
}
