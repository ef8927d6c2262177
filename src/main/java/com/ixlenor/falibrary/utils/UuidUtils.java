/*
 * Returns a random UUID as 32 hex characters, with its four hyphens removed.
 */
package com.ixlenor.falibrary.utils;

import java.util.UUID;

public class UuidUtils {

    public static String generateUuid() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }
}
