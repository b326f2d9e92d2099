// Stand-in for the MyCard payment SDK's MyCardSDK: StartPayActivityForResult starts the stand-in
// PSDKActivity for result (REQUEST_CODE, 9999), which leads to the pay page in WebViewActivity.
// Unpaid by default: closing the page answers cancelled. Only test code calls
// setPaidForTests(true); closing the page then answers paid (returnCode 1, payResult 3).
package tw.com.beltetia.paymentsdk;

import android.app.Activity;
import android.content.Intent;

public class MyCardSDK {

    public static final int REQUEST_CODE = 9999;

    private static volatile boolean paidForTests = false;

    /** For tests only: makes the pay page answer paid. */
    public static void setPaidForTests(boolean paid) {
        paidForTests = paid;
    }

    public static boolean isPaidForTests() {
        return paidForTests;
    }

    private final Activity activity;

    public MyCardSDK(Activity activity) {
        this.activity = activity;
    }

    public void StartPayActivityForResult(boolean sandBoxMode, String authCode) {
        Intent intent = new Intent(activity, PSDKActivity.class);
        intent.putExtra(PSDKActivity.EXTRA_SANDBOX, sandBoxMode);
        intent.putExtra(PSDKActivity.EXTRA_AUTH_CODE, authCode);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
