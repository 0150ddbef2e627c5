package com.brasanix.forum.android.service;

public interface PayStateService {

    /**
     * Asks the server which paid features the forum has and stores the answer.
     */
    void controll(String moduleName);
}
