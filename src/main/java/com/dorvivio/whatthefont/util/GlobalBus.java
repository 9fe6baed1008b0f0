package com.dorvivio.whatthefont.util;

import com.squareup.otto.Bus;

/**
 * The one event bus of the app. It posts on the main thread only.
 */
public class GlobalBus {
    private static Bus sBus;

    public static Bus getBus() {
        if (sBus == null) {
            sBus = new Bus();
        }
        return sBus;
    }
}
