package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the support library's ContextCompat: hands each call on to the framework call of
 * the same name.
 */
public class ContextCompat {

    public static Drawable getDrawable(Context context, int id) {
        // This calls the framework directly, so it needs API 21; the support library also handles
        // older releases.
        return context.getDrawable(id);
    }
}
