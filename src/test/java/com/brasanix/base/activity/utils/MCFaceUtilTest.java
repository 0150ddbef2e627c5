/*
 * Checks that MCFaceUtil replaces known bracketed face codes with image spans and leaves unknown
 * codes as plain text.
 */
package com.brasanix.base.activity.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(com.brasanix.ForumTestRunner.class)
public class MCFaceUtilTest {

    @Test
    public void knownCodesBecomeFacesUnknownStayText() {
        Context context = RuntimeEnvironment.getApplication();
        TextView textView = new TextView(context);

        // The input holds two known codes and one unknown code, "[nope]".
        MCFaceUtil.setStrToFace(textView, "hi [smile] and [nope] [ok]", context);

        Spanned text = (Spanned) textView.getText();
        ImageSpan[] faces = text.getSpans(0, text.length(), ImageSpan.class);
        // Only two spans exist, so "[nope]" stays as text. The spans are checked in text order.
        assertEquals(2, faces.length);
        assertEquals("[smile]", text.subSequence(text.getSpanStart(faces[0]), text.getSpanEnd(faces[0])).toString());
        assertEquals("[ok]", text.subSequence(text.getSpanStart(faces[1]), text.getSpanEnd(faces[1])).toString());
        // The first map in the face list maps "[smile]" to the drawable id looked up by resource
        // name.
        assertEquals(MCResource.getInstance(context).getDrawableId("mc_forum_face_smile"),
                (int) MCFaceUtil.getFaceConstant(context).getFaceList().get(0).get("[smile]"));
    }
}
