/*
 * Shows one board's topic list screen: a tab bar kept in step with a ViewPager whose pages are
 * topic lists and, for some boards, a child-board list. The intent extras boardContent and
 * boardChild decide which tabs exist and which page shows the child boards. initData reads the
 * extras and the per-board topic settings, and builds the classification adapter that initViews
 * and initWidgetActions then use, so it has to run before both. A drop-down list under the board
 * name refreshes the page at position 0 with a chosen classification. The publish button opens a
 * panel of publish options, and each option goes through LoginInterceptor before starting a
 * publish activity.
 */
package com.brasanix.base.topic.list.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.base.activity.BaseFragmentActivity;
import com.brasanix.base.activity.ClassifyTopicActivity;
import com.brasanix.base.activity.PublishPollTopicActivity;
import com.brasanix.base.activity.RapidPublishTopicActivity;
import com.brasanix.base.activity.constant.IntentConstant;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.service.LoginInterceptor;
import com.brasanix.base.activity.view.MCTabBarScrollView;
import com.brasanix.base.board.activity.fragment.BoardChildList1Fragment;
import com.brasanix.base.board.activity.fragment.BoardChildList2Fragment;
import com.brasanix.base.topic.list.activity.fragment.TopicListFragment;
import com.brasanix.base.topic.list.activity.fragment.adapter.ClassficationTopicAdapter;
import com.brasanix.forum.android.constant.PostsApiConstant;
import com.brasanix.forum.android.model.ClassficationTopModel;
import com.brasanix.forum.android.model.ClassficationTypeModel;
import com.brasanix.forum.android.util.MCPhoneUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 子论坛下面列表包含Tab标签栏的activity界面，表明子论坛，主题tab切换条，列表
 */
public class TopicListActivity extends BaseFragmentActivity implements MCConstant,PostsApiConstant,IntentConstant {

    /**
     * Filled from the "boardName" extra, which may leave it null; it is shown in the header and
     * passed on to fragments and publish screens.
     */
    protected String boardName = "";
    private Button backBtn, publishBtn, searchBtn;

    private ImageView selectArrowImg;//标签列表始终的箭头
    private ViewPager viewPager;
    private TopicPageFragmentAdapter pageFragmentAdapter;
    private MCTabBarScrollView mcTabBarScrollView;
    private List<String> tabs;//tablist
    private TextView boardNameText;
    private RelativeLayout boardNameBox;//顶部box
    /**
     * Copied from moduleModel in initData; 1 and 2 choose a tab bar style, and any other value
     * leaves the MCTabBarScrollView defaults.
     */
    private int listStyle;
    private ListView listView;//弹出tab标签内容列表
    /**
     * Full-screen overlay shown behind the open panels; touching it dismisses them.
     */
    private RelativeLayout transparentLayout;
    private LinearLayout publishClassFicationTopListBox, publishClassificationItem;
    /**
     * Stays null until loadClassficationDialog first opens the publish panel; the publish button
     * only uses it while that panel is visible, which happens only after that call.
     */
    private RelativeLayout.LayoutParams classFicationTopListBoxLp;

    //动画效果
    private Animation mAnimationDown, mAnimationUp;
    //标签
    private ClassficationTopicAdapter classficationTopicAdapter;
    /**
     * Last state requested through showTopicTypeBox, so repeated calls with the same value change
     * nothing.
     */
    private boolean isShowTopicTypeBox = false;
    /**
     * Read from intent extras, defaulting to 0. In initViewPagerView and getItem, (0,0) gives 3
     * topic tabs, (1,0) 4 topic tabs, (0,1) a child-board page followed by 3 topic pages, and
     * (1,1) 4 topic tabs plus a child-board tab at position 4.
     */
    private int boardContent, boardChild;
    /**
     * Taken from the board's topic setting and only forwarded to the publish activities as an
     * extra.
     */
    private int isOnlyTopicType;
    /**
     * Both lists come from the board's topic setting; typeModelList is also changed in place by
     * loadClassficationDialog and handed to the publish screens.
     */
    List<ClassficationTypeModel> typeModelList = null;
    List<ClassficationTopModel> topModelList = null;

    private Fragment fragment1 = null; //TopicListFragment at position 0

    /**
     * Reads the board from the intent and narrows the inherited settingModel to this board's entry
     * before taking its classification lists.
     */
    @Override
    protected void initData() {
        super.initData();
        boardId = getIntent().getLongExtra("boardId", 0l);
        boardName = getIntent().getStringExtra("boardName");
        boardChild = getIntent().getIntExtra("boardChild",0);
        boardContent = getIntent().getIntExtra("boardContent",0);

        tabs = new ArrayList<String>();
        if(moduleModel != null){
            listStyle = moduleModel.getListStyle();
        }
        if (settingModel != null && settingModel.getSettingModelHash().size() > 0) {
            // The inherited settingModel is replaced by the entry keyed by boardId as an int, and
            // becomes null if the map has no such key. A boardId outside the int range, such as
            // 3000000000, makes Integer.parseInt throw NumberFormatException. When the map is
            // empty, no lookup happens and settingModel keeps the whole model.
            settingModel = settingModel.getSettingModelHash().get(Integer.parseInt(String.valueOf(boardId)));
            if (settingModel != null && settingModel.getTopicSettingModel() != null) {
                isOnlyTopicType = settingModel.getTopicSettingModel().getIsOnlyTopicType();
            }
        }
        //标签
        if (settingModel != null && settingModel.getTopicSettingModel() != null) {
            // If settingModel is null or has no topic setting here, both lists stay null, and the
            // drop-down list and publish panel have nothing to show.
            typeModelList = settingModel.getTopicSettingModel().getClassficationTypeList();
            topModelList = settingModel.getTopicSettingModel().getClassficationTopList();
        }
        // The list is built once here from the two classification lists just read, so this has to
        // follow the assignments above.
        classficationTopicAdapter = new ClassficationTopicAdapter(this, getClassficationtypeList(), 70);
    }

    /**
     * Inflates the screen, builds the tabs and pager, and connects the classification adapter to
     * the drop-down ListView.
     */
    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_topic_list_fragment_activity"));
        backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
        publishBtn = (Button) findViewById(resource.getViewId("mc_forum_publish_btn"));
        selectArrowImg = (ImageView) findViewById(resource.getViewId("mc_forum_arrow_img"));
        searchBtn = (Button) findViewById(resource.getViewId("mc_forum_search_btn"));

        listView = (ListView) findViewById(resource.getViewId("mc_forum_classfy_lv"));
        boardNameText = (TextView) findViewById(resource.getViewId("mc_forum_board_name_text"));
        publishClassFicationTopListBox = (LinearLayout) findViewById(resource.getViewId("mc_forum_publish_classfication_top_scrollView_box"));
        publishClassificationItem = (LinearLayout) findViewById(resource.getViewId("mc_forum_publish_item"));
        transparentLayout = (RelativeLayout) findViewById(resource.getViewId("mc_forum_transparent_box"));
        boardNameBox = (RelativeLayout) findViewById(resource.getViewId("mc_forum_board_name_box"));

        //初始化viewpager
        initViewPagerView();
        boardNameText.setText(boardName);
        listView.setAdapter(classficationTopicAdapter);
        //箭头旋转效果
        initAnimationAction();
    }

    /**
     * Both animations rotate the arrow half a turn about its centre in 250 ms at a steady rate.
     * fillAfter keeps the arrow at its end angle, so after mAnimationDown it stays flipped until
     * mAnimationUp turns it back from -180 to 0 degrees.
     */
    private void initAnimationAction() {
        mAnimationDown = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mAnimationDown.setInterpolator(new LinearInterpolator());
        mAnimationDown.setDuration(250);
        mAnimationDown.setFillAfter(true);
        mAnimationUp = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mAnimationUp.setInterpolator(new LinearInterpolator());
        mAnimationUp.setDuration(250);
        mAnimationUp.setFillAfter(true);

    }

    /**
     * Styles the tab bar, fills the tab titles, and links tab clicks and page swipes in both
     * directions.
     */
    private void initViewPagerView() {
        viewPager = (ViewPager) findViewById(resource.getViewId("mc_forum_pager"));
        mcTabBarScrollView = (MCTabBarScrollView) findViewById(resource.getViewId("mc_tab_scrollview"));
        // Style 1 draws a glide bar under the tabs, sized from 34dp, 3dp and the display width.
        // Style 2 uses an arrow image sized 7dp by 16dp instead.
        if (listStyle == 1) {
            mcTabBarScrollView.setTabBoxView(getResources().getDrawable(resource.getDrawableId("mc_forum_tab_style1_bg")),
                                                MCPhoneUtil.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 34),
                                                    MCPhoneUtil.getDisplayWidth(this));
            mcTabBarScrollView.setArrowView(getResources().getDrawable(resource.getDrawableId("mc_forum_tab_style1_glide")),
                                                MCPhoneUtil.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 3),
                                                    MCPhoneUtil.getDisplayWidth(this));
            mcTabBarScrollView.setContainArrow(true);
        } else if (listStyle == 2) {
            mcTabBarScrollView.setTabBoxView(getResources().getDrawable(resource.getDrawableId("mc_forum_tab_style2_bg")),
                                                MCPhoneUtil.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 34),
                                                    MCPhoneUtil.getDisplayWidth(this));
            mcTabBarScrollView.setArrowView(getResources().getDrawable(resource.getDrawableId("mc_forum_tab_style2_arrow1")),
                                                MCPhoneUtil.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 7),
                                                    MCPhoneUtil.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 16));
        }

        // The "all posts" title is added whenever boardContent or boardChild is 1. With (0,0) no
        // such tab exists, and the three tabs below start at position 0.
        if(boardContent == 1 && boardChild == 0){
            tabs.add(resource.getString("mc_forum_all_posts"));
        }else if(boardContent == 1 && boardChild ==1){
            tabs.add(resource.getString("mc_forum_all_posts"));
        }else if(boardContent == 0 && boardChild == 1){
            tabs.add(resource.getString("mc_forum_all_posts"));
        }
        // These three titles are always added, so the pager always has at least 3 pages.
        tabs.add(resource.getString("mc_forum_new_topic"));
        tabs.add(resource.getString("mc_forum_essence_topic"));
        tabs.add(resource.getString("mc_forum_top_topic"));
        //添加种子论坛标签
        if(boardContent == 1 && boardChild == 1){
            // Only boards with both flags set get this fifth tab; getItem fills position 4 with
            // the child-board list.
            tabs.add(resource.getString("mc_forum_seed_board"));
        }
        // tabs.size() gives the tab count. The callbacks color the pressed tab and move the pager,
        // while initTextView gives every tab its default look.
        mcTabBarScrollView.init(getApplicationContext(), tabs, tabs.size(),
                               new MCTabBarScrollView.ClickSubNavListener() {
                                   @Override
                                   public void onClickSubNav(View v, int position, TextView view) {
                                       view.setTextColor(getResources().
                                               getColorStateList(resource.getColorId("mc_forum_tabbar_press_color")));
                                       view.setTextSize(15);
                                        // currentPosition is an inherited field, updated here
                                        // before the pager is told to switch pages.
                                        currentPosition = position;
                                        viewPager.setCurrentItem(position);
                                   }

                                   @Override
                                   public void initTextView(TextView view) {
                                       view.setTextColor(getResources().getColorStateList(resource.getColorId("mc_forum_tabbar2_color")));
                                       view.setTextSize(14);
                                   }
                               }
        );
        // The first tab is selected before the adapter is attached, so the bar and the pager both
        // start at position 0.
        mcTabBarScrollView.selectCurrentTab(0);
        pageFragmentAdapter = new TopicPageFragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pageFragmentAdapter);
        // Only onPageSelected acts: a swipe moves the tab highlight, the reverse of the tab click
        // above.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                mcTabBarScrollView.selectCurrentTab(position);
            }
        });
        viewPager.setCurrentItem(0);
    }

    /**
     * Rebuilds the drop-down entries on every call from the current lists. If both lists are null
     * the result is empty. Otherwise it holds an "all posts" entry, each type with marker -1, and
     * each "sort" top entry with marker -2. For example, 2 types and 3 top entries with one "sort"
     * give 4 entries.
     */
    private List<ClassficationTypeModel> getClassficationtypeList() {
        List<ClassficationTypeModel> classfityList = new ArrayList<ClassficationTypeModel>();
        if (typeModelList != null || topModelList != null) {
            ClassficationTypeModel model1 = new ClassficationTypeModel();
            model1.setClassficationTypeName(resource.getString("mc_forum_all_posts"));
            model1.setType(-1);
            classfityList.add(model1);
            for (int i = 0; typeModelList != null && i < typeModelList.size(); i++) {
                ClassficationTypeModel model = new ClassficationTypeModel();
                model.setClassficationTypeId(typeModelList.get(i).getClassficationTypeId());
                model.setClassficationTypeName(typeModelList.get(i).getClassficationTypeName());
                model.setType(-1);
                classfityList.add(model);
            }
            for (int i = 0; topModelList != null && i < topModelList.size(); i++) {
                // Top entries of other types, such as "normal" or "vote", are publish actions only
                // and do not appear in the drop-down.
                if ("sort".equals(topModelList.get(i).getType())) {
                    ClassficationTypeModel model = new ClassficationTypeModel();
                    model.setClassficationTypeId(topModelList.get(i).getClassficationTopId());
                    model.setClassficationTypeName(topModelList.get(i).getClassficationTopName());
                    model.setType(-2);
                    classfityList.add(model);
                }
            }
        }
        return classfityList;
    }

    /**
     * Wires the classification list, the board name header, the back, search and publish buttons,
     * and the overlay.
     */
    @Override
    protected void initWidgetActions() {
        classficationTopicAdapter.setListener(new ClassficationTopicAdapter.TopicFragmentListener() {
            @Override
            public void onClassficaionClick(ClassficationTypeModel TypeModel) {
                listView.setVisibility(View.GONE);
                // A chosen classification always returns the screen to the first page, then
                // refreshes that page's list. This relies on fragment1 having been set as a
                // TopicListFragment by the pager.
                viewPager.setCurrentItem(0);
                mcTabBarScrollView.selectCurrentTab(0);
                // setAnimation attaches mAnimationUp without starting it at once, unlike the
                // startAnimation calls elsewhere.
                selectArrowImg.setAnimation(mAnimationUp);
                ((TopicListFragment)fragment1).onrefresh(TypeModel);
            }
        });
        boardNameBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drop-down opens only when boardContent is 1 and there is at least one
                // classification entry. Each tap toggles the list, the overlay and the arrow
                // together.
                if(boardContent ==1){
                    if (getClassficationtypeList().size() > 0) {
                        if (listView.getVisibility() == View.GONE) {
                            listView.setVisibility(View.VISIBLE);

                            transparentLayout.setVisibility(View.VISIBLE);
                            /**
                             * 设置动画效果
                             */
                            selectArrowImg.startAnimation(mAnimationDown);
                        } else {
                            transparentLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.GONE);
                            selectArrowImg.startAnimation(mAnimationUp);
                        }
                    }
                }
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Back closes the publish panel first, then the drop-down list, and only leaves
                // the screen when neither is open.
                if (publishClassFicationTopListBox.getVisibility() == View.VISIBLE) {
                    publishClassFicationTopListBox.setVisibility(View.GONE);
                } else if (listView.getVisibility() == View.VISIBLE) {
                    listView.setVisibility(View.GONE);
                } else {
                    back();
                }
            }
        });
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TopicListActivity.this,SearchTopicListActivity.class);
                startActivity(intent);
            }
        });
        publishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //点击时是否弹出pannel
                listView.setVisibility(View.GONE);
                //显示则隐藏，否则重新加载
                if (publishClassFicationTopListBox.getVisibility() == View.VISIBLE) {
                    // Closing the panel also sets its height back to 200dp. The next
                    // loadClassficationDialog sets it to WRAP_CONTENT again before showing it.
                    publishClassFicationTopListBox.setVisibility(View.GONE);
                    int height = MCPhoneUtil.getRawSize(TopicListActivity.this, TypedValue.COMPLEX_UNIT_DIP, 200);
                    classFicationTopListBoxLp.height = height;
                } else {
                    loadClassficationDialog();
                }
            }
        });
        //处理点击屏幕后tag 置为没选中
        transparentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch on the overlay closes whichever panel is open. The arrow is turned
                // back only when the drop-down list was open.
                if (publishClassFicationTopListBox.getVisibility() == View.VISIBLE) {
                    publishClassFicationTopListBox.setVisibility(View.GONE);
                }
                if (listView.getVisibility() == View.VISIBLE) {
                    listView.setVisibility(View.GONE);
                    selectArrowImg.startAnimation(mAnimationUp);
                }
                transparentLayout.setVisibility(View.GONE);
                // Returning false leaves the event unconsumed by this listener.
                return false;
            }
        });
    }

    /**
     * Shows or hides the overlay only when the requested state differs from the stored one.
     * Showing it also closes an open publish panel.
     */
    public void showTopicTypeBox(boolean isShowTopicTypeBox) {
        if (this.isShowTopicTypeBox != isShowTopicTypeBox) {
            this.isShowTopicTypeBox = isShowTopicTypeBox;
            if (isShowTopicTypeBox) {
                if (publishClassFicationTopListBox.getVisibility() == View.VISIBLE) {
                    publishClassFicationTopListBox.setVisibility(View.GONE);
                }
                transparentLayout.setVisibility(View.VISIBLE);
            } else {
                transparentLayout.setVisibility(View.GONE);
            }
        }
    }

    /*
         加载类型/话题等条目
     */
    private void loadClassficationDialog() {
        // Does nothing for boardId 0, the default when the intent has no "boardId" extra.
        if (boardId != 0L) {
            // Keeps the panel's layout params so the publish button can later change their height.
            // The height is set to WRAP_CONTENT so the panel fits the rows added below.
            classFicationTopListBoxLp = (RelativeLayout.LayoutParams) publishClassFicationTopListBox.getLayoutParams();
            classFicationTopListBoxLp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            // Old rows are cleared so each opening rebuilds the rows from topModelList without
            // duplicates.
            publishClassificationItem.removeAllViews();
            transparentLayout.setVisibility(View.GONE);
            publishClassFicationTopListBox.setVisibility(View.VISIBLE);
            // Puts a selected placeholder with id 0 at the front of the shared typeModelList.
            // Because the check looks for id 0 at index 0, this happens at most once: on the
            // second opening, index 0 already holds the placeholder. The changed list is what the
            // publish screens receive and what getClassficationtypeList reads later.
            if (typeModelList != null && !typeModelList.isEmpty()
                && typeModelList.get(0).getClassficationTypeId() != 0) {
                //如果没有默认选项的话，就加入
                ClassficationTypeModel model = new ClassficationTypeModel();
                model.setClassficationTypeId(0);
                model.setClassficationTypeName(resource.getString("mc_forum_publish_select_type_hint"));
                model.setSelect(true);
                typeModelList.add(0, model);
            }
            // With no publish options the panel is hidden again and a permission message is shown
            // instead.
            if (topModelList != null && !topModelList.isEmpty()) {
                for (int i = 0; i < topModelList.size(); i++) {
                    // The overlay is shown when at least one row exists; setting it on every pass
                    // gives the same result.
                    transparentLayout.setVisibility(View.VISIBLE);
                    ClassficationTopModel topModel = topModelList.get(i);
                    View itemView = inflater.inflate(resource.getLayoutId("mc_forum_classfication_top_list_item"), null);
                    publishClassificationItem.addView(itemView);
                    TextView publishText = (TextView) itemView.findViewById(resource.getViewId("mc_forum_publish_text"));
                    publishText.setText(topModel.getTitle());
                    // "normal" rows start a plain topic, "vote" rows start a poll, and "sort" rows
                    // open the classified screen with the row's actionId and title. Rows of any
                    // other type get no click listener.
                    if ("normal".equals(topModel.getType())) {
                        itemView.setOnClickListener(new DifferentTypeclick(1, -1, null));
                    } else if ("vote".equals(topModel.getType())) {
                        itemView.setOnClickListener(new DifferentTypeclick(3, -1, null));
                    } else if ("sort".equals(topModel.getType())) {
                        itemView.setOnClickListener(new DifferentTypeclick(2, topModel.getActionId(), topModel.getTitle()));
                    }
                }
            } else {
                publishClassFicationTopListBox.setVisibility(View.GONE);
                warnMessageByStr(resource.getString("mc_forum_publish_permission"));
            }
        }
    }

    /**
     * The map holds the values LoginInterceptor gets for the target screen. When doInterceptor
     * returns true, the screen starts at once with the same values plus isOnlyTopicType.
     */
    private void skipToTopic(int classificationId, String classificationName) {
        HashMap<String, Serializable> param = new HashMap<String, Serializable>();
        param.put("boardId", boardId);
        param.put("boardName", boardName);
        param.put("classificationTop_id", classificationId);
        param.put("classificationTop_name", classificationName);
        param.put("classificationType_list", (Serializable) typeModelList);
        if (LoginInterceptor.doInterceptor(this, RapidPublishTopicActivity.class, param)) {
            Intent intent = new Intent(this, RapidPublishTopicActivity.class);
            //当执行登录操作后登录成功就跳转到之前要跳转的界面
            intent.putExtra("boardId", boardId);
            intent.putExtra("boardName", boardName);
            intent.putExtra("classificationTop_id", classificationId);
            intent.putExtra("classificationTop_name", classificationName);
            intent.putExtra("classificationType_list", (Serializable) typeModelList);
            intent.putExtra("isOnlyTopicType", isOnlyTopicType);
            startActivity(intent);
        }
    }

    /**
     * Same flow as skipToTopic, except the interceptor map carries the board id under
     * "board_id_tag", while the intent uses "boardId" and also adds boardName and isOnlyTopicType.
     */
    private void skipToClassified(int classificationId, String classificationName) {
        HashMap<String, Serializable> param = new HashMap<String, Serializable>();
        param.put("classificationTop_id", classificationId);
        param.put("classificationTop_name", classificationName);
        param.put("classificationType_list", (Serializable) typeModelList);
        param.put("board_id_tag", boardId);
        if (LoginInterceptor.doInterceptor(this, ClassifyTopicActivity.class, param)) {
            Intent intent = new Intent(this, ClassifyTopicActivity.class);
            //当执行登录操作后登录成功就跳转到之前要跳转的界面
            intent.putExtra("classificationTop_id", classificationId);
            intent.putExtra("classificationTop_name", classificationName);
            intent.putExtra("boardId", boardId);
            intent.putExtra("boardName", boardName);
            intent.putExtra("classificationType_list", (Serializable) typeModelList);
            intent.putExtra("isOnlyTopicType", isOnlyTopicType);
            startActivity(intent);
        }
    }

    /**
     * Click handler for one publish-panel row. type 1 is a plain topic, 2 a classified topic and 3
     * a poll; classificationId and classificationName are only used by types 1 and 2.
     */
    class DifferentTypeclick implements View.OnClickListener {
        int type;
        int classificationId;
        String classificationName = null;

        public DifferentTypeclick(int type, int classificationId, String classificationName) {
            this.type = type;
            this.classificationId = classificationId;
            this.classificationName = classificationName;
        }

        @Override
        public void onClick(View v) {
            // The panel closes before the action runs, whether or not the login check lets the
            // activity start.
            publishClassFicationTopListBox.setVisibility(View.GONE);
            switch (type) {
                case 1:
                    skipToTopic(classificationId, classificationName);
                    break;
                case 2:
                    skipToClassified(classificationId, classificationName);
                    break;
                case 3:
                    // Polls only need the board id and name, for both the interceptor and the
                    // intent.
                    HashMap<String, Serializable> param = new HashMap<String, Serializable>();
                    param.put("boardId", boardId);
                    param.put("boardName", boardName);
                    if (LoginInterceptor.doInterceptor(TopicListActivity.this, PublishPollTopicActivity.class, param)) {
                        Intent intent = new Intent(TopicListActivity.this, PublishPollTopicActivity.class);
                        //当执行登录操作后登录成功就跳转到之前要跳转的界面
                        intent.putExtra("boardId", boardId);
                        intent.putExtra("boardName", boardName);
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    /**
     * The argument's value is ignored and replaced by a new fragment. moduleModel must be non-null
     * here, because getBoardStyle is called on it.
     */
    private Fragment GoToBoardChildFragment(Fragment fragment){
        switch (moduleModel.getBoardStyle()) {
            default:
            case 1:
                fragment = new BoardChildList1Fragment();
                break;
            case 2:
                fragment = new BoardChildList2Fragment();
                break;

        }
        return fragment;
    }

    /**
     * Builds the pages named by tabs. It holds the field fragment1 so the classification callback
     * can reach the first topic list.
     */
    private class TopicPageFragmentAdapter extends FragmentStatePagerAdapter {

        public TopicPageFragmentAdapter(FragmentManager fm){
            super(fm);
        }

        /**
         * topicType equals the page position. With (0,0), for example, the tabs titled new,
         * essence and top get topicType 0, 1 and 2. Every branch reads moduleModel, so it must be
         * non-null.
         */
        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            Fragment fragment = null;

            // With boardContent 0 and boardChild 1, the page at position 0 lists child boards, and
            // positions 1 to 3 are topic lists.
            if(boardContent ==0 && boardChild ==1){
                if (position == 0) {
                    fragment = GoToBoardChildFragment(fragment);
                    bundle.putLong("boardId", boardId);
                } else {
                    fragment = new TopicListFragment();
                    bundle.putInt("topicType",position);
                    bundle.putLong("boardId", boardId);
                    bundle.putString("boardName", boardName);
                    bundle.putInt("displayStyle", moduleModel.getListStyle());
                    bundle.putSerializable("moduleModel",moduleModel);
                }
            }else {
                // Positions 0 to 3 are topic lists; position 4 exists only for (1,1) boards, whose
                // fifth tab is the seed board tab.
                if (position <= 3) {
                    fragment = new TopicListFragment();
                    if (position == 0) {
                        // fragment1 keeps the last position 0 topic list created here, so the
                        // classification click callback can call onrefresh on it. It stays null
                        // until position 0 is built in this branch or restored by the pager, and
                        // it is never set when position 0 is the child board list.
                        fragment1 = fragment;
                    }
                    bundle.putInt("topicType", position);
                    bundle.putLong("boardId", boardId);
                    bundle.putString("boardName", boardName);
                    bundle.putInt("displayStyle", moduleModel.getListStyle());
                } else {
                    // Any board style other than 2 gets the style 1 child list, as the boards
                    // home does.
                    fragment = GoToBoardChildFragment(fragment);
                    bundle.putLong("boardId", boardId);
                }
            }
            // Every page gets the module model, whichever kind of fragment it is.
            bundle.putSerializable("moduleModel",moduleModel);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        /**
         * After a state restore, FragmentStatePagerAdapter can return a saved fragment without
         * calling getItem. Checking here keeps fragment1 pointing at the live page at position 0.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (position == 0 && item instanceof TopicListFragment) {
                fragment1 = (Fragment) item;
            }
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            super.destroyItem(container,position,object);
        }

        /*
        使每次动态更新的fragment全部刷新
        */
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed, so resetting the adapter
            // in onResume rebuilds every fragment.
            return POSITION_NONE;
        }
    }

    /**
     * Same order as the header back button: publish panel first, then drop-down list, then the
     * normal back action. The null check covers a back press before the views exist.
     */
    @Override
    public void onBackPressed() {
        if (publishClassFicationTopListBox != null && publishClassFicationTopListBox.getVisibility() == View.VISIBLE) {
            publishClassFicationTopListBox.setVisibility(View.GONE);
        } else if (listView.getVisibility() == View.VISIBLE) {
            listView.setVisibility(View.GONE);
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the shared cache flag is set, setting the same adapter again rebuilds all pages,
        // using the POSITION_NONE rule above.
        if(application.getForumCacheData().isSelectClasssificetion()) {
            viewPager.setAdapter(pageFragmentAdapter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared flag when this screen goes away, so a later screen does not see the
        // old value.
        application.getForumCacheData().setSelectClasssificetion(false);
    }

    /**
     * True only while the pager shows its first page.
     */
    @Override
    protected boolean isTouchSliding() {
        return viewPager.getCurrentItem()==0;
    }
}
