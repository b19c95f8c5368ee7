// Stand-in for Helpshift's com.helpshift.InstallConfig (the SDK can't be had here): install options,
// none of which the app sets.
package com.helpshift;

public class InstallConfig {
    public static class Builder {
        public InstallConfig build() {
            return new InstallConfig();
        }
    }
}
