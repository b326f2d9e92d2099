// Stand-in for the MyCard payment SDK's MyJavaScript: the "jsInterface" object WebViewActivity
// adds to its pay page (the stand-in page calls nothing on it).
package tw.com.beltetia.paymentsdk.https;

import android.app.Activity;

public class MyJavaScript {

    public MyJavaScript(Activity activity) {
        // 替身页面用不到宿主
    }
}
