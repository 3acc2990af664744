package org.egret.runtime.launcherInterface;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.HashMap;

/**
 * The runtime's interface, as the launcher's NativePlayer drives it.
 */
public interface INativePlayer {

    /** A function that the game calls by name, or that the runtime reports through. */
    interface INativeInterface {
        /**
         * One string goes in; nothing comes back through a return value.
         */
        void callback(String message);
    }

    /** Hands the runtime its options and the container that it shows the game in. */
    void initialize(Context context, FrameLayout container, HashMap<String, Object> options);

    /**
     * NativePlayer calls this after initialize and before run, once for each listener name.
     */
    void setExternalInterface(String name, INativeInterface listener);

    /**
     * NativePlayer calls this last, after initialize and every setExternalInterface.
     */
    void run(String gameUrl);

    void setActive(boolean active);

    void pause();

    void resume();

    void callExternalInterface(String name, String value);
}
