package com.dorvivio.whatthefont.util;

/**
 * App-wide constants.
 */
public class Const {
    /**
     * Part of every newsletter link that the newsletter screen reports when it is tapped.
     */
    public static final String NEWSLETTER_URL_MARKER = "newsletter";
}
