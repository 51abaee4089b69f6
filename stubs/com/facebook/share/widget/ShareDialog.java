package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK, which is a sign-in service served only as AARs that need the
 * Facebook app or web login. A shared link's result is the "post_id" of the result's
 * data.
 */
public class ShareDialog extends FacebookDialog<ShareLinkContent, Sharer.Result> {

    public ShareDialog(Activity activity) {
        super(activity, 1002);
    }

    public static boolean canShow(Class<ShareLinkContent> contentType) {
        return true;
    }

    @Override
    Sharer.Result result(ShareLinkContent content, Intent data) {
        return new Sharer.Result(data.getStringExtra("post_id"));
    }
}
