package com.fenrivel.utils.helpers;

import java.util.HashMap;
import java.util.Map;

public class NativeConfig  {

    /**
     * volatile so other threads see a fully built instance through the unlocked first check.
     */
    private static volatile NativeConfig instance;

    private String platform;
    private String region;
    private String locale;

    private String appName;
    private String appVersion;

    private String[] arguments;

    private String buildType;
    private String deviceId;
    private String sessionId;

    private String userId, environment;
    private final Map<String, String> extras = new HashMap<>();
    private boolean debugEnabled = false;

    private NativeConfig() {
        // Guards against a second instance being made by reflection once the singleton exists.
        if (instance != null) {
            throw new RuntimeException(
                    "Use getInstance() method to get the single instance of this class."
            );
        }
    }

    public static NativeConfig getInstance() {
        // Double-checked locking, which takes the lock only until the instance is created.
        if (instance == null) {
            synchronized (NativeConfig.class) {
                if (instance == null)
                    instance = new NativeConfig();
            }
        }
        return instance;
    }

    public String getPlatform() {
        return platform;
    }

    public String getRegion() {
        return region;
    }

    /**
     * Returns the live map, so changes made by callers change the shared config.
     */
    public Map<String, String> getExtras() {
        return extras;
    }

    public String getLocale() {
        return locale;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String[] getArguments() {
        return arguments;
    }

    public String getBuildType() {
        return buildType;
    }

    public String getUserId() {
        return userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getEnvironment() {
        return environment;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Pairs keys with values by index, up to the shorter array. A repeated key keeps the last
     * value.
     */
    public void putExtras(String[] keys, String[] values) {
        int length = Math.min(keys.length, values.length);
        for (int i = 0; i < length; i++)
            extras.put(keys[i], values[i]);
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setArguments(String[] arguments) {
        this.arguments = arguments;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public void setBuildType(String buildType) {
        this.buildType = buildType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

}
