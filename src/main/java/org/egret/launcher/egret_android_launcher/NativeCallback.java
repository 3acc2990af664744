/*
 * Receives a named event together with an integer value: a progress figure, or 0 for result
 * events.
 */
package org.egret.launcher.egret_android_launcher;

public interface NativeCallback {
    public void onCallback(String event, int total);
}
