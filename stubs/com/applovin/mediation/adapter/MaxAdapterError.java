// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk, not served): only the members the Eltetor adapter uses.
package com.applovin.mediation.adapter;

public class MaxAdapterError {
    public static final MaxAdapterError INTERNAL_ERROR = new MaxAdapterError(-5209, "Internal error", 0, "");

    private final int errorCode;
    private final String errorMessage;
    private final int thirdPartyErrorCode;
    private final String thirdPartyErrorMessage;

    public MaxAdapterError(int errorCode, String errorMessage, int thirdPartyErrorCode, String thirdPartyErrorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.thirdPartyErrorCode = thirdPartyErrorCode;
        this.thirdPartyErrorMessage = thirdPartyErrorMessage;
    }

    public MaxAdapterError(MaxAdapterError error, int thirdPartyErrorCode, String thirdPartyErrorMessage) {
        this(error.errorCode, error.errorMessage, thirdPartyErrorCode, thirdPartyErrorMessage);
    }

    public int getErrorCode() { return errorCode; }

    public String getErrorMessage() { return errorMessage; }

    public int getThirdPartyErrorCode() { return thirdPartyErrorCode; }

    public String getThirdPartyErrorMessage() { return thirdPartyErrorMessage; }

    @Override
    public String toString() {
        return "MaxAdapterError(" + errorCode + " " + errorMessage + ", " + thirdPartyErrorCode + " " + thirdPartyErrorMessage + ")";
    }
}
