package com.brasanix.forum.android.constant;

/**
 * Names of the parameters every request to the forum server carries.
 */
public interface BaseRestfulApiConstant {

    String FORUM_KEY = "forumKey";
    String ACCESS_TOKEN = "accessToken";
    String ACCESS_SECRET = "accessSecret";
    String SDK_VERSION = "sdkVersion";
    /**
     * The value paired with SDK_VERSION; the others here are keys.
     */
    String SDK_VERSION_VALUE = "2.2.2";
}
