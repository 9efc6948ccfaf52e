package com.lorretra.xysdk.tools;

/**
 * A form parameter; a null value is sent (and signed) as "".
 */
public class NameValuePair implements RequestParam {
    private String name;
    private String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        // Returning "" keeps URLEncoder.encode from getting null. The name has no such default.
        return value == null ? "" : value;
    }
}
