package com.brasanix.base.activity.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Faces (emoticons): a code such as [smile] in a text stands for the drawable of the same name
 * (mc_forum_face_smile).
 */
public class MCFaceUtil {

    /** The face codes in the order the face panel shows them. */
    private static final String[] FACE_NAMES = { "smile", "haha", "cry", "love", "good", "ok" };

    /** Faces on one page of the face panel. */
    private static final int FACES_PER_PAGE = 20;

    /**
     * A code is a bracket pair holding at least one character and no bracket. "[smile]" matches,
     * "[]" does not, and in "[[smile]]" only the inner "[smile]" does. The match is looked up with
     * its brackets.
     */
    private static final Pattern FACE_CODE = Pattern.compile("\\[[^\\[\\]]+\\]");

    /**
     * This is built once per process under the class lock, from the application context, so it
     * keeps no activity alive.
     */
    private static FaceConstant faceConstant;

    public static synchronized FaceConstant getFaceConstant(Context context) {
        if (faceConstant == null) {
            faceConstant = new FaceConstant(context.getApplicationContext());
        }
        return faceConstant;
    }

    /**
     * Shows text in the view with every known face code drawn as its face; unknown codes stay as
     * text.
     */
    public static void setStrToFace(TextView textView, String text, Context context) {
        if (text == null) {
            return;
        }
        LinkedHashMap<String, Integer> faces = getFaceConstant(context).getAllFaceMap();
        SpannableString spannable = new SpannableString(text);
        // Faces are drawn square at the text's size in pixels.
        int size = (int) textView.getTextSize();
        Matcher matcher = FACE_CODE.matcher(text);
        while (matcher.find()) {
            // Codes missing from the map are left as text.
            Integer drawableId = faces.get(matcher.group());
            if (drawableId != null) {
                Drawable drawable = context.getResources().getDrawable(drawableId);
                drawable.setBounds(0, 0, size, size);
                spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(spannable);
    }

    /**
     * All faces by code, and the same faces split into the pages of the face panel.
     */
    public static class FaceConstant {

        private final LinkedHashMap<String, Integer> allFaceMap = new LinkedHashMap<String, Integer>();
        /**
         * The raw type holds LinkedHashMap<String, Integer> pages.
         */
        private final List<LinkedHashMap> faceList = new ArrayList<LinkedHashMap>();

        private FaceConstant(Context context) {
            MCResource resource = MCResource.getInstance(context);
            LinkedHashMap<String, Integer> page = null;
            for (String name : FACE_NAMES) {
                // A new page starts when there is none yet or the last one is full. Six names make
                // one page; 45 would make pages of 20, 20 and 5.
                if (page == null || page.size() == FACES_PER_PAGE) {
                    page = new LinkedHashMap<String, Integer>();
                    faceList.add(page);
                }
                String code = "[" + name + "]";
                // Each name needs a drawable called mc_forum_face_<name>. The id is stored as
                // getDrawableId returns it.
                int drawableId = resource.getDrawableId("mc_forum_face_" + name);
                allFaceMap.put(code, drawableId);
                page.put(code, drawableId);
            }
        }

        /**
         * This is the one shared map; changing it changes the faces for every caller.
         */
        public LinkedHashMap<String, Integer> getAllFaceMap() {
            return allFaceMap;
        }

        /**
         * One map of code to drawable id per panel page.
         */
        public List<LinkedHashMap> getFaceList() {
            return faceList;
        }
    }
}
