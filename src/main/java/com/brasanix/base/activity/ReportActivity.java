/*
 * Lets the user report a thread, a post or a user. The launching intent supplies a numeric type
 * and a target id, and the user picks a reason from a drop-down list and may add detail text.
 * After a confirmation dialog, a background task sends the report through the report service and
 * closes the screen. The list's open state is held in isShowTopicTypeBox and applied through
 * showdropDownBox, which keeps the list, the overlay and the arrow icon in step. Fields type, oid
 * and reason are set from the intent or the submit handler and passed to the task, which writes
 * them back.
 */
package com.brasanix.base.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.forum.android.model.BaseModel;
import com.brasanix.forum.android.service.ReportService;
import com.brasanix.forum.android.service.impl.ReportServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

public class ReportActivity extends BaseFragmentActivity implements MCConstant {

    private TextView reportTitleText;

    private Button backBtn;

    private ReportService reportService;

    /**
     * Report target kind from the intent. The task sends 1 as "thread", 2 as "post" and anything
     * else as "user"; 3 also selects the user-report title and confirmation text.
     */
    private int type;

    /**
     * Id of the reported item; it is 0 when the intent has no "oid" extra.
     */
    private long oid;

    private String reportReasonStr;

    private ReportAsyncTask reportAsyncTask;

    private EditText reportReasonEdit;

    private EditText reportDetailDescriptionEdit;

    private ImageButton reportReasonImgBtn;

    private TextView adultContentText, politySensContentText, vulgarSpeechText,
           otherReasonText;

    private ScrollView reportDetailBox;

    private Button reportSubmitBtn;

    private RelativeLayout transparentBox;

    /**
     * True while the reason list is open; showdropDownBox compares against it, so a request for
     * the state already shown does nothing.
     */
    private boolean isShowTopicTypeBox = false;

    /**
     * Title of the confirmation dialog, chosen in initViews from type.
     */
    private String sureReportStr = "";

    /**
     * Text sent to the server: the chosen reason in square brackets followed by the detail text.
     */
    private String reason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        reportService = new ReportServiceImpl(this);
        Intent intent = getIntent();
        type = intent.getIntExtra("reportType", 0);
        oid = intent.getLongExtra("oid", 0l);
        // Stored in the boardId field, which is not declared in this class.
        boardId = intent.getLongExtra("boardId", 0l);
    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_report_activity"));

        reportTitleText = (TextView) findViewById(resource.getViewId("mc_forum_report_text"));
        backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
        reportDetailBox = (ScrollView)findViewById(resource.getViewId("mc_forum_report_detail_box"));
        adultContentText = (TextView)findViewById(resource.getViewId("mc_forum_report_adult_content"));
        politySensContentText = (TextView)findViewById(resource.getViewId("mc_forum_polity_sensi_content"));
        vulgarSpeechText = (TextView)findViewById(resource.getViewId("mc_forum_vulgar_speech"));
        otherReasonText = (TextView)findViewById(resource.getViewId("mc_forum_other_reason"));
        reportReasonEdit = (EditText) findViewById(resource.getViewId("mc_forum_report_reason_edit"));
        reportDetailDescriptionEdit = (EditText)findViewById(resource.getViewId("mc_forum_report_detail_description_edit"));
        reportReasonImgBtn = (ImageButton)findViewById(resource.getViewId("mc_forum_report_reason_imgBtn"));
        transparentBox = (RelativeLayout)findViewById(resource.getViewId("mc_forum_transparent_box"));
        reportSubmitBtn = (Button) findViewById(resource.getViewId("mc_forum_report_submit_btn"));
        // Every type other than 3 gets the post-report texts, including 1 (thread) and the default
        // 0.
        if (type != 3) {
            reportTitleText.setText(getString(resource.getStringId("mc_forum_report_post_str"))); // 举报帖子
            sureReportStr = getString(resource.getStringId("mc_forum_sure_report_posts_str"));
        } else {
            reportTitleText.setText(getString(resource.getStringId("mc_forum_report_user_str"))); // 举报用户
            sureReportStr = getString(resource.getStringId("mc_forum_sure_report_user_str"));
        }
    }

    @Override
    protected void initWidgetActions() {

        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }

        });
        // Toggles the reason list; showdropDownBox updates the flag itself before the handler sets
        // it again.
        reportReasonImgBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                if(!isShowTopicTypeBox){
                    showdropDownBox(true);
                    isShowTopicTypeBox = true;
                }else{
                    showdropDownBox(false);
                    isShowTopicTypeBox = false;
                }
            }
        });
        // Each of the four reason entries copies its own label into the reason field and closes
        // the list.
        adultContentText.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                reportReasonEdit.setText(getString(resource
                        .getStringId("mc_forum_report_adult_content")));
                showdropDownBox(false);
                isShowTopicTypeBox = false;
            }
            
        });
        politySensContentText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                reportReasonEdit.setText( getString(resource
                        .getStringId("mc_forum_polity_sensi_content")));
                showdropDownBox(false);
                isShowTopicTypeBox = false;
            }
        });
        vulgarSpeechText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                reportReasonEdit.setText( getString(resource
                        .getStringId("mc_forum_vulgar_speech")));
                showdropDownBox(false);
                isShowTopicTypeBox = false;
            }
        });
        otherReasonText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                reportReasonEdit.setText( getString(resource
                        .getStringId("mc_forum_other_reason")));
                showdropDownBox(false);
                isShowTopicTypeBox = false;
            }
        });
        // A touch on the overlay around the open list closes the list.
        transparentBox.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(transparentBox.getVisibility() == View.VISIBLE){
                    showdropDownBox(false);
                }
                return false;   //为了不拦截点击事件
            }
        });
        
        reportSubmitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the reason is required and the detail may be empty. With reason "Spam" and
                // detail "  see link " the message becomes "[Spam]see link".
                reportReasonStr = reportReasonEdit.getText().toString().trim();
                reason ="[" + reportReasonStr + "]" +  reportDetailDescriptionEdit.getText().toString().trim();
                // reason is assembled before this check and rebuilt on every press, so an aborted
                // attempt leaves nothing that is later sent.
                if (StringUtil.isEmpty(reportReasonStr)) {
                    Toast.makeText(ReportActivity.this, getString(resource.getStringId("mc_forum_select_report_reason_str")),
                            Toast.LENGTH_LONG).show();
                    return;
                }

                new AlertDialog.Builder(ReportActivity.this)
                        .setTitle(sureReportStr)
                        .setNegativeButton(
                                getString(resource
                                        .getStringId("mc_forum_dialog_cancel")),
                                null)
                        .setPositiveButton(
                                getString(resource
                                        .getStringId("mc_forum_dialog_confirm")),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0,
                                            int arg1) {
                                        // Cancels an earlier report task so only the latest
                                        // confirmation is sent; cancel(true) may interrupt its
                                        // worker thread.
                                        if (reportAsyncTask != null) {
                                            reportAsyncTask.cancel(true);
                                        }
                                        reportAsyncTask = new ReportAsyncTask();
                                        reportAsyncTask.execute(type, oid,
                                                    reason);
                                    }
                                }).show();

            }

        });

    }

    /**
     * Runs the report call on a worker thread, then closes the activity on the main thread whether
     * or not the report succeeded.
     */
    private class ReportAsyncTask extends AsyncTask<Object, Void, BaseModel> {
        String reportType;

        @Override
        protected BaseModel doInBackground(Object... params) {
            // Copies the passed values back into the activity's fields from the worker thread;
            // they are the values the confirm handler passed in.
            type = (Integer) params[0];
            oid = (Long) params[1];
            reason = (String)params[2];
            if (type == 1) {
                reportType = "thread";
            } else if (type == 2) {
                reportType = "post";
            } else {
                reportType = "user";
            }
            return reportService.report(oid, reason, reportType);
        }

        @Override
        protected void onPostExecute(BaseModel result) {
            // A non-empty error code is shown through warnMessageByStr; a null result shows
            // nothing, and finish() runs in both cases.
            if (result != null && !StringUtil.isEmpty(result.getErrorCode())) {
                warnMessageByStr(result.getErrorCode());
            }

            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a report that is still pending or running, so AsyncTask calls onCancelled
        // instead of onPostExecute after the screen is gone.
        if (reportAsyncTask != null
                && reportAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            reportAsyncTask.cancel(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open reason list instead of leaving. Only reportDetailBox is hidden
        // here; the overlay, the icon and isShowTopicTypeBox are left as they are.
        if (reportDetailBox != null
                && reportDetailBox.getVisibility() == View.VISIBLE) {
            reportDetailBox.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }
    /**
     * The parameter shadows the field: this.isShowTopicTypeBox is the current state and the
     * parameter is the wanted one. Showing makes the list and the overlay visible and sets the
     * highlighted icon; hiding reverses all three.
     */
    private void showdropDownBox(boolean isShowTopicTypeBox){
        if(this.isShowTopicTypeBox != isShowTopicTypeBox){
            this.isShowTopicTypeBox = isShowTopicTypeBox;
            if(isShowTopicTypeBox ){
                reportDetailBox.setVisibility(View.VISIBLE);
                transparentBox.setVisibility(View.VISIBLE);      
                reportReasonImgBtn.setBackgroundResource(resource.getDrawableId("mc_forum_personal_publish2_h"));            
            }else{
                reportDetailBox.setVisibility(View.GONE);
                transparentBox.setVisibility(View.GONE);
                reportReasonImgBtn.setBackgroundResource(resource.getDrawableId("mc_forum_personal_publish2_n"));  
            }
        }
    }

}
