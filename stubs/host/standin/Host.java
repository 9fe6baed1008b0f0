// The host's setup for the start and the tests (not the app): a user who taps "Allow" in the
// permission dialogs, the font services, the device's gallery of photos and its camera.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;

import com.dorvivio.whatthefont.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class Host {
    private Host() {
    }

    /** The camera sees cameraJpeg; the gallery holds the photos of the folder. */
    public static void install(Context context, File gallery, File cameraJpeg) {
        shadowOf((Application) context.getApplicationContext()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS);
        FontServiceStandIn.start(Uri.parse(context.getString(R.string.font_service_url)).getPort(),
                new File("target/uploads"));
        MediaStoreStandIn.install(gallery);
        StandInCamera.install(context, cameraJpeg);
    }

    /** A JPEG photo of dark text lines on light ground. */
    public static File photo(int width, int height, Typeface typeface, String... lines) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(245, 245, 240));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(20, 20, 20));
        paint.setTypeface(typeface);
        paint.setTextSize(height / (lines.length * 2.5f));
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], width / 12f, height * (i + 1) / (lines.length + 1f), paint);
        }
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }
}
