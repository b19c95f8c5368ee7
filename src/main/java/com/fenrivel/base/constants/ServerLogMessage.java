/*
 * Purchase log events, each storing the camelCase text that value() hands out for the log entry.
 */
package com.fenrivel.base.constants;

/**
 * Messages of the store's purchase log (iap/log).
 */
public enum ServerLogMessage {
    STORE_PURCHASE_VALIDATION_FAILED("storePurchaseValidationFailed"),
    STORE_PURCHASE_TRANSACTION_COMPLETE("storePurchaseTransactionComplete"),
    STORE_PURCHASE_CONSUME_FAILED("storePurchaseConsumeFailed"),
    STORE_PURCHASE_CANCELLED("storePurchaseCancelled"),
    STORE_PURCHASE_FAILED("storePurchaseFailed"),
    STORE_PURCHASE_IGNORED("storePurchaseIgnored");

    private final String message;

    ServerLogMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the stored text, not the constant's name, e.g. STORE_PURCHASE_IGNORED gives
     * "storePurchaseIgnored".
     */
    public String value() {
        return message;
    }
}
