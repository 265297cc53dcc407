// Local stand-in for the private com.jndwork.lib library (not served by any registry);
// written from MainActivity's call init(this). The vendor bootstrap has nothing to set up here.
package com.jndwork.lib;

import android.content.Context;

public class LibraryInitializer {

    public static void init(Context context) {
        // No vendor services to start in this stand-in.
    }
}
