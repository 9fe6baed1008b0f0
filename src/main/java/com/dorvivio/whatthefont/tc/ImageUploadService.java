/*
 * Uploads an image for text recognition on the IntentService worker thread. The static starter
 * packs an image path, target size, orientation, gallery flag and detected words into an Intent.
 * onHandleIntent unpacks these values and passes them to the upload step. That step loads the
 * bitmap, base-64 encodes it, and wraps it with the word list in a request that Gson turns into
 * JSON. It then fetches an upload URL and posts the JSON there only when the URL lookup succeeded.
 */
package com.dorvivio.whatthefont.tc;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dorvivio.whatthefont.network.WTFANetworkManager;
import com.dorvivio.whatthefont.tc.model.CropData;
import com.dorvivio.whatthefont.tc.model.FullImageUploadUrlResult;
import com.dorvivio.whatthefont.tc.model.ImageUploadRequest;
import com.dorvivio.whatthefont.tc.model.WordDetected;
import com.dorvivio.whatthefont.util.Util;

import java.util.ArrayList;

public class ImageUploadService extends IntentService {

    /**
     * onHandleIntent ignores any intent whose action differs from this one.
     */
    private static final String ACTION_IMAGE_UPLOAD = "ACTION_IMAGE_UPLOAD";

    public ImageUploadService() {
        super("ImageUploadService");
    }

    /**
     * These keys are shared by the starter and the handler, so each value must be written and read
     * under the same key.
     */
    private static final String KEY_IMAGE_PATH = "KEY_IMAGE_PATH";
    private static final String KEY_AVAILABLE_WIDTH = "KEY_AVAILABLE_WIDTH";
    private static final String KEY_AVAILABLE_HEIGHT = "KEY_AVAILABLE_HEIGHT";
    private static final String KEY_ORIENTATION = "KEY_ORIENTATION";
    private static final String KEY_FROM_GALLERY = "KEY_FROM_GALLERY";
    private static final String KEY_WORD_LIST = "KEY_WORD_LIST";

    /**
     * Callers should start the upload through this method so the action and keys match what
     * onHandleIntent expects.
     */
    public static void startActionImageUpload(Context context, String imagePath, int availableWidth,
                                              int availableHeight, int orientation, boolean isFromGallery, ArrayList<WordDetected> detectedWords) {
        Intent intent = new Intent(context, ImageUploadService.class);
        intent.setAction(ACTION_IMAGE_UPLOAD);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_IMAGE_PATH, imagePath);
        bundle.putInt(KEY_AVAILABLE_WIDTH, availableWidth);
        bundle.putInt(KEY_AVAILABLE_HEIGHT, availableHeight);
        bundle.putInt(KEY_ORIENTATION, orientation);
        bundle.putBoolean(KEY_FROM_GALLERY, isFromGallery);
        bundle.putParcelableArrayList(KEY_WORD_LIST, detectedWords);
        intent.putExtras(bundle);
        context.startService(intent);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // The service can receive a null intent, in which case nothing is done.
        if (intent != null) {
            final String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            if (ACTION_IMAGE_UPLOAD.equals(action)) {
                // Missing int keys read as 0 and a missing boolean reads as false. The word list
                // is read from the intent extras, which hold the same bundle the starter put
                // there.
                handleActionImageUpload(bundle.getString(KEY_IMAGE_PATH),
                        bundle.getInt(KEY_AVAILABLE_WIDTH),
                        bundle.getInt(KEY_AVAILABLE_HEIGHT),
                        bundle.getInt(KEY_ORIENTATION),
                        bundle.getBoolean(KEY_FROM_GALLERY),
                        intent.getParcelableArrayListExtra(KEY_WORD_LIST));
            }
        }
    }


    private void handleActionImageUpload(String imagePath, int availableWidth, int availableHeight,
                                         int orientation, boolean isFromGallery, ArrayList<WordDetected> wordsList) {
        // Loading, encoding and the network calls below block, which is acceptable because
        // IntentService runs this off the main thread.
        Bitmap bitmap = Util.loadImageFromStorage(imagePath, isFromGallery, availableWidth,
                availableHeight, orientation);

        // Next convert this Bitmap into a base-64 encoded String
        String encodedImageData = Util.getBase64StringFromBitmap(bitmap);

        CropData cropData = new CropData();
        cropData.setTextAnnotations(wordsList);

        ImageUploadRequest imageUploadRequest = new ImageUploadRequest();
        imageUploadRequest.setDataSource("android-sdk");
        imageUploadRequest.setReferrer("android");
        imageUploadRequest.setBase64String(encodedImageData);
        imageUploadRequest.setCropData(cropData);

        Gson gson = new Gson();
        String requestJson = gson.toJson(imageUploadRequest, ImageUploadRequest.class);

        // A fresh upload URL is requested for every upload rather than cached.
        FullImageUploadUrlResult imageUploadUrlResult = WTFANetworkManager.instance(this).
                getFullImageUploadUrl(this);

        // If the lookup returned null, a status other than 200 or an empty URL, the request is
        // dropped without a retry.
        if (imageUploadUrlResult != null && imageUploadUrlResult.getStatusCode() == 200 &&
                !TextUtils.isEmpty(imageUploadUrlResult.getUrl())) {
            String url = imageUploadUrlResult.getUrl();
            WTFANetworkManager.instance(this).uploadDataToOCRServer(this, url, requestJson);
        }
    }
}
