// Stand-in for the MyCard payment SDK's Config: the result extra name (WebViewActivity puts its
// result JSON under "PaySdkResult").
package tw.com.beltetia.paymentsdk.baseLib;

public final class Config {

    public static final String PaySDK_Result = "PaySdkResult";

    private Config() {
    }
}
