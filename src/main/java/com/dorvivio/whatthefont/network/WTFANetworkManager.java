package com.dorvivio.whatthefont.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorvivio.whatthefont.R;
import com.dorvivio.whatthefont.WhatTheFontApp;
import com.dorvivio.whatthefont.fontdetail.AlgoliaRequestPayload;
import com.dorvivio.whatthefont.fontdetail.model.FontPrediction;
import com.dorvivio.whatthefont.tc.model.FullImageUploadUrlResult;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Calls the font services, whose address is the font_service_url setting. The asynchronous calls
 * run on a worker thread and answer their handler on the main thread; the synchronous ones are for
 * callers that already run off the main thread.
 */
public class WTFANetworkManager {
    private static WTFANetworkManager sInstance;

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Gson mGson = new Gson();

    public static synchronized WTFANetworkManager instance(Context context) {
        if (sInstance == null) {
            sInstance = new WTFANetworkManager();
        }
        return sInstance;
    }

    /**
     * Sends the cropped image to the identification service. The answer carries its own code, which
     * is not 200 when the service refused the image.
     */
    public void getNewPredictionAsync(Context context, final byte[] jpeg, final String cropAreaJson,
                                      final WTFAAsyncHandler<FontPrediction> handler) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = baseUrl() + "identify?crop_area=" + URLEncoder.encode(cropAreaJson, "UTF-8");
                    String response = request(url, "image/jpeg", jpeg);
                    deliver(handler, mGson.fromJson(response, FontPrediction.class), null);
                } catch (Exception e) {
                    deliver(handler, null, e);
                }
            }
        });
    }

    /**
     * Asks the font catalog for the fonts with these style ids; the handler gets the raw JSON answer.
     */
    public void getFontInformation(Context context, ArrayList<String> fontIds,
                                   final WTFAAsyncHandler<String> handler) {
        StringBuilder filters = new StringBuilder();
        for (String fontId : fontIds) {
            filters.append(filters.length() == 0 ? "" : " OR ").append("style_id:").append(fontId);
        }
        AlgoliaRequestPayload payload = new AlgoliaRequestPayload("fonts", null, null, null, false,
                null, 0, 0, null, filters.toString());
        final byte[] body = mGson.toJson(payload).getBytes();
        final String url = baseUrl() + "catalog";
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    deliver(handler, request(url, "application/json", body), null);
                } catch (Exception e) {
                    deliver(handler, null, e);
                }
            }
        });
    }

    /**
     * Asks the OCR collection server where to upload a photo. Returns null when it can't be asked.
     */
    public FullImageUploadUrlResult getFullImageUploadUrl(Context context) {
        try {
            String response = request(baseUrl() + "upload-url", null, null);
            return mGson.fromJson(response, FullImageUploadUrlResult.class);
        } catch (Exception e) {
            return null;
        }
    }

    public void uploadDataToOCRServer(Context context, String url, String json) {
        try {
            request(url, "application/json", json.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Read from the application, because a screen's answer may come after it has left its activity.
     */
    private static String baseUrl() {
        return WhatTheFontApp.getInstance().getString(R.string.font_service_url);
    }

    private <T> void deliver(final WTFAAsyncHandler<T> handler, final T result, final Exception error) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onCallbackDone(result, error);
            }
        });
    }

    /**
     * GETs the URL, or POSTs the body when there is one, and returns the answer's text, also for an
     * error status.
     */
    private String request(String url, String contentType, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
                    : connection.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; in != null && (read = in.read(buffer)) != -1; ) {
                answer.write(buffer, 0, read);
            }
            return answer.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
