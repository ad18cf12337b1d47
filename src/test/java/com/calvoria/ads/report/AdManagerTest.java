package com.calvoria.ads.report;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /** A banner (AdType 0) config as the V3_Medium answer carries it. */
    private static String config(int platform, String code, int order, int proportion) {
        // The code is inserted unquoted, so it must not contain a quote or a backslash.
        return "{\"AdPlatform\":" + platform + ",\"PositionCode\":\"" + code + "\",\"OrderIndex\":" + order
                + ",\"Proportion\":" + proportion + "}";
    }

    private static AdManager banners(String groups) throws JSONException {
        // All groups sit in a single AdType 0 entry, which is why getGroup(0) reads them back.
        return new AdManager(new JSONArray("[{\"AdType\":0,\"Data\":{" + groups + "}}]"));
    }

    @Test
    public void counterRotatesByWeightInOrderIndexOrder() throws JSONException {
        // The configs are listed out of order: b has OrderIndex 2 and weight 1, a has OrderIndex 1
        // and weight 2. Every 3 counts serve a, a, b, so counts 1 to 6 give aabaab.
        AdManager manager = banners("\"G\":[" + config(2, "b", 2, 1) + "," + config(1, "a", 1, 2) + "]");
        StringBuilder picks = new StringBuilder();
        for (int count = 1; count <= 6; count++) {
            picks.append(manager.getBannerAd(count, "G").getPositionCode());
        }
        assertEquals("aabaab", picks.toString());
    }

    @Test
    public void aRandomPickAmongConfigsWithoutProportionIsNull() throws JSONException {
        // The weights 0 and -1 leave nothing to pick from, so the result is null rather than
        // either config.
        AdManager manager = banners("\"G\":[" + config(1, "a", 1, 0) + "," + config(2, "b", 2, -1) + "]");
        assertNull(manager.pickWeighted(manager.getGroup(0).getList("G")));
    }

    @Test
    public void eachGroupIsServedItsOwnConfigs() throws JSONException {
        AdManager manager = banners("\"G1\":[" + config(1, "a", 1, 2) + "],"
                + "\"G2\":[" + config(1, "c", 1, 1) + "," + config(2, "d", 2, 1) + "]");
        assertEquals("a", manager.getBannerAd(1, "G1").getPositionCode());
        assertEquals("c", manager.getBannerAd(1, "G2").getPositionCode());
        assertEquals("d", manager.getBannerAd(2, "G2").getPositionCode());
        // G1 has a single config, so every count serves a, whatever G2 served before.
        assertEquals("a", manager.getBannerAd(2, "G1").getPositionCode());
    }

    @Test
    public void fallbackFollowsOrderIndexAndComesBackToTheFirst() throws JSONException {
        // Listed as x, y, z with OrderIndex 3, 1, 2, the fallback order is y, z, x.
        AdManager manager = banners("\"G\":[" + config(4, "x", 3, 1) + "," + config(1, "y", 1, 1) + ","
                + config(2, "z", 2, 1) + "]");
        AdConfig first = manager.getBannerAd(1, "G");
        AdConfig second = manager.getBannerByOrder("G", first);
        AdConfig third = manager.getBannerByOrder("G", second);
        assertEquals("y", first.getPositionCode());
        assertEquals("z", second.getPositionCode());
        assertEquals("x", third.getPositionCode());
        // The ring leads back to the first pick, where ADShow stops trying.
        assertEquals(first.toString(), manager.getBannerByOrder("G", third).toString());
        // An unknown group gives null, not a config from another group.
        assertNull(manager.getBannerByOrder("other", first));
    }
}
