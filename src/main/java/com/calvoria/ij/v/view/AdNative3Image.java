package com.calvoria.ij.v.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calvoria.ij.util.DensityUtil;
import com.calvoria.ij.util.ResourceHelper;

import java.util.List;

/**
 * <p>原生模板3：三图模版</p>
 */
public class AdNative3Image extends FrameLayout {
    /**
     * 关闭按钮
     */
    public TextView closeButton;

    private final ImageView[] imageViews = new ImageView[3];
    private ImageView logoView;
    private TextView titleView;
    private TextView descView;

    private final AQuery query;

    public AdNative3Image(Context context) {
        super(context);
        ResourceHelper rh = ResourceHelper.getInstance(context);
        int padding = DensityUtil.dp2px(context, 10);
        LinearLayout ln = new LinearLayout(context);
        ln.setOrientation(LinearLayout.VERTICAL);
        ln.setPadding(padding, padding, padding, padding);
        addView(ln, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        titleView = new TextView(context);
        titleView.setId(rh.getId("n3_title"));
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        ln.addView(titleView);

        // Three images of equal width; the logo sits on the bottom right corner of the last one.
        LinearLayout images = new LinearLayout(context);
        images.setOrientation(LinearLayout.HORIZONTAL);
        ln.addView(images, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dp2px(context, 80)));
        FrameLayout last = null;
        for (int i = 0; i < 3; i++) {
            last = new FrameLayout(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            lp.setMargins(i == 0 ? 0 : padding / 2, padding / 2, 0, padding / 2);
            images.addView(last, lp);
            imageViews[i] = new ImageView(context);
            imageViews[i].setId(rh.getId("n3_img" + (i + 1)));
            imageViews[i].setScaleType(ImageView.ScaleType.FIT_XY);
            last.addView(imageViews[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        logoView = new ImageView(context);
        last.addView(logoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        ln.addView(bottom, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TextView flagView = new TextView(context);
        flagView.setId(rh.getId("n3_flg"));
        flagView.setTextColor(Color.GRAY);
        flagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        flagView.setText("广告");
        bottom.addView(flagView);

        descView = new TextView(context);
        descView.setId(rh.getId("n3_desc"));
        descView.setTextColor(Color.DKGRAY);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        descView.setSingleLine();
        descView.setEllipsize(TextUtils.TruncateAt.END);
        descView.setPadding(padding, 0, padding, 0);
        bottom.addView(descView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        closeButton = new TextView(context); // 关闭按钮
        closeButton.setId(rh.getId("n3_btn"));
        closeButton.setTextColor(Color.GRAY);
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        closeButton.setText("x");
        closeButton.setGravity(Gravity.CENTER);
        int size = DensityUtil.dp2px(context, 32);
        bottom.addView(closeButton, new LinearLayout.LayoutParams(size, size));

        query = new AQuery(this);
    }

    /**
     * Fills the three images in order; URLs past the third are ignored.
     */
    public void setImages(List<String> urls) {
        for (int i = 0; i < imageViews.length && i < urls.size(); i++) {
            query.id(imageViews[i]).image(urls.get(i), false, true);
        }
    }

    public void setLogoImage(Bitmap bitmap) {
        logoView.setImageBitmap(bitmap);
    }

    public void setLogoImage(String url) {
        query.id(logoView).image(url, false, true);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setText(String text) {
        descView.setText(text);
    }
}
