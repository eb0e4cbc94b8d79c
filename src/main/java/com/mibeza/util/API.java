/*
 * Turns text into UTF-8 bytes and then single-line Base64, the form SignInActivity's requests use.
 */
package com.mibeza.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class API {
    public static String toBase64(String input) {
        return Base64.encodeToString(input.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
