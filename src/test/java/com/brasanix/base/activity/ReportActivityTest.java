/*
 * Drives ReportActivity through a full report against the in-process forum server, then checks the
 * report list kept by the people API. The report helper does every step a person would: it picks a
 * reason, types a detail, submits, confirms the dialog and waits for background work. The first
 * test checks what one report records. The second checks that a repeated report on the same target
 * is refused and not stored.
 */
package com.brasanix.base.activity;

import static com.brasanix.base.person.PeopleTestSupport.idle;
import static com.brasanix.base.person.PeopleTestSupport.login;
import static com.brasanix.base.person.PeopleTestSupport.newUser;
import static com.brasanix.base.person.PeopleTestSupport.people;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.stub.server.ForumState;
import com.brasanix.stub.server.PeopleApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(com.brasanix.ForumTestRunner.class)
public class ReportActivityTest {

    /**
     * Starts the activity with reportType 3 and the target id, fills and sends the form, and
     * returns the activity only after pending work has run. The first test expects reportType 3 to
     * be stored as type "user".
     */
    private ReportActivity report(long oid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class)
                .putExtra("reportType", 3).putExtra("oid", oid);
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        MCResource resource = MCResource.getInstance(activity);
        // The reason chooser is opened before a reason is picked. The picked label becomes the
        // bracketed prefix of the stored reason.
        activity.findViewById(resource.getViewId("mc_forum_report_reason_imgBtn")).performClick();
        activity.findViewById(resource.getViewId("mc_forum_report_adult_content")).performClick();
        ((EditText) activity.findViewById(resource.getViewId("mc_forum_report_detail_description_edit")))
                .setText("sells things");
        // Submitting only opens a confirmation dialog. The report is sent when its positive button
        // is pressed.
        activity.findViewById(resource.getViewId("mc_forum_report_submit_btn")).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without this idle the server call and its callbacks would still be pending, and callers
        // would read the report list before the report arrives.
        idle();
        return activity;
    }

    @Test
    public void reportAUserWithAReason() {
        ForumState.User me = login(newUser("reporter"));
        ForumState.User spammer = newUser("spammer");
        ReportActivity activity = report(spammer.id);

        // The newest report is the last entry, so this reads the one just sent.
        PeopleApi.Report last = people().reports.get(people().reports.size() - 1);
        assertEquals(me.id, last.reporterId);
        assertEquals("user", last.type);
        assertEquals(spammer.id, last.oid);
        // The label and the typed detail are joined with no space: "[Adult content]" + "sells
        // things".
        assertEquals("[Adult content]sells things", last.reason);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSecondReportIsRefused() {
        login(newUser("reporter"));
        ForumState.User spammer = newUser("spammer");
        report(spammer.id);
        // The count is taken after the first report, so the equality below shows that the second
        // report added nothing.
        int reports = people().reports.size();
        report(spammer.id);
        assertEquals(reports, people().reports.size());
        assertEquals("You have already reported this", ShadowToast.getTextOfLatestToast());
    }
}
