package com.lorretra.xysdk.tools;

/**
 * One form parameter of a server request.
 */
public interface RequestParam {
    String getName();

    /**
     * Both the name and the value are URL-encoded when sent, and URLEncoder does not accept null.
     */
    String getValue();
}
