/*
 * Turns a topic's content list into list-view rows. getView picks an image or a text row for each
 * item, reusing a recycled view when its tag already holds the matching holder and inflating a new
 * one otherwise. The constructor collects the addresses of all image items into richImageModelList
 * once, and every image row's click passes that shared list plus its own address to
 * ImageViewerFragmentActivity. Text rows whose types equal "url" open WebViewActivity on click,
 * while other text rows are passed through MCFaceUtil. Bitmaps load through the supplied
 * AsyncTaskLoaderImage only while the picture-mode preference is on, and reach the ImageView
 * through mHandler.
 */
package com.brasanix.base.topic.detail.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasanix.base.activity.ImageViewerFragmentActivity;
import com.brasanix.base.activity.WebViewActivity;
import com.brasanix.base.activity.utils.MCFaceUtil;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.topic.detail.activity.adapter.holder.TopicContentImgHolder;
import com.brasanix.base.topic.detail.activity.adapter.holder.TopicContentTextHolder;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.RichImageModel;
import com.brasanix.forum.android.model.TopicContentModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for the body of a topic. Items of type 1 are built as image rows; all others are
 * built as text rows.
 */
public class PostsDetailAdapter extends BaseAdapter {
    private Context context;
    private List<TopicContentModel> topicContentList;
    private LayoutInflater inflater;
    private MCResource forumResource;
    /**
     * Receives the Runnables that apply loaded bitmaps to image views.
     */
    private Handler mHandler;
    /**
     * Built once in the constructor from the initial content list and not rebuilt by any method
     * here, so it reflects only the items present then; it is null when that list was null or
     * empty.
     */
    private ArrayList<RichImageModel> richImageModelList;
    /**
     * Loader supplied by the caller and used for every image row of this adapter.
     */
    private AsyncTaskLoaderImage asyncTaskLoaderImage;

    public PostsDetailAdapter(Context context, List<TopicContentModel> list,
                              Handler mHandler, ArrayList<RichImageModel> ls,AsyncTaskLoaderImage asyncTaskLoaderImage) {
        this.context = context;
        topicContentList = list;
        this.mHandler = mHandler;
        forumResource = MCResource.getInstance(this.context);
        inflater = LayoutInflater.from(this.context);
        richImageModelList=getAllImageUrl(list);
        this.asyncTaskLoaderImage=asyncTaskLoaderImage;
    }


    @Override
    public int getCount() {
        return topicContentList.size();
    }

    @Override
    public TopicContentModel getItem(int position) {
        return topicContentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TopicContentModel topicContent = getItem(position);
        if (topicContent.getType() == 1) {
            convertView = getTopicContentImgView(topicContent, convertView, parent);
        } else {
            convertView = getTopicContentTextView(topicContent, convertView, parent);
        }
        // The returned view can differ from the one passed in when the recycled view carried the
        // other kind of holder.
        return convertView;

    }

    private View getTopicContentTextView(final TopicContentModel topicContent,
                                         View convertView, ViewGroup parent) {
        TopicContentTextHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so layout attributes on the layout's root element are not
            // applied here.
            convertView = inflater.inflate(forumResource.getLayoutId("mc_forum_posts_topic_text_item"), null);
            holder = new TopicContentTextHolder();
            convertView.setTag(holder);
            initTopicContentTextHolder(convertView, holder);
        } else {
            try {
                // A recycled image row carries a TopicContentImgHolder in its tag, so this cast
                // throws and the catch below inflates a fresh text row instead.
                holder = (TopicContentTextHolder) convertView.getTag();
                // The view lookup is repeated on every reuse, so the holder always points at this
                // view's own TextView.
                initTopicContentTextHolder(convertView, holder);
            } catch (ClassCastException e) {
                convertView = inflater.inflate(forumResource.getLayoutId("mc_forum_posts_topic_text_item"), null);
                holder = new TopicContentTextHolder();
                convertView.setTag(holder);
                initTopicContentTextHolder(convertView, holder);
            }
        }
        if(topicContent.getTypes().equals("url")){
            SpannableString sp = new SpannableString(topicContent.getInfor());

            // The span is added only when the info text itself passes StringUtil.isUrl; it covers
            // the whole text, so a 20-character info is spanned from 0 to 20, and its target is
            // getDownLoadUrl rather than the info text.
            if (topicContent.getInfor() != null && StringUtil.isUrl(topicContent.getInfor())) {
                sp.setSpan(new URLSpan(topicContent.getDownLoadUrl().toString()),
                        0, topicContent.getInfor().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            holder.getTopicInfoText().setText(sp);


            // The listener is set only on url rows; plain-text rows clear it.
            holder.getTopicInfoText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A click opens WebViewActivity with the info text under "webViewUrl", not
                    // with the download address used by the span.
                    Intent it = new Intent(context,
                            WebViewActivity.class);
                    it.putExtra("webViewUrl", topicContent.getInfor());
                    context.startActivity(it);
                }
            });
        }else {
            // A recycled view may still carry the listener of an earlier url row; nulling it stops
            // a plain row from opening that row's address.
            holder.getTopicInfoText().setOnClickListener(null);
            holder.getTopicInfoText().setText(topicContent.getInfor());
            MCFaceUtil.setStrToFace(holder.getTopicInfoText(), topicContent.getInfor(), context);
        }
        return convertView;
    }

    private View getTopicContentImgView(TopicContentModel topicContent,
                                        View convertView, ViewGroup parent) {
        TopicContentImgHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(forumResource
                    .getLayoutId("mc_forum_posts_topic_img_item"), null);
            holder = new TopicContentImgHolder();
            convertView.setTag(holder);
            initTopicContentImgHolder(convertView, holder);
        } else {
            try {
                // Mirrors the text case: a recycled text row's holder fails this cast and a fresh
                // image row is inflated.
                holder = (TopicContentImgHolder) convertView.getTag();
                initTopicContentImgHolder(convertView, holder);
            } catch (ClassCastException e) {
                convertView = inflater.inflate(forumResource
                        .getLayoutId("mc_forum_posts_topic_img_item"), null);
                holder = new TopicContentImgHolder();
                convertView.setTag(holder);
                initTopicContentImgHolder(convertView, holder);
            }
        }

        // Built by the same concatenation as getAllImageUrl, so the address sent on click matches
        // this item's entry in the shared list.
        String imageUrl=topicContent.getBaseUrl() + topicContent.getInfor();
        // The listener is attached before the empty check, so rows that show the placeholder still
        // open the viewer when tapped.
        setAllImageOnClickAction(holder.getTopicInfoImg(),
                imageUrl,
                richImageModelList);
        if (!StringUtil.isEmpty(topicContent.getInfor())) {
            updateTopicContentImage(imageUrl, holder.getTopicInfoImg());
        } else {
            // Empty info shows the add-image drawable instead of starting a load.
            holder.getTopicInfoImg().setImageResource(
                    forumResource.getDrawableId("mc_forum_add_new_img"));
        }

        return convertView;
    }

    private void initTopicContentTextHolder(View v,
                                            TopicContentTextHolder holder) {
        holder.setTopicInfoText((TextView) v.findViewById(forumResource
                .getViewId("mc_forum_topic_info_text")));
    }

    private void initTopicContentImgHolder(View v,
                                           TopicContentImgHolder holder) {
        holder.setTopicInfoImg((ImageView) v.findViewById(forumResource
                .getViewId("mc_forum_topic_info_img")));

    }

    private void updateTopicContentImage(String imgUrl,
                                         final ImageView imageView) {
        // Loading happens only while the picture-mode flag is set; otherwise this method does
        // nothing.
        if (SharedPreferencesDB.getInstance(context).getPicModeFlag()) {
            asyncTaskLoaderImage.loadAsync(AsyncTaskLoaderImage
                    .formatUrl(imgUrl, "brasanixBigPreview"),
                    new AsyncTaskLoaderImage.BitmapImageCallback() {
                        public void onImageLoaded(final Bitmap image, String url) {
                            // The bitmap is applied through mHandler, so the view is changed on
                            // the handler's thread rather than inside the loader's callback.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A null bitmap leaves the current image in place.
                                    if (image != null) {
                                        imageView.setImageBitmap(image);
                                    }
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Returns null for a null or empty input list, and otherwise a new list, possibly empty, with
     * one RichImageModel per type-1 item in list order; for item types 0, 1, 0, 1 it yields two
     * entries, built from the second and fourth items as base URL plus info.
     */
    public ArrayList<RichImageModel> getAllImageUrl(
            List<TopicContentModel> topicContentList) {
        ArrayList<RichImageModel> richImageModelList;
        if (topicContentList != null && topicContentList.size() != 0) {
            richImageModelList = new ArrayList<RichImageModel>();
            if (topicContentList != null && topicContentList.size() > 0) {
                for (TopicContentModel topicContent : topicContentList) {
                    if (topicContent.getType() == 1) {
                        RichImageModel richImageModel = new RichImageModel();
                        richImageModel.setImageUrl(topicContent.getBaseUrl()
                                + topicContent.getInfor());
                        richImageModelList.add(richImageModel);
                    }
                }
            }
        } else {
            richImageModelList = null;
        }
        return richImageModelList;
    }

    /**
     * Each call replaces the view's previous listener, so a recycled ImageView opens the viewer
     * with the current row's address, while every listener shares the same list object.
     */
    private void setAllImageOnClickAction(ImageView imageview,
                                          final String imageUrl, final ArrayList<RichImageModel> richImageModelList) {
        imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent(context,ImageViewerFragmentActivity.class);
                // The whole image list goes under "richImageList" and the tapped address under
                // "imageUrl".
                intent.putExtra("richImageList", richImageModelList);
                intent.putExtra("imageUrl", imageUrl);
                context.startActivity(intent);
            }
        });
    }
}
