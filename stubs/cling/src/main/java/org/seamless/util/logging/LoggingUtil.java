// Stand-in for seamless-util's LoggingUtil (shipped with Cling), written for this project over
// java.util.logging.
package org.seamless.util.logging;

import java.util.logging.Handler;
import java.util.logging.Logger;

public class LoggingUtil {

    // Replaces all handlers of the root logger with the given ones.
    public static void resetRootHandler(Handler... handlers) {
        Logger root = Logger.getLogger("");
        for (Handler h : root.getHandlers()) {
            root.removeHandler(h);
        }
        for (Handler h : handlers) {
            root.addHandler(h);
        }
    }
}
