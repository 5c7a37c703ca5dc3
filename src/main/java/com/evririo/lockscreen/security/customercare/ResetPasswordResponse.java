package com.evririo.lockscreen.security.customercare;

/**
 * The server's answer to a "forgot PIN" request: the code that resets the password.
 */
public class ResetPasswordResponse {

    private String code;

    public String getCode() {
        return code;
    }
}
