package com.dorvivio.whatthefont.tc.model;

/**
 * The OCR collection server's answer to a request for an upload URL.
 */
public class FullImageUploadUrlResult {
    private int statusCode;
    private String url;

    public int getStatusCode() {
        return statusCode;
    }

    public String getUrl() {
        return url;
    }
}
