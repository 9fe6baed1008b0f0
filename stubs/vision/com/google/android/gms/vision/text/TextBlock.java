// Stand-in for Google Play services text recognition (runs Debian's tesseract); not the real library.
package com.google.android.gms.vision.text;

import java.util.List;

/** A block of lines. */
public class TextBlock extends TextGroup {
    TextBlock(List<Line> lines) {
        super(lines, '\n');
    }
}
