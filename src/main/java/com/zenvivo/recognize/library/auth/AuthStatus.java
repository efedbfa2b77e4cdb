/*
 * Static hook that RecognizeResponseParser calls with each token authorization result.
 */
package com.zenvivo.recognize.library.auth;

public class AuthStatus {

    public static void setAuthorized(boolean authorized) {}
}
