/*
 * Stand-in for the app's native library libflavourmodule (App's native getters). The real library
 * holds the product's service keys; this one returns placeholder settings that point the app at the
 * local stand-ins on this machine. None of them is a real key.
 */
#include <jni.h>

#define GETTER(name, value) \
    JNIEXPORT jstring JNICALL Java_com_fenrivel_base_App_##name(JNIEnv *env, jobject app) { \
        return (*env)->NewStringUTF(env, value); \
    }

static jobjectArray strings(JNIEnv *env, const char **values, int count) {
    jobjectArray array = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int index = 0; index < count; index++) {
        (*env)->SetObjectArrayElement(env, array, index, (*env)->NewStringUTF(env, values[index]));
    }
    return array;
}

#define ARRAY_GETTER(name, ...) \
    JNIEXPORT jobjectArray JNICALL Java_com_fenrivel_base_App_##name(JNIEnv *env, jobject app) { \
        static const char *values[] = {__VA_ARGS__}; \
        return strings(env, values, sizeof(values) / sizeof(values[0])); \
    }

/* DeltaDNA collect: the game-server stand-in, which records what it is sent. */
GETTER(getDeltaDnaCollectionUrl, "http://127.0.0.1:8091/collect")
GETTER(getDeltaDnaEnvKey, "local-environment-key")
/* Vivox: answered by the Vivox stand-in, which needs no real server. */
GETTER(getVivoxApi, "http://127.0.0.1:8091/vivox")
GETTER(getVivoxDomain, "local.vivox")
GETTER(getVivoxIssuer, "local-issuer")
GETTER(getAttributionAppToken, "local-attribution-key")
/* AppLovin MAX: SDK key and ad units of the ads stand-in. */
GETTER(getAdsAppId, "local-ads-sdk-key")
GETTER(getAdBannerId, "local-banner")
GETTER(getAdInterstitialId, "local-interstitial")
ARRAY_GETTER(getAdRewardedVideoContainerIds, "rewarded")
ARRAY_GETTER(getAdRewardedVideoIds, "local-rewarded")
GETTER(getGoogleWebClientId, "local-web-client-id")
GETTER(getHelpshiftApiKey, "local-helpshift-key")
GETTER(getHelpshiftDomain, "127.0.0.1")
GETTER(getHelpshiftAppId, "local-helpshift-app")
GETTER(getTwitterConsumerKey, "local-twitter-key")
GETTER(getTwitterConsumerKeySecret, "local-twitter-secret")
/* Android IDs of emulators allowed to run the app: none. */
JNIEXPORT jobjectArray JNICALL Java_com_fenrivel_base_App_getEMIds(JNIEnv *env, jobject app) {
    return strings(env, NULL, 0);
}
