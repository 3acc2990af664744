/* Stand-in for the game runtime (the engine is not rebuilt): a plain player that NativePlayer loads. */
package org.egret.runtime.player;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.egret.runtime.launcherInterface.INativePlayer;

/**
 * Shows a plain view in the container, keeps the interfaces it is given, and reports
 * @egretGameStarted when started. The game's calls into the app go through those interfaces.
 */
public class RuntimePlayer implements INativePlayer {
    /** The player last made, for a test to read. */
    public static RuntimePlayer current;

    public final HashMap<String, INativeInterface> interfaces = new HashMap<String, INativeInterface>();
    public final List<String> received = new ArrayList<String>();
    public HashMap<String, Object> options;
    public View view;
    public String gameUrl;
    public boolean active = true;
    public boolean paused;

    public RuntimePlayer() {
        current = this;
    }

    public void initialize(Context context, FrameLayout container, HashMap<String, Object> options) {
        this.options = options;
        view = new View(context);
        view.setBackgroundColor(Color.rgb(0x10, 0x30, 0x60));
        container.addView(view, new FrameLayout.LayoutParams(-1, -1));
    }

    public void setExternalInterface(String name, INativeInterface listener) {
        interfaces.put(name, listener);
    }

    public void run(String gameUrl) {
        this.gameUrl = gameUrl;
        INativeInterface started = interfaces.get("@egretGameStarted");
        if (started != null) {
            started.callback("");
        }
    }

    /** The game calls one of the app's interfaces. */
    public void call(String name, String message) {
        interfaces.get(name).callback(message);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void callExternalInterface(String name, String value) {
        received.add(name + ":" + value);
    }
}
