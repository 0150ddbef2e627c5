package com.brasanix.base.activity.delegate;

/**
 * Tells the screen that asked for a login that the user logged in.
 */
public class LoginReturnDelegate {

    /** The screen to tell. */
    public interface OnLoginChannelListener {
        void changeLogin();
    }

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final LoginReturnDelegate INSTANCE = new LoginReturnDelegate();

    /**
     * Holds one listener at a time. A new set replaces the previous one, and callers must handle
     * null before any set.
     */
    private OnLoginChannelListener onLoginChannelListener;

    public static LoginReturnDelegate getInstance() {
        return INSTANCE;
    }

    public OnLoginChannelListener getOnLoginChannelListener() {
        return onLoginChannelListener;
    }

    public void setOnLoginChannelListener(OnLoginChannelListener onLoginChannelListener) {
        this.onLoginChannelListener = onLoginChannelListener;
    }
}
