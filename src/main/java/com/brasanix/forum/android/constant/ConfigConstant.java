package com.brasanix.forum.android.constant;

/**
 * Marks the classes that read or act on the forum's config (config.json in the assets).
 */
public interface ConfigConstant {
}
