// Stand-in for the camera device under Robolectric: one back camera whose still captures are the bytes of a JPEG file; written for the tests and the start, not the app.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.util.Size;
import android.view.TextureView;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Adds camera "0" (back-facing, sensor at 90 degrees, with a flash) to Robolectric's CameraManager.
 * Every capture that targets an ImageReader delivers the bytes of the JPEG file given to install.
 * Needs the shadows StandInCaptureSession and StandInImageReader (robolectric.properties).
 */
public final class StandInCamera {
    /** HAL_PIXEL_FORMAT_BLOB: the internal format that StreamConfigurationMap reports as ImageFormat.JPEG. */
    private static final int HAL_PIXEL_FORMAT_BLOB = 0x21;

    private static volatile File jpegFile;
    private static volatile CaptureRequest lastRepeatingRequest;

    private StandInCamera() {
    }

    public static void install(Context context, File jpeg) {
        jpegFile = jpeg;
        lastRepeatingRequest = null;
        // The file's own size is offered for both the JPEG and the preview.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(jpeg.getPath(), bounds);
        Size size = bounds.outWidth > 0 ? new Size(bounds.outWidth, bounds.outHeight) : new Size(1920, 1080);

        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(HAL_PIXEL_FORMAT_BLOB, size)
                .addOutputSize(size)
                .build());
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);

        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            if (Arrays.asList(manager.getCameraIdList()).contains("0")) {
                shadowOf(manager).removeCamera("0");
            }
        } catch (CameraAccessException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(manager).addCamera("0", characteristics);
    }

    /** The last request given to setRepeatingRequest (the preview), or null. */
    public static CaptureRequest lastRepeatingRequest() {
        return lastRepeatingRequest;
    }

    /**
     * Gives the view a SurfaceTexture, so isAvailable() is true. If the view already has a
     * listener (the fragment resumed before), it is told, as a real view would tell it.
     */
    public static void makeAvailable(TextureView view) {
        if (view.isAvailable()) {
            return;
        }
        view.setSurfaceTexture(new SurfaceTexture(false));
        TextureView.SurfaceTextureListener listener = view.getSurfaceTextureListener();
        if (listener != null) {
            listener.onSurfaceTextureAvailable(view.getSurfaceTexture(), view.getWidth(), view.getHeight());
        }
    }

    static void recordRepeating(CaptureRequest request) {
        lastRepeatingRequest = request;
    }

    static byte[] jpegBytes() {
        try {
            return Files.readAllBytes(jpegFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
