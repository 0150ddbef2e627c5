package com.brasanix.base.activity.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Colours part of a text.
 */
public class MCColorUtil {

    /**
     * Shows text in the view with the characters from start to end in the colour of the given
     * name; a range outside the text shows it uncoloured.
     */
    public static void setTextViewPart(Context context, TextView textView, String text, int start,
            int end, String colorName) {
        // Null text shows as empty.
        if (text == null) {
            text = "";
        }
        SpannableString spannable = new SpannableString(text);
        // The end is exclusive: start 2 and end 5 colour characters 2 to 4. An empty range or one
        // past the text is skipped rather than handed to setSpan, which would throw.
        if (start >= 0 && start < end && end <= text.length()) {
            int color = MCResource.getInstance(context).getColor(colorName);
            spannable.setSpan(new ForegroundColorSpan(color), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
    }
}
