/*
 * A RecyclerView subclass whose three constructors pass through to the matching RecyclerView
 * constructor and then call init(), whose body is empty, so setup placed there runs however the
 * view is created.
 */
package com.calvoria.feed.view.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class NativeExpressRecyclerView extends RecyclerView {

  public NativeExpressRecyclerView(Context context) {
    super(context);
    init();
  }

  public NativeExpressRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public NativeExpressRecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
  }

}
