package com.brasanix.base.activity.helper;

import android.content.Context;
import android.content.Intent;

import com.brasanix.android.model.MCShareModel;

/**
 * Shares a topic, article, picture or the app through the system's share sheet: a plain text
 * ACTION_SEND whose text holds the title, the content and the links of the share model.
 */
public class MCForumLaunchShareHelper {

    public static void share(Context context, MCShareModel shareModel) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        // The subject is set only when there is a title; the text carries the title as well.
        if (shareModel.getTitle() != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, shareModel.getTitle());
        }
        send.putExtra(Intent.EXTRA_TEXT, getShareText(shareModel));
        Intent chooser = Intent.createChooser(send, shareModel.getTitle());
        // NEW_TASK lets a context that is not an activity, such as the application, open the
        // chooser.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * The chat apps are reached through the same share sheet.
     */
    public static void shareToWeChat(Context context, MCShareModel shareModel) {
        share(context, shareModel);
    }

    public static void shareToMoments(Context context, MCShareModel shareModel) {
        share(context, shareModel);
    }

    /**
     * Title, content, then the page link (the skip url, else the link url), the picture and the
     * download link, each on its own line; empty parts are left out.
     */
    static String getShareText(MCShareModel shareModel) {
        StringBuilder text = new StringBuilder();
        appendLine(text, shareModel.getTitle());
        appendLine(text, shareModel.getContent());
        // The skip url wins whenever it is not null. An empty skip url leaves the page link out
        // instead of falling back to the link url.
        appendLine(text, shareModel.getSkipUrl() != null ? shareModel.getSkipUrl()
                : shareModel.getLinkUrl());
        appendLine(text, shareModel.getPicUrl());
        appendLine(text, shareModel.getDownloadUrl());
        return text.toString();
    }

    private static void appendLine(StringBuilder text, String line) {
        // Null and empty parts add nothing. The newline goes only between parts, so the text never
        // starts or ends with one: title "A", no content and link "u" give "A\nu".
        if (line != null && line.length() > 0) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(line);
        }
    }
}
