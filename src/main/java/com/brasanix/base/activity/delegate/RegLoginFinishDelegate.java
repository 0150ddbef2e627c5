package com.brasanix.base.activity.delegate;

/**
 * The login screen, which the registration and platform screens close once they are done.
 */
public interface RegLoginFinishDelegate {
    /**
     * Takes no arguments, so the login screen learns only that it should close.
     */
    void activityFinish();
}
