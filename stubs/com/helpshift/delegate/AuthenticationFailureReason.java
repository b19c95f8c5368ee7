// Stand-in for Helpshift's com.helpshift.delegate.AuthenticationFailureReason (the SDK can't be had
// here).
package com.helpshift.delegate;

public enum AuthenticationFailureReason {
    AUTH_TOKEN_NOT_PROVIDED,
    INVALID_AUTH_TOKEN
}
