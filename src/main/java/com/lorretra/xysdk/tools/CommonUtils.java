package com.lorretra.xysdk.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CommonUtils {

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits.
     */
    public static String get32MD5Str(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking gives 0–255 and %02x pads to two digits, e.g. -1 → "ff", 10 → "0a"; 16
                // bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A mainland mobile number: 11 digits starting with 1 (callers strip the spaces first).
     */
    public static boolean isPhoneNumber(String phone) {
        // matches() needs the whole string to fit: "1" plus ten digits passes, twelve digits fail;
        // null gives false.
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * The request signature: MD5 of the params sorted by name, joined as k=v&k=v, followed by the
     * app secret. "sign" and "clientversion" are not signed.
     */
    public static String getContentSignature(List<RequestParam> params, String appSecret) {
        // Sorted on a copy, so the caller's order is kept.
        List<RequestParam> sorted = new ArrayList<>(params);
        Collections.sort(sorted, new Comparator<RequestParam>() {
            @Override
            public int compare(RequestParam a, RequestParam b) {
                // Case-sensitive order by char value, so "Z" sorts before "a".
                return a.getName().compareTo(b.getName());
            }
        });
        StringBuilder sb = new StringBuilder();
        for (RequestParam param : sorted) {
            if ("sign".equals(param.getName()) || "clientversion".equals(param.getName())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Values go in unencoded; e.g. b=2, a=1 and secret S sign "a=1&b=2S".
            sb.append(param.getName()).append('=').append(param.getValue());
        }
        return get32MD5Str(sb.append(appSecret).toString());
    }
}
