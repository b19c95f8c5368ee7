/*
 * Listener for support session start, unread message counts and session end.
 */
package com.fenrivel.base.support;

public interface SupportCallbacks {
    void onStart();
    void onUnreadCount(int messageCount);
    void onEnd();
}
