// Stand-in for the MyCard payment SDK's PayWebChromeClient: the pay page's chrome client, with
// the WebView defaults.
package tw.com.beltetia.paymentsdk.https;

import android.webkit.WebChromeClient;

public class PayWebChromeClient extends WebChromeClient {

    public PayWebChromeClient(WebViewActivity activity) {
        // 替身页面用不到宿主
    }
}
