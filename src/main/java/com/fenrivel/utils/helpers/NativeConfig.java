/*
 * Holds app-wide settings in one lazily created, shared instance: ad ids, deltaDna URL and key,
 * emulator ids, a web client id, vivox settings, an attribution token and a debug flag. Callers
 * fill it through the setters and read it back through the getters; nothing is derived or checked.
 * Only instance creation takes a lock; the fields are plain reads and writes. A field not yet set
 * reads as null, or false for debugEnabled.
 */
package com.fenrivel.utils.helpers;

import java.util.HashMap;
import java.util.Map;

public class NativeConfig  {

    /**
     * volatile so other threads see a fully built instance through the unlocked first check.
     */
    private static volatile NativeConfig instance;

    private String adBannerId;
    private String adInterstitialId;
    private String adsAppId;

    private String deltaDnaCollectionUrl;
    private String deltaDnaEnvKey;

    /**
     * setEmulatorIds keeps the caller's array itself and getEmulatorIds returns that same
     * reference, so a change to its elements shows through on both sides.
     */
    private String[] emulatorIds;

    private String googleWebClientId;
    private String attributionAppToken;
    private String vivoxDomain;

    private String vivoxApi, vivoxIssuer;
    /**
     * Made once with the instance and never replaced; putAdRewardedVideoIds only adds, so keys
     * from earlier calls remain.
     */
    private final Map<String, String> adRewardedVideoIds = new HashMap<>();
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
                // Second check inside the lock: a thread that waited while another built the
                // instance finds it set and skips construction, which would otherwise throw.
                if (instance == null)
                    instance = new NativeConfig();
            }
        }
        return instance;
    }

    public String getAdBannerId() {
        return adBannerId;
    }

    public String getAdInterstitialId() {
        return adInterstitialId;
    }

    /**
     * Returns the live map, so changes made by callers change the shared config.
     */
    public Map<String, String> getAdRewardedVideoIds() {
        return adRewardedVideoIds;
    }

    public String getAdsAppId() {
        return adsAppId;
    }

    public String getDeltaDnaCollectionUrl() {
        return deltaDnaCollectionUrl;
    }

    public String getDeltaDnaEnvKey() {
        return deltaDnaEnvKey;
    }

    public String[] getEmulatorIds() {
        return emulatorIds;
    }

    public String getGoogleWebClientId() {
        return googleWebClientId;
    }

    public String getVivoxApi() {
        return vivoxApi;
    }

    public String getVivoxDomain() {
        return vivoxDomain;
    }

    public String getVivoxIssuer() {
        return vivoxIssuer;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Setters store the value as given with no check; null is accepted and later reads back as
     * null.
     */
    public void setAdBannerId(String adBannerId) {
        this.adBannerId = adBannerId;
    }

    public void setAdInterstitialId(String adInterstitialId) {
        this.adInterstitialId = adInterstitialId;
    }

    /**
     * Pairs keys with values by index, up to the shorter array. A repeated key keeps the last
     * value.
     */
    public void putAdRewardedVideoIds(String[] keys, String[] values) {
        // Example: keys {a, b, c} with values {1, 2} gives length 2, so a=1 and b=2 are put and c
        // is dropped. A null array throws NullPointerException here.
        int length = Math.min(keys.length, values.length);
        for (int i = 0; i < length; i++)
            adRewardedVideoIds.put(keys[i], values[i]);
    }

    public void setAdsAppId(String adsAppId) {
        this.adsAppId = adsAppId;
    }

    public void setAttributionAppToken(String attributionAppToken) {
        this.attributionAppToken = attributionAppToken;
    }

    public void setDeltaDnaCollectionUrl(String deltaDnaCollectionUrl) {
        this.deltaDnaCollectionUrl = deltaDnaCollectionUrl;
    }

    public void setDeltaDnaEnvKey(String deltaDnaEnvKey) {
        this.deltaDnaEnvKey = deltaDnaEnvKey;
    }

    public void setEmulatorIds(String[] emulatorIds) {
        this.emulatorIds = emulatorIds;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public void setGoogleWebClientId(String googleWebClientId) {
        this.googleWebClientId = googleWebClientId;
    }

    public void setVivoxApi(String vivoxApi) {
        this.vivoxApi = vivoxApi;
    }

    public void setVivoxDomain(String vivoxDomain) {
        this.vivoxDomain = vivoxDomain;
    }

    public void setVivoxIssuer(String vivoxIssuer) {
        this.vivoxIssuer = vivoxIssuer;
    }

}
