package com.brasanix.forum.android.model;

/**
 * A push notice fetched by the heart beat.
 */
public class HeartPushModel extends BaseModel {

    /**
     * Adds no fields, so it carries only what BaseModel holds.
     */
    private static final long serialVersionUID = 1L;

}
