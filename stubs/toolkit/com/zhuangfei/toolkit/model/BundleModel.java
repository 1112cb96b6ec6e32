// Stand-in for the toolkit library's BundleModel (com.zhuangfei.toolkit): own code written from this app's callers.
package com.zhuangfei.toolkit.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 跳转时携带的参数(每项成为一个 intent extra)
 */
public class BundleModel {

    private final Map<String, Object> entries = new LinkedHashMap<>();
    private Class<?> fromClass;

    public BundleModel put(String key, Object value) {
        entries.put(key, value);
        return this;
    }

    public BundleModel setFromClass(Class<?> fromClass) {
        this.fromClass = fromClass;
        return this;
    }

    public Class<?> getFromClass() {
        return fromClass;
    }

    public Map<String, Object> getEntries() {
        return entries;
    }
}
