/*
 * Declares an empty abstract class with no members.
 */
package com.brasanix.base.activity;

public abstract class BasePhotoPreviewActivity {
}
