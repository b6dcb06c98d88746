// Stand-in for Fabric: starts nothing; its kits only write to Android's log.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
