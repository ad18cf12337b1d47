/*
 * Holds ad configs grouped by ad type and position code, and picks which config to serve for
 * banner, splash, interstitial, reward, reward native and native custom requests. The constructor
 * parses a JSON array into one AdGroup per type. Each getXxxAd method maps a running request count
 * onto a slot table built from the configs' proportions. Each getXxxByOrder method returns the
 * config that follows a given one in orderIndex order, wrapping round to the first. Slot tables
 * live in one map per ad kind and are rebuilt when a lookup misses, while order tables are cached
 * per position code on first use; pickWeighted gives a random weighted choice instead of the
 * count-driven one.
 */
package com.calvoria.ads.report;

import com.calvoria.ij.util.AdLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdManager {

	/**
	 * Maps an ad type number to its group; types whose Data gave no lists are left out, so
	 * getGroup returns null for them. The getters read 0 for banner, 1 for splash, 2 for
	 * interstitial, 3 for both reward and reward native, and 4 for native custom.
	 */
	private Map<Integer, AdGroup> groupsByType = new HashMap<>();

	/**
	 * Slot number (1..sum of proportions) to the config that owns that slot. Each map holds the
	 * slots of whichever positionCode last rebuilt it; a slot owned by another positionCode's
	 * config makes the map rebuild.
	 */
	private Map<Integer, AdConfig> bannerWeights = new HashMap<>();
	/**
	 * Same slot layout as bannerWeights, one table per ad kind; reward and reward native read the
	 * same group but keep separate tables, so neither rebuild disturbs the other.
	 */
	private Map<Integer, AdConfig> interstitialWeights = new HashMap<>();
	private Map<Integer, AdConfig> rewardWeights = new HashMap<>();
	private Map<Integer, AdConfig> rewardNativeWeights = new HashMap<>();
	private Map<Integer, AdConfig> splashWeights = new HashMap<>();
	private Map<Integer, AdConfig> nativeCustomWeights = new HashMap<>();

	/**
	 * Per position code, a successor table from a config's platform&positionCode key to the config
	 * after it in orderIndex order. Filled lazily by the getXxxByOrder methods and never cleared
	 * within this class, so a table stays as first built for the life of this manager.
	 */
	private Map<String, Map<String, AdConfig>> bannerOrders = new HashMap<>();
	private Map<String, Map<String, AdConfig>> interstitialOrders = new HashMap<>();
	private Map<String, Map<String, AdConfig>> rewardOrders = new HashMap<>();
	private Map<String, Map<String, AdConfig>> rewardNativeOrders = new HashMap<>();
	private Map<String, Map<String, AdConfig>> splashOrders = new HashMap<>();
	private Map<String, Map<String, AdConfig>> nativeCustomOrders = new HashMap<>();

	public AdManager(JSONArray jsonArray) {

		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject itemObject = jsonArray.optJSONObject(i);
				// Items lacking either field are skipped; optInt also yields -1 when AdType is not
				// a number, which the next check then rejects.
				if (itemObject != null && itemObject.has("AdType") && itemObject.has("Data")) {
					int adType = itemObject.optInt("AdType", -1);
					JSONObject jsonObject = itemObject.optJSONObject("Data");
					if (adType != -1 && jsonObject != null) {
						AdGroup group = new AdGroup(jsonObject);
						// Empty groups are dropped so isEmpty and getGroup treat that type as
						// unconfigured; a later item with the same AdType replaces the earlier
						// group.
						if (!group.isEmpty()) {
							groupsByType.put(adType, group);
						}
					}
				}
			}
		}
	}

	/**
	 * Turns the weights into running upper bounds and returns the index of the first bound at or
	 * above a random draw from 1 to their sum. Example: weights {2, 0, 3} give bounds {2, 2, 5}; a
	 * draw of 1 or 2 returns 0, a draw of 3 to 5 returns 2, and index 1 is never returned because
	 * its bound equals the one before. The sum must be positive, since Random.nextInt throws
	 * IllegalArgumentException for a bound of zero or less; pickWeighted checks this before
	 * calling.
	 */
	private int pickWeightedIndex(int[] weights) {
		int[][] intervals = new int[weights.length][2];

		int startPoint = 0;

		for (int i = 0; i < weights.length; ++i) {
			final int weight = weights[i];
			startPoint += weight;
			intervals[i][0] = i;
			intervals[i][1] = startPoint;
		}
		// The +1 shifts the draw to 1..sum so it lines up with the inclusive upper bounds tested
		// below.
		final int rand = new Random().nextInt(startPoint) + 1;

		for (int i = 0; i < intervals.length; i++) {
			// Bounds rise monotonically, so the first one reaching the draw belongs to the
			// interval that contains it.
			if (rand <= intervals[i][1]) {
				return intervals[i][0];
			}
		}
		return intervals[0][0];
	}

	// banner
	private Map<String, AdConfig> buildBannerOrders(String positionCode) {
		// Builds the successor table for one banner position code, or returns null when the group
		// or its list is missing or empty.
		AdGroup bannerGroup = getGroup(0);
		List<AdConfig> adconfigList = bannerGroup != null ? bannerGroup.getList(positionCode) : null;
		if (adconfigList != null && adconfigList.size() != 0) {
			// Sorts the group's own list in place by orderIndex, which also changes the order
			// getList returns afterwards.
			Collections.sort(adconfigList, new Comparator<AdConfig>() {
               @Override
               public int compare(AdConfig first, AdConfig second) {
                   return Integer.compare(first.getOrderIndex(), second.getOrderIndex());
               }
            });
			int total = adconfigList.size();
			Map<String, AdConfig> orderMap = new HashMap<>();
			for (int i = 0; i < total; ++i) {
				AdConfig crtConf = adconfigList.get(i);
				// Keys combine platform and position code with "&", the same form the
				// getXxxByOrder methods build from currentConfig.
				String key = crtConf.getAdPlatform() + "&" + crtConf.getPositionCode();
				// The last config wraps to the first, so sorted A, B, C gives A to B, B to C and C
				// to A; a single config maps to itself.
				if ((i + 1) == total) {
					orderMap.put(key, adconfigList.get(0));
				} else {
					AdConfig nextConf = adconfigList.get(i + 1);
					String nextkey = nextConf.getAdPlatform() + "&" + nextConf.getPositionCode();
					// Adjacent configs sharing a key add no entry here; the key takes its
					// successor from the last member of the run, so sorted A1, A2, B with A1 and
					// A2 sharing a key maps that key to B. A key seen again further on overwrites
					// its earlier entry.
					if (!key.equals(nextkey)) {
						orderMap.put(key, nextConf);
					}
				}
			}
			return orderMap;
		} else {
			return null;
		}
	}

	/**
	 * Same construction as buildBannerOrders, over group 2.
	 */
	private Map<String, AdConfig> buildInterstitialOrders(String positionCode) {
		AdGroup interstitialGroup = getGroup(2);
		List<AdConfig> adconfigList = interstitialGroup != null ? interstitialGroup.getList(positionCode) : null;
		if (adconfigList != null && adconfigList.size() != 0) {
			Collections.sort(adconfigList, new Comparator<AdConfig>() {
	               @Override
	               public int compare(AdConfig first, AdConfig second) {
	                   return Integer.compare(first.getOrderIndex(), second.getOrderIndex());
	               }
	            });
			int total = adconfigList.size();
			Map<String, AdConfig> orderMap = new HashMap<>();
			for (int i = 0; i < total; ++i) {
				AdConfig crtConf = adconfigList.get(i);
				String key = crtConf.getAdPlatform() + "&" + crtConf.getPositionCode();
				if ((i + 1) == total) {
					orderMap.put(key, adconfigList.get(0));
				} else {
					AdConfig nextConf = adconfigList.get(i + 1);
					String nextkey = nextConf.getAdPlatform() + "&" + nextConf.getPositionCode();
					if (!key.equals(nextkey)) {
						orderMap.put(key, nextConf);
					}
				}
			}
			return orderMap;
		} else {
			return null;
		}
	}

	/**
	 * Same construction as buildBannerOrders, over group 3.
	 */
	private Map<String, AdConfig> buildRewardOrders(String positionCode) {
		AdGroup rewardGroup = getGroup(3);
		List<AdConfig> adconfigList = rewardGroup != null ? rewardGroup.getList(positionCode) : null;
		if (adconfigList != null && adconfigList.size() != 0) {
			Collections.sort(adconfigList, new Comparator<AdConfig>() {
	               @Override
	               public int compare(AdConfig first, AdConfig second) {
	                   return Integer.compare(first.getOrderIndex(), second.getOrderIndex());
	               }
	            });
			int total = adconfigList.size();
			Map<String, AdConfig> orderMap = new HashMap<>();
			for (int i = 0; i < total; ++i) {
				AdConfig crtConf = adconfigList.get(i);
				String key = crtConf.getAdPlatform() + "&" + crtConf.getPositionCode();
				if ((i + 1) == total) {
					orderMap.put(key, adconfigList.get(0));
				} else {
					AdConfig nextConf = adconfigList.get(i + 1);
					String nextkey = nextConf.getAdPlatform() + "&" + nextConf.getPositionCode();
					if (!key.equals(nextkey)) {
						orderMap.put(key, nextConf);
					}
				}
			}
			return orderMap;
		} else {
			return null;
		}
	}

	/**
	 * Reads group 3 like buildRewardOrders, but its result is cached separately in
	 * rewardNativeOrders.
	 */
	private Map<String, AdConfig> buildRewardNativeOrders(String positionCode) {
		AdGroup rewardNativeGroup = getGroup(3);
		List<AdConfig> adconfigList = rewardNativeGroup != null ? rewardNativeGroup.getList(positionCode) : null;
		if (adconfigList != null && adconfigList.size() != 0) {
			Collections.sort(adconfigList, new Comparator<AdConfig>() {
	               @Override
	               public int compare(AdConfig first, AdConfig second) {
	                   return Integer.compare(first.getOrderIndex(), second.getOrderIndex());
	               }
	            });
			int total = adconfigList.size();
			Map<String, AdConfig> orderMap = new HashMap<>();
			for (int i = 0; i < total; ++i) {
				AdConfig crtConf = adconfigList.get(i);
				String key = crtConf.getAdPlatform() + "&" + crtConf.getPositionCode();
				if ((i + 1) == total) {
					orderMap.put(key, adconfigList.get(0));
				} else {
					AdConfig nextConf = adconfigList.get(i + 1);
					String nextkey = nextConf.getAdPlatform() + "&" + nextConf.getPositionCode();
					if (!key.equals(nextkey)) {
						orderMap.put(key, nextConf);
					}
				}
			}
			return orderMap;
		} else {
			return null;
		}
	}

	/**
	 * Same construction as buildBannerOrders, over group 1.
	 */
	private Map<String, AdConfig> buildSplashOrders(String positionCode) {
		AdGroup splashGroup = getGroup(1);
		List<AdConfig> adconfigList = splashGroup != null ? splashGroup.getList(positionCode) : null;
		if (adconfigList != null && adconfigList.size() != 0) {
			Collections.sort(adconfigList, new Comparator<AdConfig>() {
	               @Override
	               public int compare(AdConfig first, AdConfig second) {
	                   return Integer.compare(first.getOrderIndex(), second.getOrderIndex());
	               }
	            });
			int total = adconfigList.size();
			Map<String, AdConfig> orderMap = new HashMap<>();
			for (int i = 0; i < total; ++i) {
				AdConfig crtConf = adconfigList.get(i);
				String key = crtConf.getAdPlatform() + "&" + crtConf.getPositionCode();
				if ((i + 1) == total) {
					orderMap.put(key, adconfigList.get(0));
				} else {
					AdConfig nextConf = adconfigList.get(i + 1);
					String nextkey = nextConf.getAdPlatform() + "&" + nextConf.getPositionCode();
					if (!key.equals(nextkey)) {
						orderMap.put(key, nextConf);
					}
				}
			}
			return orderMap;
		} else {
			return null;
		}
	}

	/**
	 * Same construction as buildBannerOrders, over group 4.
	 */
	private Map<String, AdConfig> buildNativeCustomOrders(String positionCode) {
		AdGroup nativeCustomGroup = getGroup(4);
		List<AdConfig> adconfigList = nativeCustomGroup != null ? nativeCustomGroup.getList(positionCode) : null;
		if (adconfigList != null && adconfigList.size() != 0) {
			Collections.sort(adconfigList, new Comparator<AdConfig>() {
	               @Override
	               public int compare(AdConfig first, AdConfig second) {
	                   return Integer.compare(first.getOrderIndex(), second.getOrderIndex());
	               }
	            });
			int total = adconfigList.size();
			Map<String, AdConfig> orderMap = new HashMap<>();
			for (int i = 0; i < total; ++i) {
				AdConfig crtConf = adconfigList.get(i);
				String key = crtConf.getAdPlatform() + "&" + crtConf.getPositionCode();
				if ((i + 1) == total) {
					orderMap.put(key, adconfigList.get(0));
				} else {
					AdConfig nextConf = adconfigList.get(i + 1);
					String nextkey = nextConf.getAdPlatform() + "&" + nextConf.getPositionCode();
					if (!key.equals(nextkey)) {
						orderMap.put(key, nextConf);
					}
				}
			}
			return orderMap;
		} else {
			return null;
		}
	}

	/**
	 * Maps a request count onto the banner slot table, so successive counts walk through the
	 * configs in orderIndex order, each config taking as many consecutive counts as its
	 * proportion. Logs and returns null when the position has no configs or their proportions sum
	 * to zero.
	 */
	public synchronized AdConfig getBannerAd(int count, String positionCode) {
		// Starts as an empty list so a missing group falls through to the zero-total check; a
		// present group without this position code gives null, handled below.
		List<AdConfig> adconfigList = new ArrayList<>();
		AdGroup bannerGroup = getGroup(0);
		if (bannerGroup != null) {
			adconfigList = bannerGroup.getList(positionCode);
		}
		int total = 0;
		if (adconfigList != null) {
			for (AdConfig adconfig : adconfigList) {
				total += adconfig.getProportion();
			}
		}
		if (total == 0) {
			AdLog.error("ad", "banner未找到任何配置[" + positionCode + "]", new Exception(""));
			return null;
		}

		// Folds count into 1..total: with total 5, count 7 gives 2 and count 10 gives 5 rather
		// than 0. A negative count leaves a negative remainder, which no slot has, so the call
		// ends in the not-found branch after a rebuild.
		int tr = count % total;
		count = tr == 0 ? total : tr;

		// Rebuilds when the requested slot is missing or belongs to another positionCode's list.
		// An existing slot of this list is served from the map as it stands.
		if (bannerWeights.isEmpty() || !bannerWeights.containsKey(count) || !adconfigList.contains(bannerWeights.get(count))) {
			// Clearing is required because new slots are numbered from the map's current size;
			// leftover entries would shift every slot.
			bannerWeights.clear();

			// Sorting the shared list in place fixes slot order by orderIndex and also reorders
			// the list for other users of the group.
			Collections.sort(adconfigList, new Comparator<AdConfig>() {
                @Override
                public int compare(AdConfig first, AdConfig second) {
                    return Integer.compare(first.getOrderIndex(), second.getOrderIndex());
                }
                });
			for (int i = 0; i < adconfigList.size(); ++i) {
				AdConfig adconfig = adconfigList.get(i);
				if (adconfig != null && adconfig.getProportion() > 0) {
					// Slots continue from the current size: proportions 2 and 3 give slots 1-2 to
					// the first config and 3-5 to the second, so count 4 returns the second.
					int first = bannerWeights.size();
					for (int j = 1; j <= adconfig.getProportion(); ++j)
						bannerWeights.put(first + j, adconfig);
				}
			}
			AdLog.debug("ad", "banner platform weight:" + bannerWeights);
			// After a rebuild this branch is hit when count lies outside the new slots, as with a
			// negative count.
			if (bannerWeights.isEmpty() || !bannerWeights.containsKey(count)) {
				AdLog.error("ad", "banner未找到任何配置[" + positionCode + "]", new Exception(positionCode));
				return null;
			} else {
				return bannerWeights.get(count);
			}
		} else {
			return bannerWeights.get(count);
		}
	}

	/**
	 * Returns the config that follows currentConfig in the banner order for positionCode, building
	 * and caching that position's table on first call. The lookup key comes from currentConfig's
	 * own platform and position code, not from the positionCode argument, and currentConfig must
	 * be non-null whenever the table has entries. Returns null when the table is null or empty or
	 * lacks that key.
	 */
	public synchronized AdConfig getBannerByOrder(String positionCode, AdConfig currentConfig) {
		if (bannerOrders.size() == 0 || !bannerOrders.containsKey(positionCode)) {
			// A null table is stored too; containsKey then reports true, so later calls for this
			// position return null without rebuilding.
			bannerOrders.put(positionCode, buildBannerOrders(positionCode));
		}

		Map<String, AdConfig> crtOrderMap = bannerOrders.get(positionCode);
		AdLog.debug("ad", "banner platform orders:" + crtOrderMap);
		if (crtOrderMap != null && !crtOrderMap.isEmpty()) {
			String key = currentConfig.getAdPlatform() + "&" + currentConfig.getPositionCode();
			return crtOrderMap.get(key);
		} else {
			return null;
		}
	}

	/**
	 * Random weighted choice over the list. Configs with a non-positive proportion keep weight 0
	 * and are never chosen. Returns null for a null list or one without a positive proportion.
	 */
	public AdConfig pickWeighted(final List<AdConfig> adconfigList) {
		if (adconfigList == null) {
			return null;
		}
		int[] weights = new int[adconfigList.size()];
		int total = 0;
		for (int i = 0; i < adconfigList.size(); i++) {
			if (adconfigList.get(i).getProportion() > 0) {
				weights[i] = adconfigList.get(i).getProportion();
				total += weights[i];
			}
		}
		if (total == 0) {
			return null;
		}

		// With proportions 1 and 3 the second config is returned about three times in four; a list
		// holding only non-positive proportions was already turned away above.
		final int pickIndex = pickWeightedIndex(weights);
		return adconfigList.get(pickIndex);
	}

	public AdGroup getGroup(int adType) {
		return groupsByType.get(adType);
	}

	/**
	 * True for a null or empty input array, or when no item produced a non-empty group.
	 */
	public boolean isEmpty() {
		return groupsByType.isEmpty();
	}

	/**
	 * 插屏
	 */
	public synchronized AdConfig getInterstitialAd(int count, String positionCode) {
		// Interstitial counterpart of getBannerAd, reading group 2 into interstitialWeights with
		// the same folding and rebuild rules.
		List<AdConfig> adconfigList = new ArrayList<>();
		AdGroup interstitialGroup = getGroup(2);
		if (interstitialGroup != null) {
			adconfigList = interstitialGroup.getList(positionCode);
		}
		int total = 0;
		if (adconfigList != null) {
			for (AdConfig adconfig : adconfigList) {
				total += adconfig.getProportion();
			}
		}
		if (total == 0) {
			AdLog.error("ad", "interstitial未找到任何配置[" + positionCode + "]", new Exception(""));
			return null;
		}
		int tr = count % total;
		count = tr == 0 ? total : tr;

		if (interstitialWeights.isEmpty() || !interstitialWeights.containsKey(count) || !adconfigList.contains(interstitialWeights.get(count))) {
			interstitialWeights.clear();
			Collections.sort(adconfigList, new Comparator<AdConfig>() {
				   @Override
				   public int compare(AdConfig first, AdConfig second) {
					   return Integer.compare(first.getOrderIndex(), second.getOrderIndex());
				   }
				});
			for (int i = 0; i < adconfigList.size(); ++i) {
				AdConfig adconfig = adconfigList.get(i);
				if (adconfig != null && adconfig.getProportion() > 0) {
					int first = interstitialWeights.size();
					for (int j = 1; j <= adconfig.getProportion(); ++j) {
						interstitialWeights.put(first + j, adconfig);
					}
				}
			}

			AdLog.debug("ad", "interstitial platform weight:" + interstitialWeights);
			if (interstitialWeights.isEmpty() || !interstitialWeights.containsKey(count)) {
				AdLog.error("ad", "interstitial未找到任何配置[" + positionCode + "]", new Exception(positionCode));
				return null;
			} else {
				return interstitialWeights.get(count);
			}
		} else {
			return interstitialWeights.get(count);
		}
	}

	/**
	 * Interstitial counterpart of getBannerByOrder; a null table is cached the same way.
	 */
	public synchronized AdConfig getInterstitialByOrder(String positionCode, AdConfig currentConfig) {
		if (interstitialOrders.size() == 0 || !interstitialOrders.containsKey(positionCode)) {
			interstitialOrders.put(positionCode, buildInterstitialOrders(positionCode));
		}

		Map<String, AdConfig> crtOrderMap = interstitialOrders.get(positionCode);
		AdLog.debug("ad", "interstital platform orders:" + crtOrderMap);
		if (crtOrderMap != null && !crtOrderMap.isEmpty()) {
			String key = currentConfig.getAdPlatform() + "&" + currentConfig.getPositionCode();
			return crtOrderMap.get(key);
		} else {
			return null;
		}
	}

    /**
     * Reward counterpart of getBannerAd, reading group 3 into rewardWeights.
     */
    public AdConfig getRewardAd(int count, String positionCode) {
		List<AdConfig> adconfigList = new ArrayList<>();
		AdGroup rewardGroup = getGroup(3);
		if (rewardGroup != null) {
			adconfigList = rewardGroup.getList(positionCode);
		}
		int total = 0;
		if (adconfigList != null) {
			for (AdConfig adconfig : adconfigList) {
				total += adconfig.getProportion();
			}
		}
		if (total == 0) {
			AdLog.error("ad", "reward未找到任何配置[" + positionCode + "]", new Exception(""));
			return null;
		}
		int tr = count % total;
		count = tr == 0 ? total : tr;

		// Rebuilds on an empty table, a missing slot, or a slot whose config is not in this
		// position's list.
		if (rewardWeights.size() <= 0 || !rewardWeights.containsKey(count) || !adconfigList.contains(rewardWeights.get(count))) {
			rewardWeights.clear();

			Collections.sort(adconfigList, new Comparator<AdConfig>() {
	               @Override
	               public int compare(AdConfig first, AdConfig second) {
	                   return Integer.compare(first.getOrderIndex(), second.getOrderIndex());
               }
            });
			for (int i = 0; i < adconfigList.size(); ++i) {
				AdConfig adconfig = adconfigList.get(i);
				if (adconfig != null && adconfig.getProportion() > 0) {
					int first = rewardWeights.size();
					for (int j = 1; j <= adconfig.getProportion(); ++j)
						rewardWeights.put(first + j, adconfig);
				}
			}
			AdLog.debug("ad", "reward platform weight:" + rewardWeights);
			if (rewardWeights.isEmpty() || !rewardWeights.containsKey(count)) {
				AdLog.error("ad", "reward未找到任何配置[" + positionCode + "]", new Exception(positionCode));
				return null;
			} else {
				return rewardWeights.get(count);
			}
		} else {
			return rewardWeights.get(count);
		}
    }

    /**
     * Reward counterpart of getBannerByOrder over rewardOrders.
     */
    public synchronized AdConfig getRewardByOrder(String positionCode, AdConfig currentConfig) {
		if (rewardOrders.size() == 0 || !rewardOrders.containsKey(positionCode)) {
			rewardOrders.put(positionCode, buildRewardOrders(positionCode));
		}

		Map<String, AdConfig> crtOrderMap = rewardOrders.get(positionCode);
		AdLog.debug("ad", "reward platform orders:" + crtOrderMap);
		if (crtOrderMap != null && !crtOrderMap.isEmpty()) {
			String key = currentConfig.getAdPlatform() + "&" + currentConfig.getPositionCode();
			return crtOrderMap.get(key);
		} else {
			return null;
		}
    }

	/**
	 * Uses the same group-3 list as getRewardAd but its own rewardNativeWeights table; both sort
	 * that shared list in place by orderIndex.
	 */
	public AdConfig getRewardNativeAd(int count, String positionCode) {
		List<AdConfig> adconfigList = new ArrayList<>();
		AdGroup rewardNativeGroup = getGroup(3);// rewardNative vs reward reuse adtype
		if (rewardNativeGroup != null) {
			adconfigList = rewardNativeGroup.getList(positionCode);
		}
		int total = 0;
		if (adconfigList != null) {
			for (AdConfig adconfig : adconfigList) {
				total += adconfig.getProportion();
			}
		}
		if (total == 0) {
			AdLog.error("ad", "rewardNative未找到任何配置[" + positionCode + "]", new Exception(""));
			return null;
		}
		int tr = count % total;
		count = tr == 0 ? total : tr;

		if (rewardNativeWeights.size() <= 0 || !rewardNativeWeights.containsKey(count) || !adconfigList.contains(rewardNativeWeights.get(count))) {
			rewardNativeWeights.clear();

			Collections.sort(adconfigList, new Comparator<AdConfig>() {
	               @Override
	               public int compare(AdConfig first, AdConfig second) {
	                   return Integer.compare(first.getOrderIndex(), second.getOrderIndex());
               }
            });
			for (int i = 0; i < adconfigList.size(); ++i) {
				AdConfig adconfig = adconfigList.get(i);
				if (adconfig != null && adconfig.getProportion() > 0) {
					int first = rewardNativeWeights.size();
					for (int j = 1; j <= adconfig.getProportion(); ++j)
						rewardNativeWeights.put(first + j, adconfig);
				}
			}
			AdLog.debug("ad", "rewardnative platform weight:" + rewardNativeWeights);
			if (rewardNativeWeights.isEmpty() || !rewardNativeWeights.containsKey(count)) {
				AdLog.error("ad", "rewardNative未找到任何配置[" + positionCode + "]", new Exception(positionCode));
				return null;
			} else {
				return rewardNativeWeights.get(count);
			}
		} else {
			return rewardNativeWeights.get(count);
		}
	}

	/**
	 * Reward native counterpart of getBannerByOrder, with its table built from group 3 and cached
	 * in rewardNativeOrders.
	 */
	public synchronized AdConfig getRewardNativeByOrder(String positionCode, AdConfig currentConfig) {
		if (rewardNativeOrders.size() == 0 || !rewardNativeOrders.containsKey(positionCode)) {
			rewardNativeOrders.put(positionCode, buildRewardNativeOrders(positionCode));
		}

		Map<String, AdConfig> crtOrderMap = rewardNativeOrders.get(positionCode);
		AdLog.debug("ad", "rewardnative platform orders:" + crtOrderMap);
		if (crtOrderMap != null && !crtOrderMap.isEmpty()) {
			String key = currentConfig.getAdPlatform() + "&" + currentConfig.getPositionCode();
			return crtOrderMap.get(key);
		} else {
			return null;
		}
	}

	/**
	 * 闪屏
	 */
    public synchronized AdConfig getSplashAd(int count, String positionCode) {
		// Splash counterpart of getBannerAd, reading group 1 into splashWeights; the empty
		// starting list keeps a missing group on the zero-total path.
		List<AdConfig> adconfigList = new ArrayList<>();
		AdGroup splashGroup = getGroup(1);
		if (splashGroup != null) {
			adconfigList = splashGroup.getList(positionCode);
		}
		int total = 0;
		if (adconfigList != null) {
			for (AdConfig adconfig : adconfigList) {
				total += adconfig.getProportion();
			}
		}
		if (total == 0) {
			AdLog.error("ad", "splash未找到任何配置[" + positionCode + "]", new Exception(""));
			return null;
		}
		int tr = count % total;
		count = tr == 0 ? total : tr;

		if (splashWeights.size() <= 0 || !splashWeights.containsKey(count) || !adconfigList.contains(splashWeights.get(count))) {
			splashWeights.clear();

			Collections.sort(adconfigList, new Comparator<AdConfig>() {
	               @Override
	               public int compare(AdConfig first, AdConfig second) {
	                   return Integer.compare(first.getOrderIndex(), second.getOrderIndex());
	               }
	            });
			for (int i = 0; i < adconfigList.size(); ++i) {
				AdConfig adconfig = adconfigList.get(i);
				if (adconfig != null && adconfig.getProportion() > 0) {
					int first = splashWeights.size();
					for (int j = 1; j <= adconfig.getProportion(); ++j)
						splashWeights.put(first + j, adconfig);
				}
			}
			AdLog.debug("ad", "splash platform weight:" + splashWeights);
			if (splashWeights.isEmpty() || !splashWeights.containsKey(count)) {
				AdLog.error("ad", "splash未找到任何配置[" + positionCode + "]", new Exception(positionCode));
				return null;
			} else {
				return splashWeights.get(count);
			}
		} else {
			return splashWeights.get(count);
		}
    }

	/**
	 * Splash counterpart of getBannerByOrder over splashOrders.
	 */
	public synchronized AdConfig getSplashByOrder(String positionCode, AdConfig currentConfig) {
		if (splashOrders.size() == 0 || !splashOrders.containsKey(positionCode)) {
			splashOrders.put(positionCode, buildSplashOrders(positionCode));
		}

		Map<String, AdConfig> crtOrderMap = splashOrders.get(positionCode);
		AdLog.debug("ad", "splash platform orders:" + crtOrderMap);
		if (crtOrderMap != null && !crtOrderMap.isEmpty()) {
			String key = currentConfig.getAdPlatform() + "&" + currentConfig.getPositionCode();
			return crtOrderMap.get(key);
		} else {
			return null;
		}
	}

	/**
	 * Native custom counterpart of getBannerAd, reading group 4 into nativeCustomWeights.
	 */
	public AdConfig getNativeCustomAd(int count, String positionCode) {
		List<AdConfig> adconfigList = new ArrayList<>();
		AdGroup nativeCustomGroup = getGroup(4);
		if (nativeCustomGroup != null) {
			adconfigList = nativeCustomGroup.getList(positionCode);
		}
		int total = 0;
		if (adconfigList != null) {
			for (AdConfig adconfig : adconfigList) {
				total += adconfig.getProportion();
			}
		}
		if (total == 0) {
			AdLog.error("ad", "nativeCustom未找到任何配置[" + positionCode + "]", new Exception(""));
			return null;
		}
		int tr = count % total;
		count = tr == 0 ? total : tr;

		if (nativeCustomWeights.size() <= 0 || !nativeCustomWeights.containsKey(count) || !adconfigList.contains(nativeCustomWeights.get(count))) {
			nativeCustomWeights.clear();

			Collections.sort(adconfigList, new Comparator<AdConfig>() {
	               @Override
	               public int compare(AdConfig first, AdConfig second) {
	                   return Integer.compare(first.getOrderIndex(), second.getOrderIndex());
               }
            });
			for (int i = 0; i < adconfigList.size(); ++i) {
				AdConfig adconfig = adconfigList.get(i);
				if (adconfig != null && adconfig.getProportion() > 0) {
					int first = nativeCustomWeights.size();
					for (int j = 1; j <= adconfig.getProportion(); ++j)
						nativeCustomWeights.put(first + j, adconfig);
				}
			}
			AdLog.debug("ad", "native custom platform weight:" + nativeCustomWeights);
			if (nativeCustomWeights.isEmpty() || !nativeCustomWeights.containsKey(count)) {
				AdLog.error("ad", "nativeCustom未找到任何配置[" + positionCode + "]", new Exception(positionCode));
				return null;
			} else {
				return nativeCustomWeights.get(count);
			}
		} else {
			return nativeCustomWeights.get(count);
		}
	}

	/**
	 * Native custom counterpart of getBannerByOrder over nativeCustomOrders.
	 */
	public synchronized AdConfig getNativeCustomByOrder(String positionCode, AdConfig currentConfig) {
		if (nativeCustomOrders.size() == 0 || !nativeCustomOrders.containsKey(positionCode)) {
			nativeCustomOrders.put(positionCode, buildNativeCustomOrders(positionCode));
		}

		Map<String, AdConfig> crtOrderMap = nativeCustomOrders.get(positionCode);
		AdLog.debug("ad", "native custom platform orders:" + crtOrderMap);
		if (crtOrderMap != null && !crtOrderMap.isEmpty()) {
			String key = currentConfig.getAdPlatform() + "&" + currentConfig.getPositionCode();
			return crtOrderMap.get(key);
		} else {
			return null;
		}
	}
}
