/*
 * Turns one JSON object into a map from each of its keys to a list of AdConfig built from that
 * key's array, and serves those lists by key. Keys whose value is not an array, or is an empty
 * array, get no entry, so getList returns null for them.
 */
package com.calvoria.ads.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdGroup {

    private Map<String, List<AdConfig>> listsByKey = new HashMap<>();

    public AdGroup(JSONObject jsonObject) {
        if (jsonObject != null && jsonObject.length() > 0) {
            Iterator<String> keyIterator = jsonObject.keys();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();

                JSONArray jsonArray = jsonObject.optJSONArray(key);
                if (jsonArray != null && jsonArray.length() > 0) {
                    int total = jsonArray.length();
                    List<AdConfig> configList = new ArrayList<>();

                    for (int i = 0; i < total; ++i) {
                        JSONObject obj = jsonArray.optJSONObject(i);
                        AdConfig config = new AdConfig(obj);
                        if (config != null) {
                            configList.add(config);
                        }
                    }

                    listsByKey.put(key, configList);
                }
            }
        }
    }

    public List<AdConfig> getList(String key) {
        // Returns the stored list itself, so a caller that sorts it, as AdManager does, reorders
        // it for every later caller.
        return listsByKey.get(key);
    }

    public boolean isEmpty() {
        return listsByKey.isEmpty();
    }
}
