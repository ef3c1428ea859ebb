/*
 * Parses the stored ad weighting JSON into an AdmobTrack with one NativeBean per array element, in
 * array order.
 */
package com.valribex.phonex.util;

import android.content.Context;

import com.valribex.phonex.model.AdmobTrack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the native ad weighting, a JSON list such as [{"ad":"Admob","quantity":2}], from the
 * "ad_track" preferences. Gives null when none is stored.
 */
public class AdTrackProvider {

    public static AdmobTrack getTrack(Context context) {
        String json = context.getSharedPreferences("ad_track", Context.MODE_PRIVATE).getString("native", null);
        if (json == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(json);
            List<AdmobTrack.NativeBean> beans = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // Every element needs both keys; getString and getInt throw on a missing key or a
                // wrong type.
                beans.add(new AdmobTrack.NativeBean(item.getString("ad"), item.getInt("quantity")));
            }
            return new AdmobTrack(beans);
        } catch (JSONException e) {
            return null;
        }
    }
}
