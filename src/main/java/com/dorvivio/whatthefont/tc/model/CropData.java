package com.dorvivio.whatthefont.tc.model;

import java.util.ArrayList;

/**
 * The words detected in an uploaded photo.
 */
public class CropData {
    private ArrayList<WordDetected> textAnnotations;

    public void setTextAnnotations(ArrayList<WordDetected> textAnnotations) {
        this.textAnnotations = textAnnotations;
    }
}
