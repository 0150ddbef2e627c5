/*
 * List adapter that shows one text row per classification type and passes row clicks to a
 * TopicFragmentListener. Rows use the holder pattern. A new row is inflated and its text view is
 * cached in a Holder kept as the view tag. Recycled rows reuse that holder. setListener must be
 * called before any row is clicked, because onClick calls the listener directly.
 */
package com.brasanix.base.topic.list.activity.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasanix.forum.android.model.ClassficationTypeModel;
import com.brasanix.base.activity.utils.MCResource;

import java.util.List;

public class ClassficationTopicAdapter extends BaseAdapter {

    public String               TAG = "ClassficationTopicAdapter";

    private List<ClassficationTypeModel> classficationtypeList;
    private Context                      context;
    private LayoutInflater               inflater;
    private TopicFragmentListener        listener;
    private MCResource                   mcResource;

    /**
     * The list reference is stored as given, so later changes to that list appear after
     * notifyDataSetChanged.
     */
    public ClassficationTopicAdapter(Context context,
                                        List<ClassficationTypeModel> classficationtypeList,
                                        int contentHeight) {
        super();
        this.context = context;
        this.classficationtypeList = classficationtypeList;
        inflater = LayoutInflater.from(context);
        mcResource = MCResource.getInstance(context);
    }
    
    public TopicFragmentListener getListener() {
        return listener;
    }

    public void setListener(TopicFragmentListener listener) {
        this.listener = listener;
    }

    public int getCount() {
        return classficationtypeList.size();
    }

    public Object getItem(int position) {
        return classficationtypeList.get(position);
    }

    /**
     * Rows have no ids of their own; the position is used as the id.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(mcResource.getLayoutId("mc_forum_search_classfy_item"), null);
            holder = new Holder();
            initViews(convertView, holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        
        // The tag is set again on reused rows as well; there it puts back the same holder.
        convertView.setTag(holder);
        final ClassficationTypeModel classficationTypeModel = classficationtypeList.get(position);
    
        holder.getText1().setText(classficationTypeModel.getClassficationTypeName());
        // The listener is replaced on each bind, so a recycled row reports the type it shows now.
        convertView.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                listener.onClassficaionClick(classficationTypeModel);
            }
        });
        return convertView;
    } 
    
    private void initViews(View convertView, Holder holder) {

        holder.setText1((TextView) convertView.findViewById(mcResource.getViewId("mc_forum_search_classfy_text")));
    }
    
    /**
     * Caches the text view so findViewById runs only once for each inflated row.
     */
    class Holder {

        TextView                  text1;

        public TextView getText1() {
            return text1;
        }

        public void setText1(TextView text1) {
            this.text1 = text1;
        }
    }
    
    /**
     * Implemented by the host that reacts when a classification type is chosen.
     */
    public static interface TopicFragmentListener {

        void onClassficaionClick(ClassficationTypeModel classficationTypeModel);
    }


}
