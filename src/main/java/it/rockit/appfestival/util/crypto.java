package it.rockit.appfestival.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class crypto {
    /**
     * Lower-case hex SHA-1 of the text, used as the cached image's file name.
     */
    public static String SHA1(String text) {
        StringBuilder out = new StringBuilder();
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            for (byte b : md.digest(text.getBytes(StandardCharsets.UTF_8))) {
                out.append(String.format("%02x", b));
            }
        } catch (Exception e) {
            Log.error(e);
        }
        return out.toString();
    }
}
