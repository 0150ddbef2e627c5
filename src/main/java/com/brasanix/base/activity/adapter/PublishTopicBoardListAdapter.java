/*
 * Shows boards as padded text rows and sends the tapped board straight to
 * PublishTopicActivity.updateView, which holds the choice; the adapter keeps none. The list is
 * held by reference and setBoardList does not redraw, so the caller calls notifyDataSetChanged
 * after changing it.
 */
package com.brasanix.base.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasanix.base.activity.PublishTopicActivity;
import com.brasanix.forum.android.model.BoardModel;

import java.util.List;

/**
 * The boards the publish screen offers, one name a line; a tap makes it the topic's board.
 */
public class PublishTopicBoardListAdapter extends BaseAdapter {

    private PublishTopicActivity activity;

    private List<BoardModel> boardList;

    public PublishTopicBoardListAdapter(PublishTopicActivity activity, List<BoardModel> boardList) {
        this.activity = activity;
        this.boardList = boardList;
    }

    public void setBoardList(List<BoardModel> boardList) {
        this.boardList = boardList;
    }

    @Override
    public int getCount() {
        return boardList.size();
    }

    @Override
    public Object getItem(int position) {
        return boardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = convertView == null ? new TextView(activity) : (TextView) convertView;
        text.setPadding(20, 20, 20, 20);
        final BoardModel board = boardList.get(position);
        text.setText(board.getBoardName());
        // Replaced on every call because rows are recycled: the listener captures this position's
        // board, and a reused row must not keep the board it showed before.
        text.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.updateView(board);
            }
        });
        return text;
    }
}
