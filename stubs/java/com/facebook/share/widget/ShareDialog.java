// Stand-in for com.facebook.share.widget.ShareDialog (Facebook Android SDK), written for this
// build: the share service can't be had here. A share of valid content completes at once; the
// result goes back through the fragment's onActivityResult and CallbackManager, as the share
// screen's result would.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {

    private static final String EXTRA_ERROR = "com.facebook.stand_in.error";

    private final Fragment fragment;

    public ShareDialog(Fragment fragment) {
        this.fragment = fragment;
    }

    /** Links can be shared; no other content type is offered here. */
    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.SHARE_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_CANCELED) {
                            callback.onCancel();
                        } else if (data != null && data.hasExtra(EXTRA_ERROR)) {
                            callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
                        } else {
                            callback.onSuccess(new Sharer.Result());
                        }
                        return true;
                    }
                });
    }

    /** No content, or a link that is not http(s), fails with an error. */
    public void show(ShareLinkContent content) {
        Intent data = new Intent();
        if (content == null) {
            data.putExtra(EXTRA_ERROR, "Must provide non-null content to share");
        } else if (content.getContentUrl() != null
                && !"http".equalsIgnoreCase(content.getContentUrl().getScheme())
                && !"https".equalsIgnoreCase(content.getContentUrl().getScheme())) {
            data.putExtra(EXTRA_ERROR, "Content Url must be an http:// or https:// url");
        }
        CallbackManagerImpl.deliverResult(fragment, CallbackManagerImpl.SHARE_REQUEST_CODE, Activity.RESULT_OK, data);
    }
}
