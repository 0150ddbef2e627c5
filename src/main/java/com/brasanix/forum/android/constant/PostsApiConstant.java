package com.brasanix.forum.android.constant;

/**
 * Names shared by the topic lists and the topic requests.
 */
public interface PostsApiConstant {
}
