/*
 * build returns the builder's single instance and the fields are public, so later setter calls
 * change content already built; the real SDK builds a new immutable object read through getters.
 */
package com.facebook.share.model;

import java.util.List;

/**
 * Stand-in for the Facebook SDK, which is a sign-in service served only as AARs that need the
 * Facebook app or web login.
 */
public class GameRequestContent {

    public enum ActionType {
        SEND, TURN, ASKFOR
    }

    public String message;
    public String title;
    public ActionType actionType;
    public String data;
    public String objectId;
    public List<String> suggestions;
    public List<String> recipients;

    public static class Builder {
        private final GameRequestContent content = new GameRequestContent();

        public Builder setMessage(String message) {
            content.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            content.title = title;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            content.actionType = actionType;
            return this;
        }

        public Builder setData(String data) {
            content.data = data;
            return this;
        }

        public Builder setObjectId(String objectId) {
            content.objectId = objectId;
            return this;
        }

        public Builder setSuggestions(List<String> suggestions) {
            content.suggestions = suggestions;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            content.recipients = recipients;
            return this;
        }

        public GameRequestContent build() {
            return content;
        }
    }
}
