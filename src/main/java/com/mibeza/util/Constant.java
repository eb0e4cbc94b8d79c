/*
 * Holds the address that every request to the API server is posted to.
 */
package com.mibeza.util;

public class Constant {
    // The app's API server; on this machine its stand-in in stubs/api (see README).
    public static final String API_URL = "http://localhost:8080/api.php";
    public static int GET_SUCCESS_MSG;
}
