package com.brasanix.base.activity.delegate;

/**
 * Tells the topic screen that the reply screen sent a reply, so that it shows it.
 */
public interface ReplyRetrunDelegate {
    /**
     * Carries no reply data, so the topic screen fetches what it shows itself.
     */
    void replyReturn();
}
