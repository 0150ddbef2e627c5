/*
 * Supplies the row views for the post detail list using the detail2 layout family. In structure it
 * matches PostsDetail1Adapter and differs only in the layout names it inflates and in setting
 * adapterType to 2. Each factory for a recyclable row returns the passed convertView untouched
 * when its tag already holds the expected holder class. Otherwise it inflates the named layout,
 * builds a holder, lets the base init method for that row kind bind it, and stores it as the tag.
 * The text, image, video, web and download factories add an isTopic test: a topic factory called
 * with isTopic false, or a reply factory called with it true, always inflates anew.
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

public class PostsDetail2Adapter extends BasePostsDetailAdapter {

	/**
	 * All arguments go straight to BasePostsDetailAdapter; this class declares no fields of its
	 * own.
	 */
	public PostsDetail2Adapter(Context context, List<PostsModel> postsList,
			int topicType, long boardId, String boardName,
			String thumbnailBaseUrl, String thumbnailUrl, Handler mHandler,
			LayoutInflater inflater, AsyncTaskLoaderImage asyncTaskLoaderImage,
			String TAG) {
		super(context, postsList, topicType, boardId, boardName,
				thumbnailBaseUrl, thumbnailUrl, mHandler, inflater,
				asyncTaskLoaderImage, TAG);
		// Marks this adapter as type 2 for any code reading the inherited adapterType field; it is
		// assigned after the base constructor has finished.
		this.adapterType = 2;
	}

	@Override
	public View getTopicGroupView(View convertView) {
		if (convertView == null
				|| !(convertView.getTag() instanceof BaseTopicGroupHolder)) {
			convertView = inflater.inflate(
					resource.getLayoutId("mc_forum_posts_detail2_topic_group_item"), null);

			BaseTopicGroupHolder holder = new BaseTopicGroupHolder();
			initTopicGroupView(convertView, holder);
			convertView.setTag(holder);
		}
		return convertView;
	}

	@Override
	public View getReplyGroupView(View convertView) {
		// Reuse depends only on the tag class. A recycled view whose tag is a BaseReplyGroupHolder
		// is returned as is, with no rebinding in this method.
		if (convertView == null
				|| !(convertView.getTag() instanceof BaseReplyGroupHolder)) {
			convertView = inflater.inflate(
					resource.getLayoutId("mc_forum_posts_detail2_reply_group_item"), null);

			// initReplyGroupView fills the holder from the newly inflated view. The holder becomes
			// reachable from the view only once setTag runs.
			BaseReplyGroupHolder holder = new BaseReplyGroupHolder();
			initReplyGroupView(convertView, holder);
			convertView.setTag(holder);
		}
		return convertView;
	}

	@Override
	public View getTopicLastView(View convertView) {
		// Last rows take no isTopic flag, so the tag class alone decides between reuse and
		// inflation.
		if (convertView == null
				|| !(convertView.getTag() instanceof BaseTopicLastHolder)) {
			convertView = inflater.inflate(
					resource.getLayoutId("mc_forum_posts_detail2_topic_last_item"), null);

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
					resource.getLayoutId("mc_forum_posts_detail2_reply_last_item"), null);

			BaseReplyLastHolder holder = new BaseReplyLastHolder();
			initReplyLastView(convertView, holder);
			convertView.setTag(holder);
		}
		return convertView;
	}

	@Override
	public View getTopicTextView(View convertView, boolean isTopic) {
		// There are three ways to reach inflation: no view to recycle, a tag of another holder
		// class, or a call for a reply row (isTopic false).
		if (convertView == null
				|| !(convertView.getTag() instanceof BaseTopicTextHolder)
				|| !isTopic) {
			convertView = inflater.inflate(
					resource.getLayoutId("mc_forum_posts_detail2_topic_text_item"), null);

			BaseTextHolder holder = new BaseTopicTextHolder();
			initTextView(convertView, holder);
			convertView.setTag(holder);
		}
		return convertView;
	}

	@Override
	public View getReplyTextView(View convertView, boolean isTopic) {
		// Reply text rows rebuild when isTopic is true, the inverse of getTopicTextView.
		if (convertView == null
				|| !(convertView.getTag() instanceof BaseReplyTextHolder)
				|| isTopic) {
			convertView = inflater.inflate(
					resource.getLayoutId("mc_forum_posts_detail2_reply_text_item"), null);

			BaseTextHolder holder = new BaseReplyTextHolder();
			initTextView(convertView, holder);
			convertView.setTag(holder);
		}
		return convertView;
	}

	@Override
	public View getTopicImageView(View convertView, boolean isTopic) {
		// The tag test cannot tell a topic image row from a reply one, since both carry
		// BaseImageHolder. Reusing the right layout rests on the isTopic flag.
		if (convertView == null
				|| !(convertView.getTag() instanceof BaseImageHolder)
				|| !isTopic) {
			convertView = inflater.inflate(
					resource.getLayoutId("mc_forum_posts_detail2_topic_img_item"), null);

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
					resource.getLayoutId("mc_forum_posts_detail2_reply_img_item"), null);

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
					resource.getLayoutId("mc_forum_posts_detail2_topic_video_item"), null);

			// The holder is typed as BaseVideoHolder so initVideoView serves both topic and reply
			// rows. The concrete class still drives the tag test on later calls.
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
					resource.getLayoutId("mc_forum_posts_detail2_reply_video_item"), null);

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
			convertView = inflater.inflate(
					resource.getLayoutId("mc_forum_posts_detail2_topic_text_item"), null);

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
			// Reply web rows share the reply text layout, but reuse here requires a tag that is a
			// BaseReplyWebHolder.
			convertView = inflater.inflate(
					resource.getLayoutId("mc_forum_posts_detail2_reply_text_item"), null);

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
			convertView = inflater.inflate(
					resource.getLayoutId("mc_forum_posts_detail2_topic_text_item"), null);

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
			// The reply text layout is inflated again, this time tagged BaseReplyDownloadHolder,
			// which is the class reuse checks for on the next call.
			convertView = inflater.inflate(
					resource.getLayoutId("mc_forum_posts_detail2_reply_text_item"), null);

			BaseTextHolder holder = new BaseReplyDownloadHolder();
			initTextView(convertView, holder);
			convertView.setTag(holder);
		}
		return convertView;
	}

	@Override
	public View getTopicSoundView() {
		return inflater.inflate(resource.getLayoutId("mc_forum_posts_detail2_topic_audio_item"),
				null);
	}

	@Override
	public View getReplySoundView() {
		// Reply audio rows are not recycled. Each call returns a newly inflated view with no tag
		// set here.
		return inflater.inflate(resource.getLayoutId("mc_forum_posts_detail2_reply_audio_item"),
				null);
	}
	
	@Override
	public View getTopicAdView() {
		View view = inflater.inflate(resource.getLayoutId("mc_forum_posts_detail2_topic_ad_item"), null);
		// The layout must hold an AdCollectionView under the id mc_ad_view for the cast and the
		// width call to succeed.
		AdCollectionView adCollectionView = (AdCollectionView) view.findViewById(resource.getViewId("mc_ad_view"));
		// The width passed is the display width minus the raw size of 30 dip. For example, on a
		// 720-wide display where 30 dip comes to 60, the width is 660.
		adCollectionView.setImgAdWidth(PhoneUtil.getDisplayWidth(context) - MCPhoneUtil.getRawSize(context, TypedValue.COMPLEX_UNIT_DIP, 30.0F));
		return view;
	}
}
