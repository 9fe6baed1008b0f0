package com.dorvivio.whatthefont.fontdetail.model;

import java.io.Serializable;

/**
 * One font of the catalog: its style id, name, foundry and the URL of its store page.
 */
public class FontInfo implements Serializable {
    private final String mId;
    private final String mName;
    private final String mFoundryName;
    private final String mUrl;

    public FontInfo(String id, String name, String foundryName, String url) {
        mId = id;
        mName = name;
        mFoundryName = foundryName;
        mUrl = url;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getFoundryName() {
        return mFoundryName;
    }

    public String getUrl() {
        return mUrl;
    }
}
