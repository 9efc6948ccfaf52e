// Stand-in for android.support.v4.content.ContextCompat from the Android support library (support-v4 23+);
// the support-v4 r7 served here predates this class. Only getColor, which the SDK calls.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
