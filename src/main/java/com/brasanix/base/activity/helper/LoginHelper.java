package com.brasanix.base.activity.helper;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens that show the logged-in state; a login refreshes each of them.
 */
public class LoginHelper {

    /** A screen to refresh after a login. */
    public interface LoginListener {
        void refresh();
    }

    private static LoginHelper instance;

    private final List<LoginListener> list = new ArrayList<LoginListener>();

    public static synchronized LoginHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LoginHelper();
        }
        return instance;
    }

    /** The listeners; screens add and remove themselves here. */
    public List<LoginListener> getList() {
        // Returns the live list, not a copy. A listener added twice is refreshed twice, and a
        // screen stays referenced until it removes itself.
        return list;
    }
}
