package com.fenrivel.base.support;

import android.app.Activity;
import android.net.Uri;

import app.logging.LogFilesKt;
import com.fenrivel.base.user.CurrentUserData;
import com.fenrivel.base.user.UserSessionManager;
import com.fenrivel.utils.helpers.AppConfig;
import com.helpshift.conversation.activeconversation.model.ActionType;
import com.helpshift.delegate.AuthenticationFailureReason;
import com.helpshift.support.i;
import com.helpshift.support.k;
import com.helpshift.support.n;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Forwards the Helpshift callbacks a, b and c to the listener and ignores all the others. The
 * listener must be non-null, because every forwarded callback calls it directly.
 */
public class HelpshiftSupport implements k.e_2 {
    private SupportCallbacks listener;

    @Override
    public void a() {
        listener.onStart();
    }

    @Override
    public void b(int count) {
        listener.onUnreadCount(count);
    }

    @Override
    public void c() {
        listener.onEnd();
    }

    @Override
    public void h(ActionType type, String s) {

    }

    @Override
    public void i(int i1, String s) {

    }

    @Override
    public void k() {

    }

    @Override
    public void g(Uri uri) {

    }

    @Override
    public void j(String s) {

    }

    @Override
    public void f(File file) {

    }

    @Override
    public void d(String s) {

    }

    @Override
    public void e(c.f.d_2 helpshiftUser, AuthenticationFailureReason authenticationFailureReason) {

    }

    public HelpshiftSupport(SupportCallbacks listener) {
        k.j(this);
        this.listener = listener;
    }

    public void sendUnreadCount() {
        listener.onUnreadCount(k.i());
    }

    /**
     * Sends the profile ID and username, then the settings language. Throws if the user data, the
     * profile or the username is null.
     */
    public void updateUserIdentity() {
        UserSessionManager manager = UserSessionManager.instance;
        String username = manager.getUserData().getUserProfile().getUsername().getValue();

        c.f.a.e(new c.f.d_2.b_2(manager.getUserData().getUserProfile().getId(), null)
                .g(username)
                .e());
        c.f.a.h(manager.getUserData().getSettings().getLang());
    }

    public void logoutUser() {
        c.f.a.f();
    }

    /**
     * Each value is a two-element array: a type tag, then the value as a string. For example,
     * level 12 becomes {"n", "12"}. Purchases are sent both as a count and as the list's toString.
     */
    private Map<String, String[]> buildCustomMetadata() {
        Map map = new HashMap();

        CurrentUserData userData = UserSessionManager.instance.getUserData();

        map.put("user_profile_id", new String[] { "sl", userData.getUserProfile().getId() });
        map.put("current_user_level", new String[] { "n", String.valueOf(userData.getUserProfile().getLevel()) });
        map.put("user_profile_username", new String[] { "sl", userData.getUserProfile().getUsername().getValue() });
        map.put("current_purchase_count", new String[] { "n", String.valueOf(AppConfig.instance.getPurchases().size()) });
        map.put("transactions_purchased", new String[] { "ml", AppConfig.instance.getPurchases().toString() });

        return map;
    }

    /**
     * Fields are added in order. If a lookup throws, the fields already added are kept, the
     * remaining ones are missing, and the config is still built.
     */
    private i buildConfig(Activity activity) {
        Map meta = new HashMap();

        CurrentUserData user = UserSessionManager.instance.getUserData();

        try {
            meta.put("device_applicationVersion", AppConfig.instance.getApplicationVersion());
            meta.put("device_firebase_pushToken", AppConfig.instance.getPushToken());

            meta.put("user_profile_id", user.getUserProfile().getId());
            meta.put("user_profile_username", user.getUserProfile().getUsername().getValue());
            meta.put("user_profile_isVip", user.getUserProfile().isVip());
            meta.put("user_profile_level", user.getUserProfile().getLevel());
            meta.put("user_verified", user.getVerified());
            meta.put("user_affiliateId", user.getAffiliateId());

            meta.put("user_analytics_userId", user.getAnalytics().getUserId());
            meta.put("user_analytics_sessionId", user.getAnalytics().getSessionId());

            meta.put("user_settings_lang", user.getSettings().getLang());

            meta.put("transactions_purchased", AppConfig.instance.getPurchases());
            meta.put("transactions_purchased_count", AppConfig.instance.getPurchases().size());
        } catch (Exception e) {
            LogFilesKt.logActivityException(activity, e, false);
        }

        return new i(meta, null);
    }

    public void showFaqs(Activity activity) {
        k.l(activity, new com.helpshift.support.b_2.a()
                .c(this.buildConfig(activity))
                .b(this.buildCustomMetadata())
                .a());
    }

    public void showConversation(Activity activity) {
        com.helpshift.support.b_2.a config = new com.helpshift.support.b_2.a()
                .c(this.buildConfig(activity))
                .b(this.buildCustomMetadata());

        // The hold applies only while the stored time in milliseconds is later than now. A stored
        // 0 or any past time leaves the default behaviour.
        long holdUntilDate = AppConfig.instance.getSupportHoldUntil();

        if (new Date(holdUntilDate).after(new Date(System.currentTimeMillis()))) {
            config.d(n.b_2.b);
        }

        k.n(activity, config.a());
    }
}
