// Stand-in for the base library's PlazaActivity (the discover square): lists the entries of the
// IntentPlazaModel in the "plazaIntentModel" extra and hands clicks and back presses to the
// registered LowestConfig's callbacks.
package com.brasanix.lowest.android.ui.module.plaza.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanix.lowest.android.ui.module.plaza.activity.model.IntentPlazaModel;
import com.brasanix.lowest.base.config.LowestConfig;
import com.brasanix.lowest.base.manager.LowestManager;
import com.brasanix.lowest.module.plaza.model.PlazaAppModel;

import java.util.ArrayList;
import java.util.List;

public class PlazaActivity extends Activity {

    private List<PlazaAppModel> plazaAppModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(id("layout", "mc_plaza_activity"));
        IntentPlazaModel intentModel =
                (IntentPlazaModel) getIntent().getSerializableExtra("plazaIntentModel");
        plazaAppModels = new ArrayList<PlazaAppModel>();
        if (intentModel != null) {
            ((TextView) findViewById(id("id", "mc_plaza_title_text"))).setText(intentModel.getTitle());
            if (intentModel.getPlazaAppModels() != null) {
                plazaAppModels.addAll(intentModel.getPlazaAppModels());
            }
        }
        ListView listView = (ListView) findViewById(id("id", "mc_plaza_content_list"));
        listView.setAdapter(new PlazaAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getConfig() != null) {
                    getConfig().onAppItemClick(PlazaActivity.this, plazaAppModels.get(position));
                }
            }
        });
        findViewById(id("id", "mc_plaza_personal_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getConfig() != null) {
                    getConfig().onPersonalClick(PlazaActivity.this);
                }
            }
        });
        findViewById(id("id", "mc_plaza_set_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getConfig() != null) {
                    getConfig().onSetClick(PlazaActivity.this);
                }
            }
        });
        findViewById(id("id", "mc_plaza_about_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getConfig() != null) {
                    getConfig().onAboutClick(PlazaActivity.this);
                }
            }
        });
    }

    /**
     * The config decides: a consumed press keeps the square open.
     */
    @Override
    public void onBackPressed() {
        if (getConfig() == null || !getConfig().onPlazaBackPressed(this)) {
            super.onBackPressed();
        }
    }

    private LowestConfig getConfig() {
        return LowestManager.getInstance().getConfig();
    }

    private int id(String type, String name) {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    private class PlazaAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return plazaAppModels.size();
        }

        @Override
        public Object getItem(int position) {
            return plazaAppModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(id("layout", "mc_plaza_activity_item"),
                        parent, false);
            }
            PlazaAppModel model = plazaAppModels.get(position);
            ((TextView) convertView.findViewById(id("id", "mc_plaza_item_text"))).setText(model.getModelName());
            ImageView icon = (ImageView) convertView.findViewById(id("id", "mc_plaza_item_img"));
            int drawableId = model.getModelDrawable() == null ? 0 : id("drawable", model.getModelDrawable());
            icon.setImageResource(drawableId);
            return convertView;
        }
    }
}
