package com.ut.mini;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the user-tracking SDK's tracker: records each hit it is sent, in memory. A page's name and
 * properties are kept until the page that appeared disappears, which records its page view unless the page was
 * skipped.
 */
public class UTTracker {
    private final List<Map<String, String>> sent = new ArrayList<>();
    private final Map<Object, String> pageNames = new HashMap<>();
    private final Map<Object, Map<String, String>> pageProperties = new HashMap<>();
    private final Set<Object> skipped = new HashSet<>();
    private final Set<Object> appeared = new HashSet<>();

    /** What was sent so far, oldest first. */
    public synchronized List<Map<String, String>> getSent() {
        return new ArrayList<>(sent);
    }

    public synchronized void send(Map<String, String> hit) {
        sent.add(hit);
    }

    public synchronized void updatePageName(Object page, String pageName) {
        pageNames.put(page, pageName);
    }

    public synchronized void updatePageProperties(Object page, Map<String, String> properties) {
        if (properties != null) {
            pageProperties.put(page, new HashMap<>(properties));
        }
    }

    public synchronized void skipPage(Object page) {
        skipped.add(page);
    }

    public synchronized void pageAppear(Object page) {
        appeared.add(page);
    }

    public synchronized void pageAppearDonotSkip(Object page) {
        appeared.add(page);
        skipped.remove(page);
    }

    public synchronized void pageDisAppear(Object page) {
        if (!appeared.remove(page)) {
            return;
        }
        String name = pageNames.remove(page);
        Map<String, String> properties = pageProperties.remove(page);
        if (!skipped.remove(page)) {
            Map<String, String> hit = new HashMap<>();
            if (properties != null) {
                hit.putAll(properties);
            }
            hit.put("page", name != null ? name : page.getClass().getName());
            sent.add(hit);
        }
    }
}
