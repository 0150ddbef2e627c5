package com.brasanix.forum.android.model;

/**
 * A classification picture shown above a board's topics.
 */
public class ClassficationTopModel extends BaseModel {

    private static final long serialVersionUID = 1L;
}
