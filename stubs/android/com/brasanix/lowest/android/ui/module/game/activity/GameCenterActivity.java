// Stand-in for the base library's GameCenterActivity: the game service is not rebuilt, so the
// screen shows its title and that there are no games.
package com.brasanix.lowest.android.ui.module.game.activity;

import android.app.Activity;
import android.os.Bundle;

public class GameCenterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("mc_game_center_activity", "layout",
                getPackageName()));
    }
}
