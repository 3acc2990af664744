/*
 * Mutable holder pairing a string with a count. Both fields are public and start as null and 0.
 */
package org.egret.launcher.egret_android_launcher;

class PairHolder {
    public String text = null;
    public int count = 0;
}
