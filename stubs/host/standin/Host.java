// The host's setup for the start and the tests (not the app): a user who taps "Allow" in the
// permission dialogs, the device's camera and its gallery of photos.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;

public final class Host {
    private Host() {
    }

    public static void install(Context context) {
        shadowOf((Application) context.getApplicationContext()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS);
    }
}
