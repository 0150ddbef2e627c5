package com.brasanix.forum.android.constant;

/**
 * Marks the classes that turn the server's return codes into messages.
 */
public interface BaseReturnCodeConstant {
}
