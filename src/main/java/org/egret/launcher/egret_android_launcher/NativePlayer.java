/*
 * Loads the runtime's player class from egret-dex.jar in the app's files folder, then gives it the
 * game's options and registers the listeners gathered through the static addListener. It then runs
 * the game URL, all within the constructor. Listeners must therefore be added before a player is
 * built; later additions reach only players built afterwards. Names without a leading "@" are
 * wrapped so each of their calls is reported to VersionLoader, and their joined names go to
 * VersionLoader as well. When the class cannot be loaded, the runtime stays null and every control
 * method does nothing.
 */
package org.egret.launcher.egret_android_launcher;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.egret.runtime.launcherInterface.INativePlayer;

/**
 * The game's player: the runtime loaded from the downloaded egret-dex.jar, with the listeners
 * registered for the game.
 */
public class NativePlayer {
    /** The runtime's player class inside egret-dex.jar. */
    static final String RUNTIME_CLASS = "org.egret.runtime.player.RuntimePlayer";

    /**
     * Shared by every player in the process; a second put under the same name replaces the first
     * listener.
     */
    private static final HashMap<String, INativePlayer.INativeInterface> listeners =
            new HashMap<String, INativePlayer.INativeInterface>();

    private INativePlayer runtime = null;

    public static void addListener(String name, INativePlayer.INativeInterface listener) {
        listeners.put(name, listener);
    }

    /**
     * Returns the live map itself, so changes made through it reach the next player built.
     */
    public static HashMap<String, INativePlayer.INativeInterface> getNativeInterfaces() {
        return listeners;
    }

    NativePlayer(Context context, String url, int clearCache, FrameLayout container, boolean clearFlag,
                 String frameworkVersion, int logLevel, String nativeRender, String gameVersion, long timeout) {
        String folder = context.getFilesDir().getAbsolutePath();
        String jar = folder + "/egret-dex.jar";
        try {
            // The jar's own folder serves as the optimized-dex folder and folder/lib/ as the
            // native library path; this class's loader as parent lets the cast below see the same
            // INativePlayer type.
            DexClassLoader classLoader = new DexClassLoader(jar, new File(jar).getParent(),
                    folder + "/lib/", getClass().getClassLoader());
            runtime = (INativePlayer) classLoader.loadClass(RUNTIME_CLASS).newInstance();
        } catch (Exception e) {
            Log.e(NativeLauncher.logTag, "runtime not loaded from " + jar);
            e.printStackTrace();
            // Leaves runtime null, so no listener is registered, nothing runs and the methods
            // below skip their calls.
            return;
        }

        HashMap<String, Object> options = new HashMap<String, Object>();
        options.put("clearCache", clearCache);
        options.put("clearFlag", clearFlag);
        options.put("frameworkVersion", frameworkVersion);
        options.put("logLevel", logLevel);
        options.put("nativeRender", nativeRender);
        options.put("gameVersion", gameVersion);
        options.put("timeout", timeout);
        runtime.initialize(context, container, options);

        StringBuilder names = new StringBuilder();
        for (Map.Entry<String, INativePlayer.INativeInterface> entry : listeners.entrySet()) {
            String name = entry.getKey();
            INativePlayer.INativeInterface listener = entry.getValue();
            // Example: listeners "@x", "pay" and "login" give names "pay|login" or "login|pay",
            // since HashMap order is unspecified; "@x" is registered unwrapped and left out of the
            // names.
            if (!name.startsWith("@")) {
                names.append(names.length() > 0 ? "|" : "").append(name);
                listener = new CountedInterface(name, listener);
            }
            runtime.setExternalInterface(name, listener);
        }
        VersionLoader.setExternalInterfaceNames(names.toString());
        runtime.run(url);
    }

    void setActive(boolean active) {
        if (runtime != null) {
            runtime.setActive(active);
        }
    }

    void pause() {
        if (runtime != null) {
            runtime.pause();
        }
    }

    void resume() {
        if (runtime != null) {
            runtime.resume();
        }
    }

    void callExternalInterface(String name, String value) {
        if (runtime != null) {
            runtime.callExternalInterface(name, value);
        }
    }

    /** A game's interface whose calls the usage report counts. */
    static class CountedInterface implements INativePlayer.INativeInterface {
        final String name;
        final INativePlayer.INativeInterface listener;

        CountedInterface(String name, INativePlayer.INativeInterface listener) {
            this.name = name;
            this.listener = listener;
        }

        @Override
        public void callback(String message) {
            // Reports before forwarding, so the call is reported even when the listener throws.
            VersionLoader.onExternalInterfaceCalled(name);
            listener.callback(message);
        }
    }
}
