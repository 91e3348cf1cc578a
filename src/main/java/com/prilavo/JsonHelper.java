/*
 * Holds only private static helpers: two print an exception's stack trace, one makes an empty
 * JSONObject and one does nothing.
 */
package com.prilavo;

import org.json.JSONObject;

public final class JsonHelper {
    private static void reportError(Exception e) {
        e.printStackTrace();
    }

    private static void reportException(Exception e) {
        e.printStackTrace();
    }

    private static JSONObject newJsonObject() {
        return new JSONObject();
    }
    private static void doNothing() {
    }
}
