// Stand-in for Helpshift's com.helpshift.support.ApiConfig (the SDK can't be had here): the options
// a support screen is opened with.
package com.helpshift.support;

import java.util.Map;

/**
 * Holds only three options; the SDK's ApiConfig has more, such as requireEmail and
 * showSearchOnNewConversation, which this stub lacks.
 */
public class ApiConfig {
    public final Metadata customMetadata;
    public final Map<String, String[]> customIssueFields;
    public final Support.EnableContactUs enableContactUs;

    private ApiConfig(Builder builder) {
        customMetadata = builder.customMetadata;
        customIssueFields = builder.customIssueFields;
        enableContactUs = builder.enableContactUs;
    }

    public static class Builder {
        private Metadata customMetadata;
        private Map<String, String[]> customIssueFields;
        private Support.EnableContactUs enableContactUs = Support.EnableContactUs.ALWAYS;

        public Builder setCustomMetadata(Metadata customMetadata) {
            this.customMetadata = customMetadata;
            return this;
        }

        public Builder setCustomIssueFields(Map<String, String[]> customIssueFields) {
            this.customIssueFields = customIssueFields;
            return this;
        }

        public Builder setEnableContactUs(Support.EnableContactUs enableContactUs) {
            this.enableContactUs = enableContactUs;
            return this;
        }

        public ApiConfig build() {
            return new ApiConfig(this);
        }
    }
}
