// Stand-in for Google Play services text recognition (runs Debian's tesseract); not the real library.
package com.google.android.gms.vision.text;

import java.util.List;

/** A line of words. */
public class Line extends TextGroup {
    Line(List<Element> elements) {
        super(elements, ' ');
    }
}
