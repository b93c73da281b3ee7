// Stand-in for SVGAPlayer-Android's SVGALogger: switches the parser's error logging.
package com.opensource.svgaplayer.utils.log;

import android.util.Log;

public class SVGALogger {

    public static final SVGALogger INSTANCE = new SVGALogger();

    private boolean logEnabled;

    private SVGALogger() {
    }

    public void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public void error(String tag, String msg, Throwable t) {
        if (logEnabled) {
            Log.e(tag, msg, t);
        }
    }
}
