// Stand-in for the MyCard payment SDK's PayWebViewClient: keeps the pay page in WebViewActivity
// and closes its loading dialog once a page has loaded.
package tw.com.beltetia.paymentsdk.https;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PayWebViewClient extends WebViewClient {

    private final WebViewActivity activity;

    public PayWebViewClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.dismissLoadingDialog();
    }
}
