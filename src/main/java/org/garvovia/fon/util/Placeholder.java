/*
 * init takes a Context and does nothing with it.
 */
package org.garvovia.fon.util;

import android.content.Context;

public class Placeholder {

    public static void init(Context context) {
    }
}
