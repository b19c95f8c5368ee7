// Stand-in for Helpshift's com.helpshift.exceptions.InstallException (the SDK can't be had here).
package com.helpshift.exceptions;

public class InstallException extends Exception {
    public InstallException(String message) {
        super(message);
    }
}
