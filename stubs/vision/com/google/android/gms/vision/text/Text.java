// Stand-in for Google Play services text recognition (runs Debian's tesseract); not the real library.
package com.google.android.gms.vision.text;

import android.graphics.Rect;
import java.util.List;

public interface Text {
    String getValue();

    Rect getBoundingBox();

    List<? extends Text> getComponents();
}
