package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.share.model.AppInviteContent;

/**
 * Stand-in for the Facebook SDK, which is a sign-in service served only as AARs that need the
 * Facebook app or web login. An invite's result is the extras of the result's data.
 */
public class AppInviteDialog extends FacebookDialog<AppInviteContent, AppInviteDialog.Result> {

    public static class Result {
        private final Bundle data;

        Result(Bundle data) {
            this.data = data;
        }

        public Bundle getData() {
            return data;
        }
    }

    public AppInviteDialog(Activity activity) {
        super(activity, 1003);
    }

    @Override
    Result result(AppInviteContent content, Intent data) {
        return new Result(data.getExtras() == null ? new Bundle() : data.getExtras());
    }
}
