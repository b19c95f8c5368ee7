// Stand-in for Helpshift's com.helpshift.support.Support (the SDK can't be had here). It shows
// nothing: opening FAQs or a conversation begins a session with the given config, and the two
// calls that the SDK's server and its user would make, receiveReplies and closeSession, report
// through the delegate as the SDK does.
package com.helpshift.support;

import android.app.Activity;
import android.net.Uri;

import com.helpshift.Core;
import com.helpshift.HelpshiftUser;
import com.helpshift.conversation.activeconversation.model.ActionType;
import com.helpshift.delegate.AuthenticationFailureReason;

import java.io.File;

public class Support implements Core.ApiProvider {
    private static final Support instance = new Support();
    private static Delegate delegate;
    private static int notificationCount;
    private static ApiConfig openConfig;

    public enum EnableContactUs {
        ALWAYS,
        NEVER,
        AFTER_VIEWING_FAQS,
        AFTER_MARKING_ANSWER_UNHELPFUL
    }

    public interface Delegate {
        void sessionBegan();

        void sessionEnded();

        void newConversationStarted(String newConversationMessage);

        void conversationEnded();

        void userRepliedToConversation(String newMessage);

        void userCompletedCustomerSatisfactionSurvey(int rating, String feedback);

        void displayAttachmentFile(Uri attachmentUri);

        void displayAttachmentFile(File attachmentFile);

        void didReceiveNotification(int newMessagesCount);

        void authenticationFailed(HelpshiftUser user, AuthenticationFailureReason reason);

        void userClickOnAction(ActionType actionType, String actionData);
    }

    public static Support getInstance() {
        return instance;
    }

    public static void setDelegate(Delegate supportDelegate) {
        delegate = supportDelegate;
    }

    public static Integer getNotificationCount() {
        return notificationCount;
    }

    public static void showFAQs(Activity activity, ApiConfig config) {
        open(config);
    }

    // The conversation shows the replies, so they no longer count as unread.
    public static void showConversation(Activity activity, ApiConfig config) {
        notificationCount = 0;
        open(config);
    }

    // The config of the open support screen, or null when none is open.
    public static ApiConfig getOpenConfig() {
        return openConfig;
    }

    // The server delivers count new replies from an agent.
    public static void receiveReplies(int count) {
        notificationCount += count;
        if (delegate != null) {
            delegate.didReceiveNotification(notificationCount);
        }
    }

    // The user closes the support screen.
    public static void closeSession() {
        if (openConfig != null) {
            openConfig = null;
            if (delegate != null) {
                delegate.sessionEnded();
            }
        }
    }

    private static void open(ApiConfig config) {
        openConfig = config;
        if (delegate != null) {
            delegate.sessionBegan();
        }
    }
}
