/* Stand-in for the channel's sign-in and billing SDK (com.flamingo.sdk.access): a plain replacement, not the real SDK. */
package com.flamingo.sdk.access;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Hands out the one IGPApi. Init answers 0, login signs a new player in and answers 0, exit
 * answers 1, upload answers 0, and buy answers unpaid (code 3); a test may set other answers for
 * login and buy.
 */
public class GPApiFactory {
    /** The code buy answers with: 3 (failed, unpaid) unless a test sets another. */
    public static int payAnswer = 3;
    /** The code login answers with: 0 (signed in) unless a test sets another. */
    public static int loginAnswer = 0;
    /** What reached the channel, for a test to read. */
    public static final List<GPSDKGamePayment> payments = new ArrayList<GPSDKGamePayment>();
    public static final List<GPSDKPlayerInfo> playerInfos = new ArrayList<GPSDKPlayerInfo>();
    public static int exits;

    private static final IGPApi api = new IGPApi() {
        private String uin;
        private String token;
        private int players;

        public void initSdk(Context context, String appId, String appKey, IGPSDKInitObsv observer) {
            GPSDKInitResult result = new GPSDKInitResult();
            result.mInitErrCode = (appId == null || appKey == null) ? 2 : 0;
            observer.onInitFinish(result);
        }

        public void login(Context context, IGPUserObsv observer) {
            GPUserResult result = new GPUserResult();
            result.mErrCode = loginAnswer;
            if (loginAnswer == 0) {
                uin = "gp" + (++players);
                token = UUID.randomUUID().toString();
            }
            observer.onFinish(result);
        }

        public String getLoginUin() {
            return uin;
        }

        public String getLoginToken() {
            return token;
        }

        public void buy(GPSDKGamePayment payment, IGPPayObsv observer) {
            payments.add(payment);
            GPPayResult result = new GPPayResult();
            result.mErrCode = payAnswer;
            observer.onPayFinish(result);
        }

        public void exit(IGPExitObsv observer) {
            exits++;
            GPExitResult result = new GPExitResult();
            result.mResultCode = 1;
            observer.onExitFinish(result);
        }

        public void uploadPlayerInfo(GPSDKPlayerInfo info, IGPUploadPlayerInfoObsv observer) {
            playerInfos.add(info);
            GPUploadPlayerInfoResult result = new GPUploadPlayerInfoResult();
            result.mResultCode = 0;
            observer.onUploadFinish(result);
        }
    };

    public static IGPApi getGPApi() {
        return api;
    }
}
