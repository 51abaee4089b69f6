package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK, which is a sign-in service served only as AARs that need the
 * Facebook app or web login. A request's result is the "request_id" of the result's
 * data, sent to the content's recipients.
 */
public class GameRequestDialog extends FacebookDialog<GameRequestContent, GameRequestDialog.Result> {

    public static class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }

    public GameRequestDialog(Activity activity) {
        super(activity, 1004);
    }

    @Override
    Result result(GameRequestContent content, Intent data) {
        return new Result(data.getStringExtra("request_id"), content.recipients == null ? new ArrayList<String>() : content.recipients);
    }
}
