package com.calvoria.feed.view.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvoria.ij.v.view.AdNative1Image2Text;
import com.calvoria.ij.v.view.AdNative2Image2Text;
import com.calvoria.ij.v.view.AdNative3Image;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeMediaAD;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.ads.nativ.StandInAds;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FeedWidgetsTest {

    private Activity activity;
    private ListView listView;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The list is never attached to a window, so rows() measures and lays it out by hand.
        listView = new ListView(activity);
    }

    /** The caller's rows: its items as text. */
    private static TextView dataView(ViewGroup parent, Object item) {
        TextView view = new TextView(parent.getContext());
        view.setText(item.toString());
        return view;
    }

    /**
     * The caller supplies only the data rows; the adapter builds the ad rows, which show up by
     * class name.
     */
    private NativeAdListAdapter refsAdapter() {
        return new NativeAdListAdapter(activity) {
            @Override
            public View createDataView(int position, View convertView, ViewGroup parent) {
                return dataView(parent, getItem(position));
            }
        };
    }

    private NativeAdListAdapter2 mediaAdapter() {
        return new NativeAdListAdapter2(activity) {
            @Override
            public View createDataView(int position, View convertView, ViewGroup parent) {
                return dataView(parent, getItem(position));
            }
        };
    }

    private ExpressViewListAdapter expressAdapter() {
        return new ExpressViewListAdapter(activity) {
            @Override
            public View createDataView(int position, View convertView, ViewGroup parent) {
                return dataView(parent, getItem(position));
            }
        };
    }

    private static List<Object> items(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /** Lays the list out tall enough to show every row; returns the row views' classes or texts. */
    private String rows() {
        // The height is 8000 so every row fits. ListView only creates children for rows that are
        // on screen.
        layOut(listView, 1080, 8000);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < listView.getChildCount(); i++) {
            View row = listView.getChildAt(i);
            // Data rows give their text and ad rows their class, so one string shows both the
            // order and the kind of each row.
            rows.append(row instanceof TextView ? ((TextView) row).getText() : row.getClass().getSimpleName()).append(' ');
        }
        return rows.toString().trim();
    }

    private static void layOut(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void nativeAdListShowsAdsByPatternTypeAndCloseRemovesTheRow() {
        NativeAdListAdapter adapter = refsAdapter();
        adapter.setItems(items("a", "b", "c"));
        TreeMap<Integer, NativeADDataRef> ads = new TreeMap<>();
        ads.put(1, StandInAds.ad("p", 1, AdPatternType.NATIVE_3IMAGE));
        ads.put(2, StandInAds.ad("p", 2, AdPatternType.NATIVE_1IMAGE_2TEXT));
        ads.put(3, StandInAds.ad("p", 3, AdPatternType.NATIVE_2IMAGE_2TEXT));
        // A key is the ad's row in the combined list. Keys 1, 2 and 3 put three ads right after a
        // and push b and c to rows 4 and 5.
        adapter.insertAds(ads, true);
        listView.setAdapter(adapter);

        assertEquals("a AdNative3Image AdNative1Image2Text AdNative2Image2Text b c", rows());
        ((AdNative1Image2Text) listView.getChildAt(2)).closeButton.performClick();
        assertEquals("a AdNative3Image AdNative2Image2Text b c", rows());
    }

    @Test
    public void nativeAdList2ShowsTheVideoAdAndBindsItOnceLoaded() {
        NativeAdListAdapter2 adapter = mediaAdapter();
        List<NativeMediaADData> loaded = new ArrayList<>();
        // One ad is asked for; the idle below delivers it into loaded before loaded.get(0).
        new NativeMediaAD(activity, "app", "p", new MediaAdsListener(loaded)).loadAD(1);
        ShadowLooper.idleMainLooper();
        adapter.setItems(items("a", "b"));
        TreeMap<Integer, NativeMediaADData> ads = new TreeMap<>();
        ads.put(1, loaded.get(0));
        adapter.setAds(ads, true, false);
        listView.setAdapter(adapter);

        assertEquals("a AdNative2Image2Text b", rows());
        // setAds preloads the video; the row built after it loaded shows it in its media view.
        ShadowLooper.idleMainLooper();
        // Forces the rows to be built again, now that the video has loaded.
        adapter.notifyDataSetChanged();
        // Called only to lay the rows out again; the text it returns is not needed.
        rows();
        AdNative2Image2Text ad = (AdNative2Image2Text) listView.getChildAt(1);
        assertEquals(View.VISIBLE, ad.mediaView.getVisibility());
        assertEquals(1, ad.mediaView.getChildCount());
        ad.closeButton.performClick();
        assertEquals("a b", rows());
    }

    /** Ad views that ListView offered the caller's rows for reuse, by class. */
    private final List<String> offeredAdViews = new ArrayList<>();

    private View recordingDataView(View convertView, ViewGroup parent, Object item) {
        // A TextView is a recycled data row. Anything else offered here is an ad view reaching a
        // data row.
        if (convertView != null && !(convertView instanceof TextView)) {
            offeredAdViews.add(convertView.getClass().getSimpleName());
        }
        return dataView(parent, item);
    }

    /** Forty data rows, with ads at 2, 9 and 16 in each adapter; the list scrolls down row by row. */
    @Test
    public void scrollingNeverOffersAnAdViewToADataRow() {
        // Forty rows are more than a 600 px list shows, so scrolling recycles views.
        Object[] data = new Object[40];
        for (int i = 0; i < data.length; i++) {
            data[i] = "d" + i;
        }
        NativeAdListAdapter refs = new NativeAdListAdapter(activity) {
            @Override
            public View createDataView(int position, View convertView, ViewGroup parent) {
                return recordingDataView(convertView, parent, getItem(position));
            }
        };
        refs.setItems(items(data));
        TreeMap<Integer, NativeADDataRef> refAds = new TreeMap<>();
        NativeAdListAdapter2 media = new NativeAdListAdapter2(activity) {
            @Override
            public View createDataView(int position, View convertView, ViewGroup parent) {
                return recordingDataView(convertView, parent, getItem(position));
            }
        };
        media.setItems(items(data));
        List<NativeMediaADData> loadedMedia = new ArrayList<>();
        new NativeMediaAD(activity, "app", "p", new MediaAdsListener(loadedMedia)).loadAD(3);
        TreeMap<Integer, NativeMediaADData> mediaAds = new TreeMap<>();
        ExpressViewListAdapter express = new ExpressViewListAdapter(activity) {
            @Override
            public View createDataView(int position, View convertView, ViewGroup parent) {
                return recordingDataView(convertView, parent, getItem(position));
            }
        };
        express.setItems(items(data));
        List<NativeExpressADView> loadedViews = new ArrayList<>();
        new NativeExpressAD(activity, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), "app", "p",
                new ExpressAdsListener(loadedViews)).loadAD(3);
        // One idle delivers both the media load and the express load.
        ShadowLooper.idleMainLooper();
        TreeMap<Integer, View> expressAds = new TreeMap<>();
        for (int i = 0; i < 3; i++) {
            // 2 + 7 * i gives rows 2, 9 and 16; loadAD(3) supplied one ad of each kind per i.
            refAds.put(2 + 7 * i, StandInAds.ad("p", i, AdPatternType.NATIVE_3IMAGE));
            mediaAds.put(2 + 7 * i, loadedMedia.get(i));
            expressAds.put(2 + 7 * i, loadedViews.get(i));
        }
        refs.insertAds(refAds, true);
        media.setAds(mediaAds, true, false);
        express.insertViews(expressAds);

        for (BaseAdapter adapter : new BaseAdapter[]{refs, media, express}) {
            listView.setAdapter(adapter);
            for (int first = 0; first < adapter.getCount(); first++) {
                listView.setSelection(first);
                // Each selection moves the top row down by one. The layout recycles the row that
                // left the screen and offers it to the row coming in.
                layOut(listView, 1080, 600);
            }
        }
        // ListView offers a recycled view only to rows of the same view type. This holds only
        // while every adapter reports its ad rows under a type of their own.
        assertEquals("[]", offeredAdViews.toString());
    }

    /** Each list adapter keeps its rows when the caller passes the list it set before, grown by one row. */
    @Test
    public void settingTheSameListAgainKeepsItsRows() {
        NativeAdListAdapter refs = refsAdapter();
        NativeAdListAdapter2 media = mediaAdapter();
        ExpressViewListAdapter express = expressAdapter();
        List<Object> rows = items("a", "b");
        refs.setItems(rows);
        media.setItems(rows);
        express.setItems(rows);
        // The list the adapters already hold grows in place. Setting it again must still show all
        // three rows, with none lost or doubled.
        rows.add("c");
        refs.setItems(rows);
        media.setItems(rows);
        express.setItems(rows);

        for (BaseAdapter adapter : new BaseAdapter[]{refs, media, express}) {
            listView.setAdapter(adapter);
            assertEquals("a b c", rows());
        }
    }

    @Test
    public void expressViewListShowsTheRenderedAdAndItsCloseRemovesTheRow() {
        final ExpressViewListAdapter adapter = expressAdapter();
        final List<NativeExpressADView> loaded = new ArrayList<>();
        new NativeExpressAD(activity, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), "app", "p", new ExpressAdsListener(loaded) {
            @Override
            public void onADClosed(NativeExpressADView view) {
                // The ad was put at row 1, so the close removes row 1 together with its view.
                adapter.removeItem(1, view);
            }
        }).loadAD(1);
        ShadowLooper.idleMainLooper();
        adapter.setItems(items("a", "b"));
        TreeMap<Integer, View> views = new TreeMap<>();
        views.put(1, loaded.get(0));
        adapter.insertViews(views);
        listView.setAdapter(adapter);

        assertEquals("a NativeExpressADView b", rows());
        // render() filled the view with the ad and its close mark.
        ViewGroup ad = (ViewGroup) listView.getChildAt(1);
        // Index 1 is the close mark as render() lays it out. A change to the child order moves it.
        assertEquals("×", ((TextView) ad.getChildAt(1)).getText());
        ad.getChildAt(1).performClick();
        // The removal is checked only after the main looper's queued work has run.
        ShadowLooper.idleMainLooper();
        assertEquals("a b", rows());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roundRelativeLayoutClipsItsCorners() {
        FrameLayout parent = new FrameLayout(activity);
        RoundRelativeLayout round = new RoundRelativeLayout(activity);
        round.setBackgroundColor(Color.RED);
        parent.addView(round, new FrameLayout.LayoutParams(100, 100));
        layOut(parent, 100, 100);
        // ARGB_8888 starts fully transparent, so any pixel the layout clips stays TRANSPARENT.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        parent.draw(new Canvas(bitmap));

        assertEquals(Color.RED, bitmap.getPixel(50, 50));
        // The middle of the top edge is red and the corners are not, so only the corners are cut.
        assertEquals(Color.RED, bitmap.getPixel(50, 0));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(0, 0));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(99, 99));
    }

    /** Drawn straight onto a canvas, the layout closes both layers it opened, so its content reaches the bitmap. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roundRelativeLayoutRestoresTheCanvasItDrawsOn() {
        RoundRelativeLayout round = new RoundRelativeLayout(activity);
        round.setBackgroundColor(Color.RED);
        layOut(round, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        round.draw(canvas);

        // A new canvas starts at save count 1. Anything higher means a save or layer was left
        // open.
        assertEquals(1, canvas.getSaveCount());
        assertEquals(Color.RED, bitmap.getPixel(50, 50));
    }

    /**
     * Collects the loaded ads so the tests can read them after idling; the other callbacks are
     * ignored.
     */
    private static class MediaAdsListener implements NativeMediaAD.NativeMediaADListener {
        private final List<NativeMediaADData> loaded;

        MediaAdsListener(List<NativeMediaADData> loaded) {
            this.loaded = loaded;
        }

        @Override
        public void onADLoaded(List<NativeMediaADData> list) {
            loaded.addAll(list);
        }

        @Override
        public void onNoAD(AdError error) {
        }

        @Override
        public void onADStatusChanged(NativeMediaADData ad) {
        }

        @Override
        public void onADError(NativeMediaADData ad, AdError error) {
        }

        @Override
        public void onADVideoLoaded(NativeMediaADData ad) {
        }

        @Override
        public void onADExposure(NativeMediaADData ad) {
        }

        @Override
        public void onADClicked(NativeMediaADData ad) {
        }
    }

    /**
     * Collects the rendered views; tests override onADClosed where a close has to act.
     */
    private static class ExpressAdsListener implements NativeExpressAD.NativeExpressADListener {
        private final List<NativeExpressADView> loaded;

        ExpressAdsListener(List<NativeExpressADView> loaded) {
            this.loaded = loaded;
        }

        @Override
        public void onADLoaded(List<NativeExpressADView> list) {
            loaded.addAll(list);
        }

        @Override
        public void onNoAD(AdError error) {
        }

        @Override
        public void onRenderFail(NativeExpressADView view) {
        }

        @Override
        public void onRenderSuccess(NativeExpressADView view) {
        }

        @Override
        public void onADExposure(NativeExpressADView view) {
        }

        @Override
        public void onADClicked(NativeExpressADView view) {
        }

        @Override
        public void onADClosed(NativeExpressADView view) {
        }

        @Override
        public void onADLeftApplication(NativeExpressADView view) {
        }

        @Override
        public void onADOpenOverlay(NativeExpressADView view) {
        }

        @Override
        public void onADCloseOverlay(NativeExpressADView view) {
        }
    }
}
