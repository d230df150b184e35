/*
 * Process-wide registry that hands capture configs from the launcher to the capture activity by
 * key. INSTANCE is created when SingletonHolder is first used.
 */
package com.huawei.hms.mlplugin.productvisionsearch;

import java.util.HashMap;
import java.util.Map;

public final class ConfigStore {
    public Map<Object, MLProductVisionSearchCaptureConfig> configs = new HashMap<>();

    public void register(Object key, MLProductVisionSearchCaptureConfig config) {
        if (key == null) {
            throw new IllegalArgumentException("key can't be null");
        }
        if (config == null) {
            throw new IllegalArgumentException("config can't be null");
        }

        // Rejects null keys and configs; a duplicate key silently replaces the earlier config.
        configs.put(key, config);
    }

    public static final class SingletonHolder {
        public static final ConfigStore INSTANCE = new ConfigStore();
    }
}
