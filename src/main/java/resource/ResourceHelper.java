/*
 * A static-only helper that returns the drawable that AppCompatResources resolves for a resource
 * id in the given context.
 */
package resource;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Loads drawables through AndroidX, so vector drawables work on every API level.
 */
public final class ResourceHelper {
    private ResourceHelper() {
    }

    public static Drawable getDrawable(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }
}
