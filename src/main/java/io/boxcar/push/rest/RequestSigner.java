package io.boxcar.push.rest;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs requests to the push backend and hashes values. Every result is lowercase hex, so it can
 * go into a url query unencoded.
 */
public final class RequestSigner {

    private RequestSigner() {
    }

    /**
     * HMAC-SHA1, keyed by the app secret, of method, host, path and body joined by newlines.
     */
    public static String sign(String method, String host, String path, String body, String secret) throws RESTException {
        // A null body signs as empty. Example: GET, host h, path /p and no body sign the text
        // "GET\nh\n/p\n".
        String text = method + "\n" + host + "\n" + path + "\n" + (body == null ? "" : body);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            // A null secret throws NullPointerException here, which neither catch handles.
            mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA1"));
            return hex(mac.doFinal(text.getBytes("UTF-8")));
        } catch (GeneralSecurityException e) {
            throw new RESTException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RESTException(e);
        }
    }

    /**
     * SHA-1 of the value, as hex.
     */
    public static String sign(String value) throws NoSuchAlgorithmException {
        return hash("SHA-1", value);
    }

    /**
     * SHA-256 of the value, as hex.
     */
    public static String digest(String value) throws NoSuchAlgorithmException {
        return hash("SHA-256", value);
    }

    private static String hash(String algorithm, String value) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance(algorithm);
        // String.valueOf turns a null value into the text "null", and that text is what gets
        // hashed.
        return hex(md.digest(String.valueOf(value).getBytes(java.nio.charset.Charset.forName("UTF-8"))));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Two digits per byte, high nibble first. Character.forDigit gives lowercase letters.
            // Example: byte 0x0a gives "0a".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
