package com.calvoria.ij.v.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calvoria.ij.util.DensityUtil;

import java.util.List;

/**
 * <p>原生横幅：背景图上左图标、右侧标题和副标题，右上角关闭按钮</p>
 */
public class AdNativeBanner extends RelativeLayout {
    /**
     * 关闭按钮
     */
    public TextView closeView;
    /**
     * 背景图
     */
    public ImageView bigImageView;

    private ImageView iconView;
    private ImageView logoView;
    private TextView titleView;
    private TextView textView;

    private final AQuery query;

    public AdNativeBanner(Context context) {
        super(context);
        int padding = DensityUtil.dp2px(context, 5);

        bigImageView = new ImageView(context);
        addView(bigImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        iconView = new ImageView(context);
        iconView.setId(generateViewId());
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        iconView.setPadding(padding, padding, padding, padding);
        int size = DensityUtil.dp2px(context, 50);
        LayoutParams iconParams = new LayoutParams(size, size);
        iconParams.addRule(ALIGN_PARENT_LEFT);
        iconParams.addRule(CENTER_VERTICAL);
        addView(iconView, iconParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(padding, 0, DensityUtil.dp2px(context, 30), 0);
        LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(RIGHT_OF, iconView.getId());
        textParams.addRule(CENTER_VERTICAL);
        addView(texts, textParams);

        titleView = new TextView(context);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(titleView);

        textView = new TextView(context);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(textView);

        logoView = new ImageView(context);
        LayoutParams logoParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        logoParams.addRule(ALIGN_PARENT_BOTTOM);
        logoParams.addRule(ALIGN_PARENT_RIGHT);
        addView(logoView, logoParams);

        closeView = new TextView(context); // 关闭按钮
        closeView.setTextColor(Color.GRAY);
        closeView.setText("x");
        closeView.setGravity(Gravity.CENTER);
        int closeSize = DensityUtil.dp2px(context, 24);
        LayoutParams closeParams = new LayoutParams(closeSize, closeSize);
        closeParams.addRule(ALIGN_PARENT_TOP);
        closeParams.addRule(ALIGN_PARENT_RIGHT);
        addView(closeView, closeParams);

        query = new AQuery(this);
    }

    /**
     * The banner's height in pixels: the icon becomes a square of that size.
     */
    public void setHeight(int height) {
        iconView.getLayoutParams().width = height;
        iconView.getLayoutParams().height = height;
        iconView.requestLayout();
    }

    /**
     * The first URL is the icon.
     */
    public void setImages(List<String> urls) {
        if (!urls.isEmpty()) {
            query.id(iconView).image(urls.get(0), false, true);
        }
    }

    public void setBigImage(int resId) {
        bigImageView.setImageResource(resId);
    }

    public void setLogoImage(Bitmap bitmap) {
        logoView.setImageBitmap(bitmap);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTitleColor(String color) {
        titleView.setTextColor(Color.parseColor(color));
    }

    public void setSubtitleColor(String color) {
        textView.setTextColor(Color.parseColor(color));
    }

    public void setTitleFontSize(float size) {
        titleView.setTextSize(size);
    }

    public void setSubtitleFontSize(float size) {
        textView.setTextSize(size);
    }
}
