package com.dorvivio.whatthefont.util;

import android.graphics.RectF;

import com.dorvivio.whatthefont.R;
import com.dorvivio.whatthefont.WhatTheFontApp;
import com.dorvivio.whatthefont.fontdetail.model.FontInfo;
import com.dorvivio.whatthefont.fontdetail.model.FontPrediction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds the identification request's crop area and reads the services' answers.
 */
public class IdentifiedFontFragmentHelper {

    /**
     * The area of the image to identify, with a margin around it; no area means the whole image.
     */
    public String getCropAreaJson(RectF cropArea, int margin) {
        JSONObject json = new JSONObject();
        try {
            if (cropArea != null) {
                json.put("left", cropArea.left).put("top", cropArea.top)
                        .put("right", cropArea.right).put("bottom", cropArea.bottom);
            }
            json.put("margin", margin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public ArrayList<String> getFontIdList(FontPrediction fontPrediction) {
        return new ArrayList<>(fontPrediction.getStyleIds());
    }

    /**
     * One FontInfo per requested id, in the order of the ids, filled from the catalog's hits; an id
     * the catalog did not answer keeps only its id.
     */
    public ArrayList<FontInfo> parseNewFontInfo(ArrayList<String> fontIds, JSONObject response) {
        HashMap<String, JSONObject> hits = new HashMap<>();
        JSONArray results = response == null ? null : response.optJSONArray("results");
        JSONArray hitArray = results == null || results.length() == 0 ? null
                : results.optJSONObject(0).optJSONArray("hits");
        for (int i = 0; hitArray != null && i < hitArray.length(); i++) {
            JSONObject hit = hitArray.optJSONObject(i);
            hits.put(hit.optString("style_id", hit.optString("objectID")), hit);
        }
        ArrayList<FontInfo> fontInfoList = new ArrayList<>();
        if (fontIds == null) {
            return fontInfoList;
        }
        for (String fontId : fontIds) {
            JSONObject hit = hits.get(fontId);
            JSONObject fontData = hit == null ? null : hit.optJSONObject("font_data");
            if (fontData == null) {
                fontInfoList.add(new FontInfo(fontId, null, null, null));
            } else {
                fontInfoList.add(new FontInfo(fontId, fontData.optString("name", null),
                        hit.optString("foundry_name", null), WhatTheFontApp.getInstance()
                        .getString(R.string.font_page_url, fontData.optString("handle"))));
            }
        }
        return fontInfoList;
    }
}
