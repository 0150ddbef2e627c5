package com.brasanix.base.activity.observable;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the observer of every open screen and hands each screen's events to it.
 */
public class ActivityObservable {

    private final List<ActivityObserver> observers = new ArrayList<ActivityObserver>();

    public void registerObserver(ActivityObserver observer) {
        // An observer is kept once, however often it registers.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /**
     * Each notify call reaches only the observer it is given, not the registered ones.
     */
    public void notifyActivityCreate(ActivityObserver observer, Bundle savedInstanceState) {
        observer.onActivityCreate(savedInstanceState);
    }

    public void notifyStartHomeActivity(ActivityObserver observer) {
        observer.startHomeActivty();
    }

    /**
     * True when the observer keeps the screen open (the first back press only warns).
     */
    public boolean notifyActivityDestory(ActivityObserver observer) {
        return observer.onActivityDestory();
    }

    public void notifyActivitySaveInstanceState(ActivityObserver observer, Bundle outState) {
        observer.onActivitySaveInstance(outState);
    }
}
