/*
 * Exercises the SDK's payment paths end to end: each test logs in as a guest through the launcher
 * dialog, starts a payment through IXLEREX.pay or by opening PayActivity, PayDialog or the
 * cashier, and then checks both the screens and the requests the test platform server recorded.
 * The billing and MyCard libraries answer unpaid until a test turns them paid with
 * setPaidForTests. Those flags are static, so unpaid() resets both after every test. Outcomes of
 * the Google flow are read from SDK log lines (codes 956 and 958, found by logged), and order
 * state is read from server orders and order-info replies. Started activities sit in one shared
 * queue, so nextStarted and closeMyCardPage skip unrelated intents until the wanted one appears.
 */
package com.ralvenor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.ixlerex.tzchannellibrary.main.IXLEREX;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.base.model.pay.GooglePayConfig;
import com.ralvenor.sdk.base.view.ProgressDialog;
import com.ralvenor.sdk.module.pay.OtherPayManager;
import com.ralvenor.sdk.ui.activity.PayActivity;
import com.ralvenor.sdk.ui.activity.PayDialog;
import com.ralvenor.sdk.ui.activity.PayThreeActivity;
import com.ralvenor.sdk.ui.core.SDKInfo;
import com.ralvenor.sdk.ui.pay.CashierPayManager;
import com.ralvenor.sdk.ui.pay.FullWebviewDialog;
import com.ralvenor.stubserver.Account;
import com.ralvenor.stubserver.Order;
import com.ralvenor.stubserver.PlatformServer;
import com.ralvenor.stubserver.ReceivedRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.beltetia.paymentsdk.MyCardSDK;
import tw.com.beltetia.paymentsdk.PSDKActivity;
import tw.com.beltetia.paymentsdk.https.WebViewActivity;

/**
 * IXLEREX.pay from the launcher after a guest login, one test per pay way.
 */
public class PayTest extends AppTestBase {

    /** GooglePayManager's report codes: purchase cancelled, consumed. */
    private static final String CANCELLED = "956";
    private static final String CONSUMED = "958";

    @After
    public void unpaid() {
        BillingClient.setPaidForTests(false);
        MyCardSDK.setPaidForTests(false);
    }

    @Test
    public void notLoggedInThenRealNameGateThenPay() {
        // With real_auth on, pay must first pass a real-name form, and real_auth_msg is the text
        // that form is expected to show.
        server.setAppValue("1001", "config.switch_config.real_auth", 1);
        server.setAppValue("1001", "config.switch_config.real_auth_msg", "Verify before paying");
        launch();
        // Before login, pay only toasts; no pay-way request reaches the server.
        pay("cp-1");
        idle(200);
        assertEquals(string("tz_account_no_login"), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getRequests(PlatformServer.PATH_PS_WAY).isEmpty());

        login();
        payAgain("cp-1");
        Dialog form = latestDialog();
        assertTrue(texts(form.getWindow().getDecorView()).contains("Verify before paying"));
        tapSubmit();
        // Empty fields are refused locally, the name checked before the id.
        assertEquals(string("ralvenor_real_name_empty"), ShadowToast.getTextOfLatestToast());
        this.<EditText>dialogView("real_name_edit_name").setText("Li Lei");
        tapSubmit();
        assertEquals(string("ralvenor_real_id_empty"), ShadowToast.getTextOfLatestToast());
        this.<EditText>dialogView("real_name_edit_id").setText("12345");
        tapSubmit();
        // The id 12345 reaches the server, whose refusal mentions the ID number; the form stays
        // open for another try.
        waitFor(() -> server.getRequests(PlatformServer.PATH_REAL_AUTH).size() == 1);
        idle(200);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("ID number"));
        assertTrue(form.isShowing());
        // An 18-character id is accepted. The form closes, and both Global and the server account
        // record real_auth 1, yet no pay ways are fetched until pay is called again.
        this.<EditText>dialogView("real_name_edit_id").setText("11010119900307123X");
        tapSubmit();
        waitFor(() -> !form.isShowing());
        assertEquals(1, Global.getInstance().getReal_auth());
        assertEquals(1, server.findAccountById(Global.getInstance().getUser_id()).getRealAuth());
        assertTrue(server.getRequests(PlatformServer.PATH_PS_WAY).isEmpty());

        // With the account verified, the third pay goes through to the pay request.
        payAgain("cp-1");
        waitFor(() -> !server.getRequests(PlatformServer.PATH_PAY).isEmpty());
    }

    @Test
    public void googlePayUnpaidCancelsAndPaidShips() {
        login();
        // Billing is unpaid, so the purchase flow ends cancelled and the SDK logs 956 with the
        // platform order id as msg.
        pay("cp-1");
        waitFor(() -> logged(CANCELLED) != null);
        Order unpaid = server.getLastOrder();
        assertEquals("google", unpaid.getSdk());
        assertEquals("cp-1", unpaid.getCpOrderId());
        assertEquals(unpaid.getOrderId(), logged(CANCELLED).get("msg"));
        // The pause gives late notification calls time to arrive, so the empty checks below show
        // that none were sent.
        idle(300);
        assertFalse(unpaid.isPaid());
        assertTrue(server.getRequests(PlatformServer.PATH_GOOGLE_NOTIFICATION).isEmpty());
        assertTrue(server.getRequests(PlatformServer.PATH_NOTIFY_GOOGLE).isEmpty());

        // Once paid, the purchase goes to the Google notification path with app id 1001 appended
        // and is shipped to the notify path plus the platform order id; the wait needs all three
        // before any check.
        BillingClient.setPaidForTests(true);
        payAgain("cp-2");
        waitFor(() -> logged(CONSUMED) != null && server.findOrder("cp-2").isPaid()
                && server.getLastRequest(PlatformServer.PATH_GOOGLE_NOTIFICATION + "1001") != null);
        Order paid = server.findOrder("cp-2");
        ReceivedRequest notification = server.getLastRequest(PlatformServer.PATH_GOOGLE_NOTIFICATION + "1001");
        // The token and the original JSON must be the ones the billing purchase carried, as the
        // server order stores them.
        assertEquals(paid.getPurchaseToken(), notification.get("token"));
        assertTrue(notification.get("google_json").contains(paid.getOrderId()));
        ReceivedRequest shipped = server.getLastRequest(PlatformServer.PATH_NOTIFY_GOOGLE + paid.getOrderId());
        assertEquals(paid.getGoogleJson(), shipped.get("google_json"));
        idle(300);
        // 通知和发货都已应答，存单已删除
        assertEquals("{}", GooglePayConfig.getNotificationSP(game));
        assertEquals("{}", GooglePayConfig.getOrderInfoSP(game));
    }

    @Test
    public void payActivityShowsGoodsAndOrdersGoogleOrHidesIt() {
        // With zf_fs 1 the Google row is visible; with 4 it is hidden, as the end of this test
        // checks.
        server.setAppValue("1001", "zf_fs", 1);
        login();
        PayActivity page = openPayActivity("cp-1");
        assertEquals("60 Gems", this.<TextView>view(page, "activity_pay_goods_name_text").getText().toString());
        // A price of 600 cents in the pay JSON shows as $6.
        assertEquals("$6", this.<TextView>view(page, "activity_pay_price_txt").getText().toString());
        View googleRow = view(page, "activity_pay_google_layout");
        assertEquals(View.VISIBLE, googleRow.getVisibility());
        googleRow.performClick();
        waitFor(() -> logged(CANCELLED) != null);
        assertEquals("google", server.getLastOrder().getSdk());
        assertEquals(server.getLastOrder().getOrderId(), logged(CANCELLED).get("msg"));

        server.setAppValue("1001", "zf_fs", 4);
        PayActivity noGoogle = openPayActivity("cp-2");
        assertEquals(View.GONE, view(noGoogle, "activity_pay_google_layout").getVisibility());
    }

    @Test
    public void myCardCancelThenPaid() {
        server.setAppValue("1001", "zf_fs", 1);
        login();
        PayActivity page = openPayActivity("cp-1");
        // The else row hands over to PayThreeActivity and finishes PayActivity.
        view(page, "activity_pay_else_layout").performClick();
        assertTrue(page.isFinishing());
        PayThreeActivity three = Robolectric.buildActivity(PayThreeActivity.class,
                nextStarted(page, PayThreeActivity.class)).setup().get();

        // Closing MyCard unpaid toasts a cancel, leaves a mycard order unpaid and unnotified, and
        // keeps PayThreeActivity open for another try.
        closeMyCardPage(three);
        assertEquals(string("tz_pay_cancel"), ShadowToast.getTextOfLatestToast());
        Order cancelled = server.getLastOrder();
        assertEquals("mycard", cancelled.getSdk());
        assertFalse(cancelled.isPaid());
        assertTrue(server.getRequests(PlatformServer.PATH_NOTIFY_MYCARD).isEmpty());
        assertFalse(three.isFinishing());

        // Once paid, tapping MyCard again makes a new order. The page then finishes, polls order
        // info until it reads pay_finish 1, and the MyCard notify for that order reaches the
        // server.
        MyCardSDK.setPaidForTests(true);
        idle(300);
        view(three, "pay_three_mycard").performClick();
        closeMyCardPage(three);
        Order paid = server.getLastOrder();
        // Reference inequality: the server created a second Order object for the retry.
        assertTrue(paid != cancelled);
        assertTrue(three.isFinishing());
        waitFor(() -> orderInfoReadsPaid(paid.getOrderId()));
        assertNotNull(server.getLastRequest(PlatformServer.PATH_NOTIFY_MYCARD + paid.getOrderId()));
        assertTrue(paid.isPaid());
    }

    @Test
    public void cashierDialogOpensWebCashierWithItsBridge() throws Exception {
        server.setAppValue("1001", "zf_fs", 1);
        // cashier_url points the else row at the server's web cashier page instead of
        // PayThreeActivity.
        server.setAppValue("1001", "config.channel_info.cashier_url", PlatformServer.BASE_URL + "web/cashier");
        login();
        pay("cp-1");
        waitFor(() -> latestDialog() instanceof PayDialog);
        PayDialog payDialog = (PayDialog) latestDialog();
        // Google 一行下单（未付款），得到平台订单供收银台查询
        ((View) dialogView("activity_pay_google_layout")).performClick();
        waitFor(() -> logged(CANCELLED) != null);
        Order order = server.getLastOrder();

        ((View) dialogView("activity_pay_else_layout")).performClick();
        assertFalse(payDialog.isShowing());
        FullWebviewDialog cashier = lastShown(FullWebviewDialog.class);
        WebView web = cashier.findViewById(id("tz_webview"));
        String url = shadowOf(web).getLastLoadedUrl();
        // 加载中显示加载圈；页面出错时关掉它并提示
        ProgressDialog loading = lastShown(ProgressDialog.class);
        assertTrue(loading.isShowing());
        // An error reported to the WebViewClient (code -2) must close the spinner and toast the
        // error description.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_FAILED", url);
        assertFalse(loading.isShowing());
        assertEquals("net::ERR_FAILED", ShadowToast.getTextOfLatestToast());
        assertTrue(url, url.startsWith(PlatformServer.BASE_URL + "web/cashier?"));
        // The cashier URL must carry the game's order id and price (cp-1, 600) as well as app,
        // platform, user and token.
        for (String param : new String[]{"order_id=cp-1", "price=600", "app_id=1001", "pf_type=android",
                "user_id=" + Global.getInstance().getUser_id(), "token=" + Global.getInstance().getToken()}) {
            assertTrue(url + " lacks " + param, url.contains(param));
        }

        // The page reaches the SDK through the JavaScript interface registered under the name
        // CashierPayManager.
        CashierPayManager.JsObj bridge = (CashierPayManager.JsObj) shadowOf(web).getJavascriptInterface("CashierPayManager");
        // orderCheckJS starts polling order info: replies read unpaid until markOrderPaid, and
        // after the paid reply the count must not grow over 1.5 s, so polling stops.
        bridge.orderCheckJS(order.getOrderId());
        waitFor(() -> !server.getRequests(PlatformServer.PATH_ORDER_INFO).isEmpty());
        assertFalse(orderInfoReadsPaid(order.getOrderId()));
        server.markOrderPaid(order.getOrderId());
        waitFor(() -> orderInfoReadsPaid(order.getOrderId()));
        int polls = server.getRequests(PlatformServer.PATH_ORDER_INFO).size();
        idle(1500);
        assertEquals(polls, server.getRequests(PlatformServer.PATH_ORDER_INFO).size());

        // 页面要打开一个没有应用能处理的地址：什么也不发生
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        bridge.appAction("nosuchapp://open");

        // payCancle asks for confirmation first; the positive button leaves the cashier showing,
        // and only payClose dismisses it.
        bridge.payCancle();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(string("ralvenor_pay_cancel_tips"), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(cashier.isShowing());
        bridge.payClose();
        idle(100);
        assertFalse(cashier.isShowing());
    }

    @Test
    public void loginRepairsStoredGoogleNotificationsAndOrderNotifies() throws Exception {
        // Both of the buyer's orders come from a direct POST, as if from an earlier session, so
        // login has to repair them without any pay call in this test.
        Account buyer = server.addAccount("buyer01", "secret01");
        Order shipOrder = placeOrder(buyer, "cp-old-1");
        Order leftOrder = placeOrder(buyer, "cp-old-2");
        Context app = RuntimeEnvironment.getApplication();
        // A stored Google notification that was never acknowledged; login must resend it with its
        // token, tok-n.
        GooglePayConfig.setNotification(app, new JSONObject()
                .put("orderID", "GPA.1111-2222-3333-44444").put("PurchaseToken", "tok-n")
                .put("OriginalJson", "{\"orderId\":\"GPA.1111-2222-3333-44444\",\"obfuscatedAccountId\":\"" + shipOrder.getOrderId() + "\"}"));
        String answered = orderNotify(shipOrder.getNotifyUrl(), "tok-a", shipOrder.getOrderId());
        String refused = orderNotify(PlatformServer.BASE_URL + PlatformServer.PATH_NOTIFY_GOOGLE + "PF99999999", "tok-b", "none");
        String unreachable = orderNotify(PlatformServer.BASE_URL + "v1/notify/gone", "tok-c", "none");
        // Three order-notify entries joined with the store's separator: one the server answers,
        // one it refuses (an unknown order, code -5001), and one at an unknown path. Only the
        // unreachable entry may remain, so the refused one counts as done.
        SDKInfo.setOrderNotify(app, answered + "##,=,,##,!" + refused + "##,=,,##,!" + unreachable);
        // 上次未消耗的谷歌购买，发货地址是上次下单时存的
        BillingClient.addOwnedPurchaseForTests(app.getPackageName(), leftOrder.getProductId(), leftOrder.getOrderId());
        // Login must find this owned purchase, ship it to the stored Google URL and consume it,
        // which logs 958.
        SDKInfo.setGoogleUrl(app, leftOrder.getNotifyUrl());

        login();
        waitFor(() -> "{}".equals(GooglePayConfig.getNotificationSP(game)));
        ReceivedRequest resent = server.getLastRequest(PlatformServer.PATH_GOOGLE_NOTIFICATION + "1001");
        assertEquals("tok-n", resent.get("token"));
        waitFor(() -> unreachable.equals(SDKInfo.getOrderNotify(game)));
        assertTrue(shipOrder.isPaid());
        assertEquals(-5001, server.getLastRequest(PlatformServer.PATH_NOTIFY_GOOGLE + "PF99999999").getCode());
        waitFor(leftOrder::isPaid);
        assertNotNull(logged(CONSUMED));
    }

    @Test
    public void payScreensAnswerBadOrderDataWithAMessage() throws Exception {
        server.setAppValue("1001", "zf_fs", 1);
        login();
        // 游戏给的价格不是整数分、下单信息不是 JSON：提示，价格留空
        PayActivity decimal = Robolectric.buildActivity(PayActivity.class,
                new Intent(game, PayActivity.class).putExtra("payInfo", "{\"price\":\"12.5\"}")).setup().get();
        // The price 12.5 leaves only "$" on screen.
        assertEquals("$", this.<TextView>view(decimal, "activity_pay_price_txt").getText().toString());
        assertEquals(string("tz_jinrong_no"), ShadowToast.getTextOfLatestToast());
        PayDialog notJson = new PayDialog(game, "not json");
        notJson.show();
        assertEquals("", this.<TextView>dialogView("activity_pay_goods_name_text").getText().toString());

        // 下单回复没有 data：两个支付页都提示，不崩
        PayActivity page = openPayActivity("cp-1");
        PayDialog dialog = new PayDialog(game, "{\"price\":\"600\",\"order_id\":\"cp-2\"}");
        dialog.show();
        List<String> got = answerWithoutData();
        // The activity's Google row and the dialog's Google row must each toast the JSON error
        // text rather than crash. The wait compares toast counts because both toasts read the
        // same.
        for (View googleRow : new View[]{view(page, "activity_pay_google_layout"), dialogView("activity_pay_google_layout")}) {
            int toasts = ShadowToast.shownToastCount();
            googleRow.performClick();
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals("No value for data", ShadowToast.getTextOfLatestToast());
        }
        // Each row posted exactly one pay request before failing on the reply.
        assertEquals(2, count(got, "POST " + PlatformServer.BASE_URL + PlatformServer.PATH_PAY));
    }

    @Test
    public void orderPollsAskForTheSameOrderUntilTheRetryLimit() throws Exception {
        login();
        // placeOrder creates the cp-9 order on the server for the logged-in account.
        placeOrder(server.findAccountById(Global.getInstance().getUser_id()), "cp-9");
        // 未付款：按配置重试 3 次，每次都问游戏的订单号
        OtherPayManager.getInstance().OrderCheck(game, "cp-9", 0);
        waitFor(() -> server.getRequests(PlatformServer.PATH_ORDER_INFO).size() == 4);
        for (ReceivedRequest r : server.getRequests(PlatformServer.PATH_ORDER_INFO)) {
            assertEquals("cp-9", r.get("order_id"));
        }
        // 回复没有 data：两处轮询都照样重试
        List<String> got = answerWithoutData();
        // Both pollers keep retrying on replies without data: 4 requests each makes 8 naming cp-9,
        // and no more follow within 1.5 s.
        OtherPayManager.getInstance().OrderCheck(game, "cp-9", 0);
        CashierPayManager.getInstance().OrderCheck("cp-9", 0);
        waitFor(() -> count(got, "&order_id=cp-9&") == 8);
        idle(1500);
        assertEquals(8, count(got, PlatformServer.PATH_ORDER_INFO));
    }

    // ---------------------------------------------------------------- helpers

    /** The dialog of that class shown last. */
    private static <T extends Dialog> T lastShown(Class<T> type) {
        T found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Keeps the last match while walking the dialogs in the order they were shown; null
            // when none has that type.
            found = type.isInstance(d) ? type.cast(d) : found;
        }
        return found;
    }

    private void login() {
        // Launches only if no game activity exists yet, so a test may launch first for its own
        // setup and then log in on the same game.
        if (game == null) {
            launch();
        }
        ((View) dialogView("image_visitor")).performClick();
        waitFor(() -> reported("LoginSuccess"));
        idle(300);
    }

    private void pay(String cpOrderId) {
        // Every pay sends price 600 and goods 60 Gems; only the game's order id varies.
        IXLEREX.getInstance().pay(game, "{\"price\":\"600\",\"order_id\":\"" + cpOrderId + "\",\"goods_name\":\"60 Gems\","
                + "\"goods_id\":\"7\",\"server_id\":\"1\",\"server_name\":\"S1\",\"role_id\":\"r1\",\"role_name\":\"Hero\","
                + "\"level\":\"12\",\"notify_url\":\"http://game.example/notify\"}");
    }

    /** A second pay in one test: past goToPay's one-second guard (real clock). */
    private void payAgain(String cpOrderId) {
        idle(1100);
        pay(cpOrderId);
        idle(300);
    }

    private void tapSubmit() {
        // Idles on both sides of the click, so the click lands on a ready form and its toast or
        // request is out before the caller checks.
        idle(300);
        ((View) dialogView("real_name_submit")).performClick();
        idle(300);
    }

    private PayActivity openPayActivity(String cpOrderId) {
        payAgain(cpOrderId);
        // Robolectric records started activities instead of creating them, so the page is built
        // from the intent the game activity started.
        return Robolectric.buildActivity(PayActivity.class, nextStarted(game, PayActivity.class)).setup().get();
    }

    /**
     * Waits for the MyCard order, runs the MyCard stand-in's pages as Android would (PSDKActivity
     * forwards to WebViewActivity), taps its close button and hands the result to the host.
     */
    private void closeMyCardPage(PayThreeActivity three) {
        Intent request = next(() -> {
            // 这个队列也记下普通启动（requestCode -1）
            ShadowActivity.IntentForResult r = shadowOf(three).getNextStartedActivityForResult();
            if (r == null) {
                return null;
            }
            // The queue also holds plain starts with request code -1. Other codes become NONE so
            // next skips them, and null means the queue is empty, so next keeps waiting.
            return r.requestCode == MyCardSDK.REQUEST_CODE ? r.intent : NONE;
        });
        Activity psdk = Robolectric.buildActivity(PSDKActivity.class, request).setup().get();
        // PSDKActivity must finish right after forwarding to WebViewActivity.
        assertTrue(psdk.isFinishing());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                nextStarted(psdk, WebViewActivity.class)).setup().get();
        // The first ImageView found depth-first is taken as the close button.
        find(web.getWindow().getDecorView(), ImageView.class).performClick();
        assertTrue(web.isFinishing());
        // Robolectric does not deliver activity results itself, so the web page's result code and
        // intent are handed to PayThreeActivity by hand.
        shadowOf(three).receiveResult(request, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        idle(300);
    }

    /**
     * A marker compared by reference, never started: next drains it.
     */
    private static final Intent NONE = new Intent();

    /** The next activity of that class started (the queue is shared by all activities). */
    private static Intent nextStarted(Activity from, Class<? extends Activity> cls) {
        return next(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            // Null ends this poll with nothing found. Intents for other classes become NONE and
            // are dropped, so they are no longer in the queue for later callers.
            return i == null || cls.getName().equals(i.getComponent().getClassName()) ? i : NONE;
        });
    }

    /** Polls a queue (skipping NONE) until it yields an intent. */
    private static Intent next(Supplier<Intent> queue) {
        // An array so the lambda can hand back the intent it found.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            // Drains skipped entries in one pass, so a poll returns true only once a real intent
            // is found.
            while ((i = queue.get()) == NONE) {
                // 跳过不相关的启动
            }
            found[0] = i;
            return i != null;
        });
        return found[0];
    }

    private boolean orderInfoReadsPaid(String orderId) {
        for (ReceivedRequest r : server.getRequests(PlatformServer.PATH_ORDER_INFO)) {
            // The reply is checked as raw text, so any order-info request for that id whose reply
            // contains pay_finish 1 counts.
            if (orderId.equals(r.get("order_id")) && r.getReply().contains("\"pay_finish\":1")) {
                return true;
            }
        }
        return false;
    }

    /** The newest SDK log line with that code, or null. */
    private static ReceivedRequest logged(String code) {
        List<ReceivedRequest> logs = server.getRequests(PlatformServer.PATH_LOG_CLICK);
        // Walks backwards so the newest match wins when a code is logged more than once.
        for (int i = logs.size() - 1; i >= 0; i--) {
            if (code.equals(logs.get(i).get("code"))) {
                return logs.get(i);
            }
        }
        return null;
    }

    private String string(String name) {
        // Looks a string resource up by name in the game's package; null before launch, when there
        // is no game.
        return game == null ? null : game.getString(game.getResources().getIdentifier(name, "string", game.getPackageName()));
    }

    private <T extends View> T view(Activity activity, String name) {
        return activity.findViewById(id(name));
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, children in index order; the root itself is returned if it matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** An OrderNotify entry as the store keeps it. */
    private static String orderNotify(String notifyUrl, String token, String pfOrderId) throws Exception {
        return new JSONObject().put("notify_url", notifyUrl).put("token", token)
                .put("google_json", "{\"orderId\":\"GPA." + token + "\",\"obfuscatedAccountId\":\"" + pfOrderId + "\"}")
                .toString();
    }

    /** An order from an earlier session, made the way the app makes one (v1/sdk/pay, sdk google). */
    private static Order placeOrder(Account buyer, String cpOrderId) throws IOException {
        // Posts the form body directly, so the order exists before the SDK runs; the reply is read
        // in full so the request completes.
        HttpURLConnection conn = (HttpURLConnection) new URL(PlatformServer.BASE_URL + PlatformServer.PATH_PAY).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        byte[] body = ("sdk=google&app_id=1001&user_id=" + buyer.getUserId() + "&order_id=" + cpOrderId
                + "&price=600&goods_id=7&goods_name=Gems").getBytes(StandardCharsets.UTF_8);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body);
        }
        try (InputStream in = conn.getInputStream()) {
            in.readAllBytes();
        }
        // Null if the server made no order for that game order id.
        return server.findOrder(cpOrderId);
    }
}
