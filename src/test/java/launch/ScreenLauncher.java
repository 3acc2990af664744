/*
 * Each method builds one activity with the servers it needs and prints, through show, what the
 * screen and its dialogs display. It also prints the latest toast, the intents the activity
 * started and whether it is finishing; none of the methods asserts anything. print walks the view
 * tree and writes one line per visible image, web view or text view, using the same prefix at
 * every depth.
 */
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.LauncherServer;
import standin.SdkServer;
import standin.TzServer;
import support.Host;

/**
 * Starts one screen under Robolectric with the stand-ins running, as the host would, and prints
 * what it shows. Run one at a time: mvn -q test -Dtest=ScreenLauncher#demo
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenLauncher {

    @Test
    public void demo() throws Exception {
        Host.device();
        SdkServer.start();
        show(Robolectric.buildActivity(com.example.miyu.MainActivity.class).setup().get());
    }

    @Test
    public void game() throws Exception {
        Host.device();
        SdkServer.start();
        LauncherServer.start();
        // storage permission granted, as a player would
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission is granted before the activity is built, so its setup already sees it.
        show(Robolectric.buildActivity(org.egret.launcher.xiyou.miyugame.GameActivity.class).setup().get());
    }

    @Test
    @Config(application = com.tz.sdk.ceshi.OnlyApplication.class)
    public void tzsdk() throws Exception {
        Host.device();
        TzServer.start();
        show(Robolectric.buildActivity(com.tz.sdk.ceshi.MainActivity.class).setup().get());
    }

    static void show(Activity activity) throws Exception {
        System.out.println("== " + activity.getClass().getName());
        // Takes snapshots after 1 s and after 3 s more, so the second shows the screen 4 s in.
        Host.idleFor(1000);
        print("screen (1 s)", activity.getWindow().getDecorView());
        Host.idleFor(3000);
        print("screen (4 s)", activity.getWindow().getDecorView());
        // All shown dialogs are listed, closed ones too; a dialog without a window prints only its
        // own line.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            System.out.println("dialog " + dialog.getClass().getSimpleName() + (dialog.isShowing() ? " (showing)" : " (closed)"));
            if (dialog.getWindow() != null) {
                print("  ", dialog.getWindow().getDecorView());
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("latest toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent started;
        // Drains the started-intent queue, printing each intent in start order.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("started: " + started);
        }
        System.out.println("finishing: " + activity.isFinishing());
    }

    static void print(String prefix, View view) {
        // Returning here also skips the children of an invisible or gone view.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof android.widget.ImageView) {
            System.out.println(prefix + " image");
        } else if (view instanceof WebView) {
            System.out.println(prefix + " web view: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text prints the hint in brackets: an empty EditText hinted "name" prints
            // "EditText: [name]", and one without a hint prints "[null]".
            System.out.println(prefix + " " + view.getClass().getSimpleName() + ": "
                    + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        // Runs for every visible group, so a web view's children are walked too.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(prefix, group.getChildAt(i));
            }
        }
    }
}
