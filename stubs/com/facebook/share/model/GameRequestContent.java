// Stand-in for the Facebook SDK's GameRequestContent.
package com.facebook.share.model;

import java.util.List;

/**
 * Holds only message, recipients and filters. The SDK's class also has title, data, action type,
 * object id and suggestions.
 */
public final class GameRequestContent {
    public enum Filters {
        APP_USERS, APP_NON_USERS, EVERYBODY
    }

    private final String message;
    private final List<String> recipients;
    private final Filters filters;

    private GameRequestContent(Builder builder) {
        this.message = builder.message;
        this.recipients = builder.recipients;
        this.filters = builder.filters;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public Filters getFilters() {
        return filters;
    }

    public static final class Builder {
        private String message;
        private List<String> recipients;
        private Filters filters;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            this.recipients = recipients;
            return this;
        }

        public Builder setFilters(Filters filters) {
            this.filters = filters;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
