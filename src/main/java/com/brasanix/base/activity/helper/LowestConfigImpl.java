/*
 * Supplies the lowest module's configuration values and navigation hooks from this app's own
 * stores. Credentials and the channel and forum ids come from the SharedPreferencesDB singleton
 * bound to the application context, and user ids and login checks go through UserServiceImpl and
 * LoginInterceptor. Click callbacks open this app's activities. The constructor sets context and
 * shareDb, which the getters rely on. onPlazaBackPressed lazily creates one ActivityObserver and
 * passes it to the application's observable, whose answer decides whether the back press is
 * consumed, and several overrides are left empty so those actions do nothing.
 */
package com.brasanix.base.activity.helper;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.brasanix.base.activity.AboutActivity;
import com.brasanix.base.activity.LoginActivity;
import com.brasanix.base.activity.SettingFragmentActivity;
import com.brasanix.base.activity.UserFriendsActivity;
import com.brasanix.base.activity.UserSurroundActivity;
import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.activity.observable.ActivityObserver;
import com.brasanix.base.activity.service.LoginInterceptor;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.person.activity.UserHomeActivity;
import com.brasanix.forum.android.db.LocationDBUtil;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.LocationModel;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.lowest.android.ui.module.game.activity.GameCenterActivity;
import com.brasanix.lowest.base.config.LowestConfig;
import com.brasanix.lowest.module.game.model.WebGameModel;
import com.brasanix.lowest.module.plaza.model.PlazaAppModel;
import com.brasanix.lowest.module.plaza.model.SearchModel;

public class LowestConfigImpl extends LowestConfig {

    BDLocation bdLocation = null;
    private SharedPreferencesDB shareDb;
    private Context context;
    private ActivityObserver activityObserver;

    public LowestConfigImpl(Context context) {
        // Keeps the application context instead of the caller's, so the stored context does not
        // tie this object to the activity that created it.
        this.context = context.getApplicationContext();
        shareDb = SharedPreferencesDB.getInstance(this.context);
    }
    @Override
    public String getAccessSecret() {
        return shareDb.getAccessSecret();
    }

    @Override
    public String getAccessToken() {
        return shareDb.getAccessToken();
    }

    @Override
    public String getChannelNum() {
        // Concatenating with an empty string yields the stored id's text form, e.g. an id of 12
        // becomes "12"; getForumId below works the same way.
        return ""+shareDb.getChannelId();
    }

    @Override
    public String getForumId() {
        return ""+shareDb.getForumId();
    }

    @Override
    public String getForumKey() {
        return shareDb.getForumKey();
    }

    @Override
    public BDLocation getLocation() {
        // A new BDLocation is returned on every call, so when no location is saved for the
        // logged-in user the caller gets an empty location rather than null.
        BDLocation bd = new BDLocation();
        LocationModel model = LocationDBUtil.getInstance(context).getLocationInfo(new UserServiceImpl(context).getLoginUserId());
        if(model!=null){
            bd.setAddrStr(model.getAddrStr());
            bd.setLatitude(model.getLatitude());
            bd.setLongitude(model.getLongitude());
        }
        return bd;
    }

    @Override
    public String getSDKVersion() {
        // A fixed value, not read from preferences like the other getters.
        return "10312";
    }

    @Override
    public long getUserId() {
        UserService userService = new UserServiceImpl(context);
        return userService.getLoginUserId();
    }

    @Override
    public long getUserId(Context context) {
        long userId = 0;
        if (LoginInterceptor.doInterceptor(context,null)) {
            UserService userService = new UserServiceImpl(context);
            userId = userService.getLoginUserId();
        }
        return userId;
    }

    @Override
    public void onAboutClick(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onAppItemClick(Context context,PlazaAppModel paAppModel) {
        // Action 5 opens a native screen only when its native category is 1; other categories
        // under action 5 do nothing. All other actions are matched by model name against localized
        // resource strings, so changing that text changes which branch runs, and a name matching
        // none of them does nothing.
        if (paAppModel.getModelAction()==5) {
            if (paAppModel.getNativeCat()==1) {
                Intent intent = new Intent(context, GameCenterActivity.class);
                context.startActivity(intent);
            }
        } else {
            if(paAppModel.getModelName().equals(MCResource.getInstance(context).getString("mc_forum_surround_user"))){
                // Both location-based entries open only when getColseLocationFlag returns true for
                // the logged-in user, and otherwise show a long toast instead. The surround-user
                // entry must also pass the login dialog check, which the surround-topic entry
                // below skips.
                if(SharedPreferencesDB.getInstance(context).getColseLocationFlag(new UserServiceImpl(context).getLoginUserId())){
                    if(LoginInterceptor.doInterceptorByDialog(context,MCResource.getInstance(context),UserSurroundActivity.class,null)){
                        Intent intent = new Intent(context, UserSurroundActivity.class);
                        // surround_type 2 goes with the surround-user entry, and 1 with the
                        // surround-topic entry below.
                        intent.putExtra("surround_type",2);
                        context.startActivity(intent);
                    }
                }else{
                    Toast.makeText(context,MCResource.getInstance(context).getString("mc_forum_location_setting_flag"),Toast.LENGTH_LONG).show();
                }
            }else if(paAppModel.getModelName().equals(MCResource.getInstance(context).getString("mc_forum_surround_topic"))){
                if(SharedPreferencesDB.getInstance(context).getColseLocationFlag(new UserServiceImpl(context).getLoginUserId())){
                    Intent intent = new Intent(context, UserSurroundActivity.class);
                    intent.putExtra("surround_type",1);
                    context.startActivity(intent);
                }else{
                    Toast.makeText(context,MCResource.getInstance(context).getString("mc_forum_location_setting_flag"),Toast.LENGTH_LONG).show();
                }
            }else if(paAppModel.getModelName().equals(MCResource.getInstance(context).getString("mc_forum_recommend_users"))){
                if(LoginInterceptor.doInterceptorByDialog(context,MCResource.getInstance(context),UserFriendsActivity.class,null)) {
                    Intent intent = new Intent(context, UserFriendsActivity.class);
                    // friendType 3 is sent for the recommended-users entry.
                    intent.putExtra("friendType", 3);
                    context.startActivity(intent);
                }

            }
        }
    }

    @Override
    public void onPersonalClick(Context context) {
        UserService userService = new UserServiceImpl(context);
        boolean isLogin = userService.isLogin();
        long userId = userService.getLoginUserId();
        // A logged-in user goes to their own home page with their id as the "userId" extra; anyone
        // else goes to the login screen.
        if (isLogin) {
            Intent intent = new Intent(context, UserHomeActivity.class);
            intent.putExtra("userId", userId);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public boolean onPlazaBackPressed(Context context) {
        // The observer is created once and reused, so any state it keeps between back presses
        // survives; it stays bound to the context from the first press.
        if(activityObserver == null){
            activityObserver = new ActivityObserver(context);
        }
        boolean isInterceptBack = ForumApplication.getInstance().getActivityObservable().notifyActivityDestory(activityObserver);
        return isInterceptBack;
    }

    /**
     * Left empty, so search item clicks have no effect here.
     */
    @Override
    public void onSearchItemClick(Context context,SearchModel searchModel) {

    }

    @Override
    public void onSetClick(Context context) {
        Intent intent = new Intent(context, SettingFragmentActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void clickScreenShotImg(View view, String[] imgUrls) {
    }

    @Override
    public boolean isLogin(View view) {
        // The view argument is ignored, and the check runs against the stored application context.
        return LoginInterceptor.doInterceptor(context,null);
    }

    @Override
    public void shareWebGame(View view,WebGameModel webGameModel) {
    }

    @Override
    public String getBdMapAk() {
        // Defers to the base class value unchanged.
        return super.getBdMapAk();
    }
}
