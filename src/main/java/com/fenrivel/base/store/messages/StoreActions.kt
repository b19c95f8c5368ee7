/*
 * Lists store actions; value is the action string each one matches.
 */
package com.fenrivel.base.store.messages

enum class StoreActions(val value: String) {
    GET("get"),
    BUY("buy"),
    FINISH_TRANSACTIONS("finishTransactions"),
    GET_ACTIVE_SUBSCRIPTIONS("getActiveSubscriptions")
}
