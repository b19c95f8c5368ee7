/*
 * Eleven store failures, each pairing a numeric code with a readable description that sendError
 * puts into the rejected callback.
 */
package com.fenrivel.base.constants

/**
 * Store failures as the JS callback receives them: {code, description}.
 */
enum class Error(val code: Int, val description: String) {
    /**
     * Codes run 1 to 11 in declaration order without repeats; sendError also logs them, e.g.
     * "Purchase cancelled:  11" for the last one.
     */
    FailedToInitiatePurchase(1, "Failed to initiate purchase"),
    FailedToInitialiseStore(2, "Failed to initialise store"),
    FailedToProcessProducts(3, "Failed to process products"),
    FailedToConsumePurchase(4, "Failed to consume purchase"),
    FailedToMakePurchase(5, "Failed to make purchase"),
    FailedToValidateReceipt(6, "Failed to validate receipt"),
    FailedToValidateTransaction(7, "Failed to validate transaction"),
    AlreadyProcessed(8, "Purchase already processed"),
    MissingPurchaseData(9, "Missing purchase data"),
    UnknownValidationError(10, "Unknown validation error"),
    PurchaseCancelled(11, "Purchase cancelled")
}
