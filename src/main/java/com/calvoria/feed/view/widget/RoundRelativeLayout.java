/*
 * A RelativeLayout that wraps its own drawing with a RoundCornerHelper. Each constructor creates
 * the helper, onLayout passes it the laid-out width and height, and draw runs the helper's draw,
 * then the normal drawing, then two canvas restores.
 */
package com.calvoria.feed.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RoundRelativeLayout extends RelativeLayout {

    /**
     * Created in every constructor, so draw and onLayout can use it without a null check.
     */
    private RoundCornerHelper roundClipper;

    public RoundRelativeLayout(Context context) {
        super(context);
        if (roundClipper == null) {
            roundClipper = new RoundCornerHelper(this, getContext());
        }
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (roundClipper == null) {
            roundClipper = new RoundCornerHelper(this, getContext());
        }
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (roundClipper == null) {
            roundClipper = new RoundCornerHelper(this, getContext());
        }
    }

    /**
     * Order matters: the helper's draw must run before super.draw, and the two closing restores
     * must pair with the two layers the helper saves, or canvas state leaks.
     */
    @Override
    public void draw(Canvas canvas) {
        roundClipper.draw(canvas);
        super.draw(canvas);
        canvas.restore();
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The size is read after super.onLayout, so the helper gets this pass's final width and
        // height in pixels. It is updated on every layout, not only when changed is true.
        super.onLayout(changed, l, t, r, b);
        int width = this.getWidth();
        int height = this.getHeight();
        roundClipper.setSize(width, height);
    }
}
