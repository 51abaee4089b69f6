/*
 * Error codes handed to the user data callbacks.
 */
package com.ixdanix.spilsdk.utils.error;

public enum ErrorCodes {
    UserDataServerError
}
