/*
 * Pairs a screen id with string parameters, which HSPUiLauncher appends to the page URL in
 * insertion order.
 */
package com.ixrorio.hsp.ui;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A platform screen to open, by id, with its parameters.
 */
public class HSPUiUri {
    private final String id;
    /**
     * Setting a key again replaces its value but keeps its position. getParameters returns this
     * map itself, so changes made through it appear here.
     */
    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    HSPUiUri(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setParameter(String key, String value) {
        parameters.put(key, value);
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        return "HSPUiUri{" + id + ", " + parameters + "}";
    }
}
