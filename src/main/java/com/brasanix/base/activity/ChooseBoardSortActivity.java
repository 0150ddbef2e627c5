/*
 * Lets the user pick a forum board category from a list loaded over the network. initData builds
 * an empty category list, its adapter and the board service, and initViews then starts the load,
 * so initData must already have run because the background task uses the service and the adapter.
 * The task shows a loading dialog and fetches forum info off the main thread. It then either
 * reports the error carried on the first category or hands the fetched list to the adapter.
 */
package com.brasanix.base.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.brasanix.base.activity.adapter.PublishBoardListAdapter;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.forum.android.model.BoardCategoryModel;
import com.brasanix.forum.android.model.ForumModel;
import com.brasanix.forum.android.service.BoardService;
import com.brasanix.forum.android.service.impl.BoardServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ChooseBoardSortActivity extends BaseFragmentActivity {

  private ListView boardListView;
  private BoardService boardService;
  private Button backBtn;

  private PublishBoardListAdapter adapter;
  private List<BoardCategoryModel> boardCategoryList;
  private GetBoardListAsyncTask boardListAsyncTask;

  private ProgressDialog loadBoardDialog;

  protected void initData() {
    boardCategoryList = new ArrayList<BoardCategoryModel>();
    // The adapter starts with this same empty list; onPostExecute later swaps in the fetched list
    // through setBoardCategoryList rather than filling this one.
    adapter = new PublishBoardListAdapter(this, boardCategoryList, settingModel);
    boardService = new BoardServiceImpl(this);
  }

  protected void initViews() {
    setContentView(resource.getLayoutId("mc_forum_choose_board_sort_activity"));
    backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
    boardListView = (ListView) findViewById(resource.getViewId("mc_forum_board_list_view"));

    loadBoardDialog = new ProgressDialog(this);
    loadBoardDialog.setMessage(getResources().getString(
        resource.getStringId("mc_forum_loading_board")));
    getBoardList();
  }

  protected void initWidgetActions() {
    boardListView.setAdapter(adapter);

    backBtn.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {

        back();

      }
    });
  }

  /**
   * Starts a load only when no categories are held yet, so a list that has already been fetched is
   * not requested again.
   */
  private void getBoardList() {
    if (boardCategoryList == null || boardCategoryList.isEmpty()) {

      boardListAsyncTask = new GetBoardListAsyncTask();
      boardListAsyncTask.execute();

    }
  }

  class GetBoardListAsyncTask extends AsyncTask<Void, Void, ForumModel> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      loadBoardDialog.show();

    }

    @Override
    protected ForumModel doInBackground(Void... params) {

      ForumModel forumModel = boardService.getForumInfo();

      return forumModel;
    }

    @Override
    protected void onPostExecute(ForumModel result) {
      super.onPostExecute(result);
      if (loadBoardDialog != null && loadBoardDialog.isShowing()) {
        loadBoardDialog.dismiss();
      }

      // A null result, a missing list or an empty list changes nothing: the dialog is gone and the
      // list view stays empty. The service reports failure through an error code on the first
      // category, so that element is checked before the list is used.
      if (result != null && result.getBoardCategoryList() != null
          && result.getBoardCategoryList().size() > 0) {
        if (!StringUtil.isEmpty(result.getBoardCategoryList().get(0).getErrorCode())) {
          String message =
              MCForumErrorUtil.convertErrorCode(ChooseBoardSortActivity.this, result
                  .getBoardCategoryList().get(0).getErrorCode());
          Toast.makeText(ChooseBoardSortActivity.this, message, Toast.LENGTH_SHORT).show();

        } else {
          // Both the adapter and the field now hold the fetched list, which stops getBoardList
          // from loading again.
          adapter.setBoardCategoryList(result.getBoardCategoryList());
          adapter.notifyDataSetInvalidated();
          adapter.notifyDataSetChanged();
          boardCategoryList = result.getBoardCategoryList();
        }
      }

    }

  }

  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (loadBoardDialog != null && loadBoardDialog.isShowing()) {
        // Only the dialog is cancelled; the task keeps running and onPostExecute still applies its
        // result.
        loadBoardDialog.cancel();

      }
    }
    return super.onKeyDown(keyCode, event);
  }

}
