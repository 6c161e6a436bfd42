/*
 * Keeps the list of RedDotObserver listeners and passes a red-dot type on to each of them.
 * Registering, removing and taking the snapshot all lock the singleton instance.
 */
package com.lk.sdk.ut;

import com.lk.common.callback.RedDotObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Observers of the customer-service red dot (type 1 shows it, any other value hides it).
 * An observer registered twice is kept once.
 */
public class RedDotObserverUtil {
    private static RedDotObserverUtil mInstance;
    private final List<RedDotObserver> observers = new ArrayList<>();

    public static synchronized RedDotObserverUtil getInstance() {
        if (mInstance == null) {
            mInstance = new RedDotObserverUtil();
        }
        return mInstance;
    }

    public synchronized void registerObserver(RedDotObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void removeObserver(RedDotObserver observer) {
        observers.remove(observer);
    }

    public void notifyObserver(int type) {
        List<RedDotObserver> copy;
        synchronized (this) {
            // Observers are called on a copy taken under the lock, so an observer can register or
            // remove itself inside update without breaking the loop, and update runs outside the
            // lock.
            copy = new ArrayList<>(observers);
        }
        for (RedDotObserver observer : copy) {
            // update runs on whatever thread called notifyObserver; nothing here switches to the
            // main thread.
            observer.update(type);
        }
    }
}
