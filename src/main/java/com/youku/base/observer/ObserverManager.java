/*
 * Process-wide registry mapping event names to observer lists; dispatchEvent calls every observer
 * registered for a name, in registration order, on the caller's thread. Registration, removal and
 * lookup are synchronized on the instance.
 */
package com.youku.base.observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObserverManager {

    private static ObserverManager INSTANCE;

    private final Map<String, List<IObserver>> observers = new HashMap<>();

    private ObserverManager() {
    }

    public static synchronized ObserverManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ObserverManager();
        }
        return INSTANCE;
    }

    public synchronized void registerEvent(String event, IObserver observer) {
        List<IObserver> list = observers.get(event);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(event, list);
        }
        // contains uses equals, so registering the same observer twice for one event adds it once.
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void unregisterEvent(String event, IObserver observer) {
        List<IObserver> list = observers.get(event);
        if (list != null) {
            list.remove(observer);
            // Dropping the empty list keeps the map from holding names with no observers; a later
            // registerEvent recreates it.
            if (list.isEmpty()) {
                observers.remove(event);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void dispatchEvent(String event, Object data) {
        List<IObserver> targets;
        synchronized (this) {
            List<IObserver> list = observers.get(event);
            if (list == null) {
                return;
            }
            // The snapshot is taken under the lock and iterated outside it, so observers may
            // register or unregister during onEvent without a ConcurrentModificationException or a
            // deadlock.
            targets = new ArrayList<>(list);
        }
        for (IObserver observer : targets) {
            observer.onEvent(event, data);
        }
    }
}
