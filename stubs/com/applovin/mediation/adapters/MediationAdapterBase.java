// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk, not served): only the members the Eltetor adapter uses.
package com.applovin.mediation.adapters;

import android.os.Bundle;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;

public abstract class MediationAdapterBase implements MaxAdapter {
    private final AppLovinSdk sdk;
    private MaxReward reward;

    public MediationAdapterBase(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    protected AppLovinSdk getWrappingSdk() {
        return sdk;
    }

    /** Takes the ad unit's reward, the "amount" and "currency" server parameters. */
    protected void configureReward(MaxAdapterResponseParameters parameters) {
        Bundle serverParameters = parameters.getServerParameters();
        final int amount = serverParameters != null ? serverParameters.getInt("amount", 0) : 0;
        final String label = serverParameters != null ? serverParameters.getString("currency", "") : "";
        reward = new MaxReward() {
            @Override
            public int getAmount() { return amount; }

            @Override
            public String getLabel() { return label; }

            @Override
            public String toString() { return "MaxReward(" + amount + " " + label + ")"; }
        };
    }

    protected MaxReward getReward() {
        return reward;
    }
}
