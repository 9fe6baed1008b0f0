package com.dorvivio.whatthefont.util;

/**
 * Flash modes the camera screen cycles through.
 */
public enum CameraFlashMode {
    AUTO, ON, OFF
}
