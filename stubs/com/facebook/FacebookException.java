package com.facebook;

/**
 * Stand-in for the Facebook SDK, which is a sign-in service served only as AARs that need the
 * Facebook app or web login.
 */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
