package com.dorvivio.whatthefont.fontdetail.model;

import java.util.List;

/**
 * The identification service's answer: a status code and message, the matching style ids best
 * first, and a quality for each match.
 */
public class FontPrediction {
    private int code;
    private String message;
    private List<String> styleIds;
    private List<Data> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getStyleIds() {
        return styleIds;
    }

    public List<Data> getData() {
        return data;
    }

    /**
     * One match; the quality is a number in a string, as the service sends it.
     */
    public static class Data {
        private String quality;

        public String getQuality() {
            return quality;
        }
    }
}
