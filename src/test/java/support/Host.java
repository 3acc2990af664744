package support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import standin.SdkServer;

import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPSDKPlayerInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The host's part in tests: runs the main looper while background work comes back. */
public final class Host {
    private Host() {
    }

    /** The role reports' actions that reached the SDK's server, sorted. */
    public static List<String> reportedActions() {
        List<String> actions = new ArrayList<>();
        for (Map<String, String> report : SdkServer.received("/gameInfo")) {
            actions.add(report.get("action"));
        }
        // Sorts strings in natural order, so "10" would come before "2".
        actions.sort(null);
        return actions;
    }

    /** The report types that reached the channel, in order. */
    public static List<Integer> channelReportTypes() {
        List<Integer> types = new ArrayList<>();
        for (GPSDKPlayerInfo info : GPApiFactory.playerInfos) {
            types.add(info.mType);
        }
        return types;
    }

    /** The device's part: every device has an Android id. */
    public static void device() {
        // This fixed id is written into the test application's secure settings, which Robolectric
        // starts fresh for each test.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    /** Runs the main looper, its clock keeping up with real time, until the condition holds, failing after ten seconds. */
    public static void until(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, not looper time. fail throws, so the loop ends there.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // The real sleep gives the servers' threads time to answer between looper slices.
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for the given time, real and the looper's. */
    public static void idleFor(long millis) throws Exception {
        // Runs in 20 ms steps, so a time that is not a multiple of 20 rounds up: 30 runs two
        // steps, 40 ms; 2100 runs 105 steps.
        for (long spent = 0; spent < millis; spent += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
