/*
 * Supplies the row views for a post detail list in the detail1 look, filling in the per-kind view
 * factories that BasePostsDetailAdapter declares. Each row kind (topic or reply group header, last
 * row, text, image, video, web, download, audio, ad) maps to a layout looked up by name through
 * the inherited resource field. The holder-based kinds follow one recycling rule: keep the passed
 * convertView only when its tag is the expected holder class; otherwise inflate, create the
 * holder, let the matching base init method bind the child views, and store the holder as the tag.
 * Content rows also test isTopic, so a topic factory called for a reply row always inflates anew.
 */
package com.brasanix.base.topic.detail.activity.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import com.brasanix.base.topic.detail.activity.adapter.holder.BaseImageHolder;
import com.brasanix.base.topic.detail.activity.adapter.holder.BaseReplyDownloadHolder;
import com.brasanix.base.topic.detail.activity.adapter.holder.BaseReplyGroupHolder;
import com.brasanix.base.topic.detail.activity.adapter.holder.BaseReplyLastHolder;
import com.brasanix.base.topic.detail.activity.adapter.holder.BaseReplyTextHolder;
import com.brasanix.base.topic.detail.activity.adapter.holder.BaseReplyVideoHolder;
import com.brasanix.base.topic.detail.activity.adapter.holder.BaseReplyWebHolder;
import com.brasanix.base.topic.detail.activity.adapter.holder.BaseTextHolder;
import com.brasanix.base.topic.detail.activity.adapter.holder.BaseTopicDownloadHolder;
import com.brasanix.base.topic.detail.activity.adapter.holder.BaseTopicGroupHolder;
import com.brasanix.base.topic.detail.activity.adapter.holder.BaseTopicLastHolder;
import com.brasanix.base.topic.detail.activity.adapter.holder.BaseTopicTextHolder;
import com.brasanix.base.topic.detail.activity.adapter.holder.BaseTopicVideoHolder;
import com.brasanix.base.topic.detail.activity.adapter.holder.BaseTopicWebHolder;
import com.brasanix.base.topic.detail.activity.adapter.holder.BaseVideoHolder;
import com.brasanix.forum.android.model.PostsModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.MCPhoneUtil;
import com.brasanix.forum.android.util.PhoneUtil;
import com.brasanix.lowest.android.ui.module.ad.widget.AdCollectionView;

import java.util.List;

public class PostsDetail1Adapter extends BasePostsDetailAdapter {

	/**
	 * Hands all arguments unchanged to the base class; the factories below read the inherited
	 * inflater, context and resource fields rather than fields of their own.
	 */
	public PostsDetail1Adapter(Context context, List<PostsModel> postsList,
			int topicType, long boardId, String boardName,
			String thumbnailBaseUrl, String thumbnailUrl, Handler mHandler,
			LayoutInflater inflater,
			AsyncTaskLoaderImage asyncTaskLoaderImage, String TAG) {
		super(context, postsList, topicType, boardId, boardName,
				thumbnailBaseUrl, thumbnailUrl, mHandler, inflater,
				asyncTaskLoaderImage, TAG);
		// Set only after super() returns, so code running inside the base constructor does not yet
		// see the value 1.
		this.adapterType = 1;
	}

	@Override
	public View getTopicGroupView(View convertView) {
		// A null convertView means there is nothing to recycle. A tag of another holder class
		// means the list handed back a row of a different kind, which must not be rebound as a
		// topic group.
		if (convertView == null
				|| !(convertView.getTag() instanceof BaseTopicGroupHolder)) {
			// With a null root, the layout's own root layout_ attributes are not turned into
			// LayoutParams at this point.
			convertView = inflater.inflate(
					resource.getLayoutId("mc_forum_posts_detail1_topic_group_item"), null);

			BaseTopicGroupHolder holder = new BaseTopicGroupHolder();
			// The holder's child references are filled from the freshly inflated view before the
			// holder is attached as the tag.
			initTopicGroupView(convertView, holder);
			convertView.setTag(holder);
		}
		return convertView;
	}

	@Override
	public View getReplyGroupView(View convertView) {
		if (convertView == null
				|| !(convertView.getTag() instanceof BaseReplyGroupHolder)) {
			convertView = inflater.inflate(
					resource.getLayoutId("mc_forum_posts_detail1_reply_group_item"), null);

			BaseReplyGroupHolder holder = new BaseReplyGroupHolder();
			initReplyGroupView(convertView, holder);
			convertView.setTag(holder);
		}
		return convertView;
	}
	
	@Override
	public View getTopicLastView(View convertView) {
		if (convertView == null
				|| !(convertView.getTag() instanceof BaseTopicLastHolder)) {
			convertView = inflater.inflate(
					resource.getLayoutId("mc_forum_posts_detail1_topic_last_item"), null);

			BaseTopicLastHolder holder = new BaseTopicLastHolder();
			initTopicLastView(convertView, holder);
			convertView.setTag(holder);
		}
		return convertView;
	}

	@Override
	public View getReplyLastView(View convertView) {
		if (convertView == null
				|| !(convertView.getTag() instanceof BaseReplyLastHolder)) {
			convertView = inflater.inflate(
					resource.getLayoutId("mc_forum_posts_detail1_reply_last_item"), null);

			BaseReplyLastHolder holder = new BaseReplyLastHolder();
			initReplyLastView(convertView, holder);
			convertView.setTag(holder);
		}
		return convertView;
	}
	
	@Override
	public View getTopicTextView(View convertView, boolean isTopic) {
		// Besides the tag test, a false isTopic forces a fresh inflate. A call for a reply row
		// therefore never reuses a view, even one tagged BaseTopicTextHolder.
		if (convertView == null
				|| !(convertView.getTag() instanceof BaseTopicTextHolder)
				|| !isTopic) {
			convertView = inflater.inflate(
					resource.getLayoutId("mc_forum_posts_detail1_topic_text_item"), null);

			// Typed as BaseTextHolder because initTextView is shared by the text, web and download
			// factories. The concrete subclass is what the instanceof test matches on later calls.
			BaseTextHolder holder = new BaseTopicTextHolder();
			initTextView(convertView, holder);
			convertView.setTag(holder);
		}
		return convertView;
	}

	@Override
	public View getReplyTextView(View convertView, boolean isTopic) {
		// The mirror of the topic case: here a true isTopic forces inflation.
		if (convertView == null
				|| !(convertView.getTag() instanceof BaseReplyTextHolder)
				|| isTopic) {
			convertView = inflater.inflate(
					resource.getLayoutId("mc_forum_posts_detail1_reply_text_item"), null);

			BaseTextHolder holder = new BaseReplyTextHolder();
			initTextView(convertView, holder);
			convertView.setTag(holder);
		}
		return convertView;
	}
	
	@Override
	public View getTopicImageView(View convertView, boolean isTopic) {
		// Topic and reply image rows both use BaseImageHolder, so this tag test accepts a view
		// built from either layout; only the isTopic test separates them.
		if (convertView == null
				|| !(convertView.getTag() instanceof BaseImageHolder)
				|| !isTopic) {
			convertView = inflater.inflate(
					resource.getLayoutId("mc_forum_posts_detail1_topic_img_item"), null);

			BaseImageHolder holder = new BaseImageHolder();
			initImageView(convertView, holder);
			convertView.setTag(holder);
		}
		return convertView;
	}

	@Override
	public View getReplyImageView(View convertView, boolean isTopic) {
		if (convertView == null
				|| !(convertView.getTag() instanceof BaseImageHolder)
				|| isTopic) {
			convertView = inflater.inflate(
					resource.getLayoutId("mc_forum_posts_detail1_reply_img_item"), null);

			BaseImageHolder holder = new BaseImageHolder();
			initImageView(convertView, holder);
			convertView.setTag(holder);
		}
		return convertView;
	}

	@Override
	public View getTopicVideoView(View convertView, boolean isTopic) {
		if (convertView == null
				|| !(convertView.getTag() instanceof BaseTopicVideoHolder)
				|| !isTopic) {
			convertView = inflater.inflate(
					resource.getLayoutId("mc_forum_posts_detail1_topic_video_item"), null);

			BaseVideoHolder holder = new BaseTopicVideoHolder();
			initVideoView(convertView, holder);
			convertView.setTag(holder);
		}
		return convertView;
	}

	@Override
	public View getReplyVideoView(View convertView, boolean isTopic) {
		if (convertView == null
				|| !(convertView.getTag() instanceof BaseReplyVideoHolder)
				|| isTopic) {
			convertView = inflater.inflate(
					resource.getLayoutId("mc_forum_posts_detail1_reply_video_item"), null);

			BaseVideoHolder holder = new BaseReplyVideoHolder();
			initVideoView(convertView, holder);
			convertView.setTag(holder);
		}
		return convertView;
	}

	@Override
	public View getTopicWebView(View convertView, boolean isTopic) {
		if (convertView == null
				|| !(convertView.getTag() instanceof BaseTopicWebHolder)
				|| !isTopic) {
			// Web rows inflate the topic text layout, and reuse requires the tag to be a
			// BaseTopicWebHolder rather than merely the shared layout.
			convertView = inflater.inflate(
					resource.getLayoutId("mc_forum_posts_detail1_topic_text_item"), null);

			BaseTextHolder holder = new BaseTopicWebHolder();
			initTextView(convertView, holder);
			convertView.setTag(holder);
		}
		return convertView;
	}

	@Override
	public View getReplyWebView(View convertView, boolean isTopic) {
		if (convertView == null
				|| !(convertView.getTag() instanceof BaseReplyWebHolder)
				|| isTopic) {
			convertView = inflater.inflate(
					resource.getLayoutId("mc_forum_posts_detail1_reply_text_item"), null);

			BaseTextHolder holder = new BaseReplyWebHolder();
			initTextView(convertView, holder);
			convertView.setTag(holder);
		}
		return convertView;
	}
	
	@Override
	public View getTopicDownloadView(View convertView, boolean isTopic) {
		if (convertView == null
				|| !(convertView.getTag() instanceof BaseTopicDownloadHolder)
				|| !isTopic) {
			// Download rows also inflate the text layout and are bound through initTextView, with
			// BaseTopicDownloadHolder as the tag that reuse checks for.
			convertView = inflater.inflate(
					resource.getLayoutId("mc_forum_posts_detail1_topic_text_item"), null);

			BaseTextHolder holder = new BaseTopicDownloadHolder();
			initTextView(convertView, holder);
			convertView.setTag(holder);
		}
		return convertView;
	}

	@Override
	public View getReplyDownloadView(View convertView, boolean isTopic) {
		if (convertView == null
				|| !(convertView.getTag() instanceof BaseReplyDownloadHolder)
				|| isTopic) {
			convertView = inflater.inflate(
					resource.getLayoutId("mc_forum_posts_detail1_reply_text_item"), null);

			BaseTextHolder holder = new BaseReplyDownloadHolder();
			initTextView(convertView, holder);
			convertView.setTag(holder);
		}
		return convertView;
	}
	
	@Override
	public View getTopicSoundView() {
		// Audio rows take no convertView and no holder, so each call inflates a new view.
		return inflater.inflate(resource.getLayoutId("mc_forum_posts_detail1_topic_audio_item"),
				null);
	}

	@Override
	public View getReplySoundView() {
		return inflater.inflate(resource.getLayoutId("mc_forum_posts_detail1_reply_audio_item"),
				null);
	}
	
	@Override
	public View getTopicAdView() {
		View view = inflater.inflate(resource.getLayoutId("mc_forum_posts_detail1_topic_ad_item"), null);
		// The ad layout must contain an AdCollectionView with id mc_ad_view, or this cast or the
		// call below fails.
		AdCollectionView adCollectionView = (AdCollectionView) view.findViewById(resource.getViewId("mc_ad_view"));
		// The image ad width is the display width less 30 dip converted by getRawSize. For
		// example, if 30 dip comes to 90 on a 1080-wide display, the width is 990.
		adCollectionView.setImgAdWidth(PhoneUtil.getDisplayWidth(context) - MCPhoneUtil.getRawSize(context, TypedValue.COMPLEX_UNIT_DIP, 30.0F));
		return view;
	}
}
