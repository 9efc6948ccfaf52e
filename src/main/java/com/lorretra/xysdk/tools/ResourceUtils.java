/*
 * Maps a resource name and type to its integer id through Resources.getIdentifier, with one
 * wrapper per resource type.
 */
package com.lorretra.xysdk.tools;

import android.content.Context;

/**
 * Looks resources up by name in the host package, so the SDK's code does not depend on R.
 */
public class ResourceUtils {

    private static int getId(Context context, String type, String name) {
        // Searches the context's own package, so the name must exist in the app that hosts the
        // SDK; getIdentifier returns 0 when nothing matches, and every wrapper passes that 0 on
        // unchanged.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayId(Context context, String name) {
        return getId(context, "layout", name);
    }

    public static int getWidgetId(Context context, String name) {
        return getId(context, "id", name);
    }

    public static int getStringID(Context context, String name) {
        return getId(context, "string", name);
    }

    public static int getColorID(Context context, String name) {
        return getId(context, "color", name);
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, "drawable", name);
    }

    public static int getDimenId(Context context, String name) {
        return getId(context, "dimen", name);
    }
}
