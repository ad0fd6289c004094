package com.zalvevio.progene.workflow.guide;

import java.util.HashMap;
import java.util.Map;

/**
 * Scratch state of one launch from the guide, shared between the launch wizard, its add-ons and the
 * reference data accessors: values put by one of them are seen by the others.
 */
public class WorkflowGuideState {

    private final Map<String, Object> values = new HashMap<>();

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public synchronized <T> T get(String key, Class<T> type) {
        Object value = values.get(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }

    public synchronized boolean containsKey(String key) {
        return values.containsKey(key);
    }
}
