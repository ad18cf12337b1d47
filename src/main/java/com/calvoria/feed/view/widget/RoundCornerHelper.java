/*
 * Rounds corners by layer blending: draw opens a layer over rect, paints a white rounded rectangle
 * as the mask, then opens a second layer whose SRC_IN paint keeps only pixels over that mask when
 * the layer is restored. setSize must be called with the view's size first, since rect starts
 * empty, and the caller draws its content after draw and then restores both layers.
 */
package com.calvoria.feed.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

/**
 * 通过图层混合绘制圆角
 * */

public class RoundCornerHelper {

    /**
     * Empty until setSize, which sets it to the view's full size.
     */
    private final RectF rect = new RectF();
    private float mRadius = 10.0f;//default corner
    private final Paint clipPaint = new Paint();
    private final Paint maskPaint = new Paint();

    private View view;
    private Context context;

    public RoundCornerHelper(View view,Context context) {
        this.view = view;
        this.context = context;
        initPaints();
    }

    private void initPaints() {
        clipPaint.setAntiAlias(true);
        // SRC_IN keeps the incoming layer only where the layer underneath has alpha, that is
        // inside the white rounded rectangle.
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(Color.WHITE);
    }

    public void setRadius(float mRadius) {
        this.mRadius = mRadius;
        // Asks the attached view to redraw with the new radius; with a null view the radius is
        // only stored.
        if (view != null) {
            view.invalidate();
        }
    }

    public void setSize(int width, int height) {
        rect.set(0, 0, width, height);
    }

    public void draw(Canvas canvas) {
        canvas.saveLayer(rect, maskPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(rect, mRadius, mRadius, maskPaint);
        // Left open so that content drawn next is clipped by clipPaint when this layer is
        // restored.
        canvas.saveLayer(rect, clipPaint, Canvas.ALL_SAVE_FLAG);
    }

}
