/*
 * Connects the app's user session to the Helpshift SDK. Constructing an instance registers it as
 * the SDK delegate. updateUserIdentity and logoutUser move the user's identity and language into
 * and out of Helpshift. showFaqs and showConversation open SDK screens whose metadata and custom
 * issue fields are read from UserSessionManager and AppConfig as each screen opens, and
 * showConversation also hides contact-us while a stored hold time lies ahead.
 */
package com.fenrivel.base.support;

import android.app.Activity;
import android.net.Uri;

import app.logging.LogFilesKt;
import com.fenrivel.base.user.CurrentUserData;
import com.fenrivel.base.user.UserSessionManager;
import com.fenrivel.utils.helpers.AppConfig;
import com.helpshift.conversation.activeconversation.model.ActionType;
import com.helpshift.delegate.AuthenticationFailureReason;
import com.helpshift.Core;
import com.helpshift.HelpshiftUser;
import com.helpshift.support.ApiConfig;
import com.helpshift.support.Metadata;
import com.helpshift.support.Support;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Forwards the Helpshift callbacks sessionBegan, didReceiveNotification and sessionEnded to the
 * listener and ignores all the others. The listener must be non-null, because every forwarded
 * callback calls it directly.
 */
public class HelpshiftSupport implements Support.Delegate {
    private SupportCallbacks listener;

    @Override
    public void sessionBegan() {
        listener.onStart();
    }

    @Override
    public void didReceiveNotification(int count) {
        listener.onUnreadCount(count);
    }

    @Override
    public void sessionEnded() {
        listener.onEnd();
    }

    @Override
    public void userClickOnAction(ActionType type, String s) {

    }

    @Override
    public void userCompletedCustomerSatisfactionSurvey(int i1, String s) {

    }

    @Override
    public void conversationEnded() {

    }

    @Override
    public void displayAttachmentFile(Uri uri) {

    }

    @Override
    public void userRepliedToConversation(String s) {

    }

    @Override
    public void displayAttachmentFile(File file) {

    }

    @Override
    public void newConversationStarted(String s) {

    }

    @Override
    public void authenticationFailed(HelpshiftUser helpshiftUser, AuthenticationFailureReason authenticationFailureReason) {

    }

    public HelpshiftSupport(SupportCallbacks listener) {
        Support.setDelegate(this);
        this.listener = listener;
    }

    /**
     * Reads the SDK's stored count synchronously and sends it down the same listener path as
     * didReceiveNotification.
     */
    public void sendUnreadCount() {
        listener.onUnreadCount(Support.getNotificationCount());
    }

    /**
     * Logs into Helpshift with the profile id as identifier, null as the builder's second argument
     * and the username as display name, then sets the SDK language from user settings. A null
     * anywhere in these chains throws a NullPointerException, since nothing here catches it.
     */
    public void updateUserIdentity() {
        UserSessionManager manager = UserSessionManager.INSTANCE;
        String username = manager.getUserData().getUserProfile().getUsername().getName();

        Core.login(new HelpshiftUser.Builder(manager.getUserData().getUserProfile().getId(), null)
                .setName(username)
                .build());
        Core.setLanguage(manager.getUserData().getSettings().getLang());
    }

    public void logoutUser() {
        Core.logout();
    }

    /**
     * Each value pairs a type tag with the value as a string: a level of 12 becomes {"n", "12"},
     * and three transaction ids give {"n", "3"} plus the collection's toString text. Unlike
     * buildMetadata there is no try, so a failing lookup escapes to showFaqs or showConversation
     * and no screen opens.
     */
    private Map<String, String[]> buildCustomIssueFields() {
        Map map = new HashMap();

        CurrentUserData userData = UserSessionManager.INSTANCE.getUserData();

        map.put("user_profile_id", new String[] { "sl", userData.getUserProfile().getId() });
        map.put("current_user_level", new String[] { "n", String.valueOf(userData.getUserProfile().getLevel()) });
        map.put("user_profile_username", new String[] { "sl", userData.getUserProfile().getUsername().getName() });
        map.put("current_purchase_count", new String[] { "n", String.valueOf(AppConfig.INSTANCE.getTransactionIds().size()) });
        map.put("transactions_purchased", new String[] { "ml", AppConfig.INSTANCE.getTransactionIds().toString() });

        return map;
    }

    /**
     * Fields are added in order. If a lookup throws, the fields already added are kept, the
     * remaining ones are missing, and the metadata is still built.
     */
    private Metadata buildMetadata(Activity activity) {
        Map meta = new HashMap();

        // Read outside the try. If it returns null, the two device fields are kept and every user
        // field is dropped, because the first user lookup throws inside the try.
        CurrentUserData user = UserSessionManager.INSTANCE.getUserData();

        try {
            meta.put("device_applicationVersion", AppConfig.INSTANCE.getAppCurrentVersion());
            meta.put("device_firebase_pushToken", AppConfig.INSTANCE.getFirebaseToken());

            meta.put("user_profile_id", user.getUserProfile().getId());
            meta.put("user_profile_username", user.getUserProfile().getUsername().getName());
            meta.put("user_profile_isVip", user.getUserProfile().isVip());
            meta.put("user_profile_level", user.getUserProfile().getLevel());
            meta.put("user_verified", user.getVerified());
            meta.put("user_affiliateId", user.getAffiliateId());

            meta.put("user_analytics_userId", user.getAnalytics().getUserId());
            meta.put("user_analytics_sessionId", user.getAnalytics().getSessionId());

            meta.put("user_settings_lang", user.getSettings().getLang());

            meta.put("transactions_purchased", AppConfig.INSTANCE.getTransactionIds());
            meta.put("transactions_purchased_count", AppConfig.INSTANCE.getTransactionIds().size());
        } catch (Exception e) {
            LogFilesKt.logActivityException(activity, e, false);
        }

        return new Metadata(meta, null);
    }

    public void showFaqs(Activity activity) {
        Support.showFAQs(activity, new ApiConfig.Builder()
                .setCustomMetadata(this.buildMetadata(activity))
                .setCustomIssueFields(this.buildCustomIssueFields())
                .build());
    }

    public void showConversation(Activity activity) {
        ApiConfig.Builder config = new ApiConfig.Builder()
                .setCustomMetadata(this.buildMetadata(activity))
                .setCustomIssueFields(this.buildCustomIssueFields());

        // The stored value is read as milliseconds since the epoch. While it lies in the future,
        // for example one hour ahead, contact-us is set to NEVER; zero, any past value or a value
        // equal to now leaves the SDK default.
        long holdUntilDate = AppConfig.INSTANCE.getHelpshiftConversationsDate();

        if (new Date(holdUntilDate).after(new Date(System.currentTimeMillis()))) {
            config.setEnableContactUs(Support.EnableContactUs.NEVER);
        }

        Support.showConversation(activity, config.build());
    }
}
