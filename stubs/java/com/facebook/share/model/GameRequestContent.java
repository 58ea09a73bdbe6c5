// Stand-in for the Facebook SDK's GameRequestContent. No request service exists on this host, so the content keeps nothing.
package com.facebook.share.model;

import java.util.List;

public final class GameRequestContent {

    public static class Builder {

        public Builder setMessage(String message) {
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent();
        }
    }
}
