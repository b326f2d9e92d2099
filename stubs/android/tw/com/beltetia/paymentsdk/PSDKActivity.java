// Stand-in for the MyCard payment SDK's PSDKActivity: it sets the pay page address (url, read by
// WebViewActivity) from the auth code, opens WebViewActivity with its result forwarded to this
// activity's caller, and finishes.
package tw.com.beltetia.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import tw.com.beltetia.paymentsdk.https.WebViewActivity;

public class PSDKActivity extends Activity {

    public static final String EXTRA_AUTH_CODE = "AuthCode";
    public static final String EXTRA_SANDBOX = "SandBoxMode";

    /** Stand-in pay pages (reserved example domains). */
    static final String PAY_PAGE = "http://pay.mycard.example/MyCardPay/";
    static final String SANDBOX_PAY_PAGE = "http://sandbox.mycard.example/MyCardPay/";

    public static String url = PAY_PAGE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean sandBox = getIntent().getBooleanExtra(EXTRA_SANDBOX, false);
        String authCode = getIntent().getStringExtra(EXTRA_AUTH_CODE);
        url = Uri.parse(sandBox ? SANDBOX_PAY_PAGE : PAY_PAGE).buildUpon()
                .appendQueryParameter(EXTRA_AUTH_CODE, authCode == null ? "" : authCode)
                .build().toString();

        Intent intent = new Intent(this, WebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }
}
