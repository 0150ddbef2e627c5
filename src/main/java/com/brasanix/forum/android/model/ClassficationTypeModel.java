package com.brasanix.forum.android.model;

/**
 * A classification type a board offers for its topics.
 */
public class ClassficationTypeModel extends BaseModel {

    private static final long serialVersionUID = 1L;
}
