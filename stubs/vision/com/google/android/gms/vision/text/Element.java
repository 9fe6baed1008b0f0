// Stand-in for Google Play services text recognition (runs Debian's tesseract); not the real library.
package com.google.android.gms.vision.text;

import android.graphics.Rect;
import java.util.Collections;
import java.util.List;

public class Element implements Text {
    private final String value;
    private final Rect box;

    Element(String value, Rect box) {
        this.value = value;
        this.box = box;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public Rect getBoundingBox() {
        return new Rect(box);
    }

    @Override
    public List<? extends Text> getComponents() {
        return Collections.emptyList();
    }
}
