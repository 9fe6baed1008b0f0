// Stand-in for Google Play services text recognition (runs Debian's tesseract); not the real library.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {
    private final Bitmap bitmap;

    Frame(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Used by the text recognizer (another package), hence public. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Builder {
        private Bitmap bitmap;

        public Builder setBitmap(Bitmap b) {
            bitmap = b;
            return this;
        }

        public Frame build() {
            return new Frame(bitmap);
        }
    }
}
