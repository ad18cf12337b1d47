/*
 * Parses a JSON array into AdConfig entries, keeping those whose position code
 * ActivityUtil.isEmpty does not report as empty and whose platform is not -1. Kept entries go both
 * into an insertion-ordered map by platform id and into a list, so lookups work by platform id or
 * by position.
 */
package com.calvoria.ads.report;

import com.calvoria.ij.util.ActivityUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlatformList {

	/**
	 * A repeated platform id replaces the stored config but keeps its first insertion position,
	 * while platformList keeps every copy, so getFirst and getByIndex(0) can return different
	 * configs.
	 */
	private LinkedHashMap<Integer, AdConfig> platformsById = new LinkedHashMap<>();
	private List<AdConfig> platformList= new ArrayList<>();

	public PlatformList(JSONArray jsonArray) {
		if (jsonArray != null && jsonArray.length() > 0) {

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				AdConfig cfg = new AdConfig(jsonObject);
				if (!ActivityUtil.isEmpty(cfg.getPositionCode()) && -1 != cfg.getAdPlatform()) {
					platformsById.put(cfg.getAdPlatform(), cfg);
					platformList.add(cfg);
				}
			}
		}
	}

	public AdConfig getFirst() {
		if (platformsById.isEmpty())
			return null;
		else {
			Map.Entry<Integer, AdConfig> first = platformsById.entrySet().iterator().next();
			return first.getValue();
		}
	}

	public AdConfig getById(int adPlatform) {
		return platformsById.get(adPlatform);
	}

	public AdConfig getByIndex(int index) {
		return !isEmpty() && index >= 0 && index < platformList.size() ? platformList.get(index) : null;
	}
	
	public boolean isEmpty() {
		return platformsById.isEmpty();
	}
}
