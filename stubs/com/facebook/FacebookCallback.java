package com.facebook;

/**
 * Stand-in for the Facebook SDK, which is a sign-in service served only as AARs that need the
 * Facebook app or web login.
 */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
