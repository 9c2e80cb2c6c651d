/*
 * Registers one observer twice for an event and checks it gets one call per dispatch, nothing for
 * another event, and nothing after a single unregister.
 */
package com.youku.base.observer;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ObserverManagerTest {

    @Test
    public void registeredObserverGetsItsEventsUntilUnregistered() {
        final List<Object> received = new ArrayList<>();
        IObserver<String> observer = new IObserver<String>() {
            @Override
            public void onEvent(String event, String data) {
                received.add(event + ":" + data);
            }
        };
        ObserverManager manager = ObserverManager.getInstance();
        manager.registerEvent("login", observer);
        // The repeated registration must not double delivery: one dispatch of login yields one
        // entry.
        manager.registerEvent("login", observer);
        manager.dispatchEvent("login", "yes");
        manager.dispatchEvent("logout", "no");
        assertEquals(1, received.size());
        assertEquals("login:yes", received.get(0));

        // One unregister is enough to stop delivery, despite the two registrations.
        manager.unregisterEvent("login", observer);
        manager.dispatchEvent("login", "again");
        assertEquals(1, received.size());
    }
}
