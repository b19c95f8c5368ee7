// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk 11.x, not served): only the members the app uses.
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();
}
