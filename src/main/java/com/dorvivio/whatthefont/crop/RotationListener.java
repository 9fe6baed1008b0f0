/*
 * Callbacks for a rotation gesture: start, float degree updates, and end.
 */
package com.dorvivio.whatthefont.crop;

public interface RotationListener {
    void onRotationStart();

    void onRotation(float degrees);

    void onRotationEnd();
}
