// Stand-in for the MyCard payment SDK's CloseButtonListener, the pay page's close button.
// Unpaid (the default): it answers cancelled (RESULT_CANCELED with the result JSON). Paid (only
// after MyCardSDK.setPaidForTests(true)): it hands WebViewActivity the page's return link, as the
// pay page does when a payment is done, so the activity answers RESULT_OK with returnCode 1 and
// payResult 3.
package tw.com.beltetia.paymentsdk.https;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.beltetia.paymentsdk.MyCardSDK;
import tw.com.beltetia.paymentsdk.PSDKActivity;
import tw.com.beltetia.paymentsdk.baseLib.Config;

public class CloseButtonListener implements View.OnClickListener {

    /** The return link the pay page opens when it is done. */
    static final String RETURN_URI = "mycardpsdk://payresult";

    private final WebViewActivity activity;

    public CloseButtonListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String authCode = Uri.parse(PSDKActivity.url).getQueryParameter(PSDKActivity.EXTRA_AUTH_CODE);
        boolean paid = MyCardSDK.isPaidForTests();
        JSONObject result = new JSONObject();
        try {
            result.put("returnCode", paid ? "1" : "0");
            result.put("returnMsg", paid ? "" : "cancelled");
            result.put("payResult", paid ? "3" : "0");
            result.put("AuthCode", authCode == null ? "" : authCode);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        if (paid) {
            Uri back = Uri.parse(RETURN_URI).buildUpon()
                    .appendQueryParameter("result", result.toString()).build();
            activity.onNewIntent(new Intent(Intent.ACTION_VIEW, back));
        } else {
            activity.setPayResult(Activity.RESULT_CANCELED, new Intent().putExtra(Config.PaySDK_Result, result.toString()));
            activity.finish();
        }
    }
}
