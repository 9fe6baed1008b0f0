/*
 * Field-less object whose type alone carries the request it stands for.
 */
package com.dorvivio.whatthefont.camera.event;

public class OpenGalleryEvent {

    public OpenGalleryEvent() {

    }
}
