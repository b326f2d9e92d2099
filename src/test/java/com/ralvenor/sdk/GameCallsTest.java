/*
 * Robolectric tests that log in as a guest through the login dialog and then drive the game-facing
 * calls on IXLEREX and TzService. Each test checks outcomes in up to three places. The first is
 * requests captured by the PlatformServer. The second is activities, toasts and WebView loads
 * recorded by Robolectric shadows. The third is SDK state in Global, UserDbHelper, SDKInfo and the
 * shown dialogs. The JavaScript bridge of the user-center dialog is reached through the WebView
 * shadow, and its methods are called directly with JSON strings.
 */
package com.ralvenor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.ixlerex.tzchannellibrary.main.IXLEREX;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.dao.UserDbHelper;
import com.ralvenor.sdk.dao.db.LoginInfo;
import com.ralvenor.sdk.ui.activity.UpdateActivity;
import com.ralvenor.sdk.ui.activity.XieyiActivity;
import com.ralvenor.sdk.ui.core.SDKInfo;
import com.ralvenor.sdk.ui.listener.IExitClickListener;
import com.ralvenor.sdk.ui.service.TzService;
import com.ralvenor.sdk.ui.view.FbScoreDialog;
import com.ralvenor.sdk.ui.view.LoginDialog;
import com.ralvenor.sdk.ui.view.SideDialog;
import com.ralvenor.sdk.ui.view.TransitionDialog;
import com.ralvenor.sdk.ui.widget.ExitView;
import com.ralvenor.sdk.ui.widget.roundView.RoundView;
import com.ralvenor.stub.game.GameActivity;
import com.ralvenor.stubserver.PlatformServer;
import com.ralvenor.stubserver.ReceivedRequest;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The calls the game makes through IXLEREX and TzService after a login, driven from the
 * launcher activity against the server stand-in.
 */
public class GameCallsTest extends AppTestBase {

    /**
     * Expected page bases; the tests compare the URLs the SDK loads against these by prefix.
     */
    private static final String USER_CENTER = "http://test.platform.example/web/user_center";
    private static final String WELFARE = "http://test.platform.example/web/welfare";

    // ---------------------------------------------------------------- 1. reportUserData

    @Test
    public void reportUserDataSendsRoleWithSession() {
        login();
        // Role data goes in as a JSON string. The request must carry the role fields plus user_id
        // and token taken from Global, and Global must keep role_id.
        IXLEREX.getInstance().reportUserData(game, "{\"role_id\":\"r1\",\"role_name\":\"Hero\",\"server_id\":\"7\"}");
        ReceivedRequest role = server.awaitRequest(PlatformServer.PATH_LOG_ROLE, 5000);
        assertNotNull(role);
        assertEquals("r1", role.get("role_id"));
        assertEquals("Hero", role.get("role_name"));
        assertEquals(Global.getInstance().getUser_id(), role.get("user_id"));
        assertEquals(Global.getInstance().getToken(), role.get("token"));
        assertEquals("1001", role.get("app_id"));
        assertEquals("r1", Global.getInstance().getRole_id());
    }

    // ---------------------------------------------------------------- 2. roleUpgrade

    @Test
    public void roleUpgradeLevel10SendsEventOncePerUser() {
        login();
        String uid = Global.getInstance().getUser_id();
        // Level 10 gives exactly one event, "level_10", and the SDK records it under the key
        // "<uid>*10".
        IXLEREX.getInstance().roleUpgrade(game, role("r1", "10"));
        ReceivedRequest event = server.awaitRequest(PlatformServer.PATH_EVENT_STORE, 5000);
        assertEquals("level_10", event.get("ident"));
        assertTrue(server.hasIdeaIdent("1001", uid, "level_10"));
        // Waits for that stored flag before the next upgrade, so the second call already sees it.
        waitFor(() -> SDKInfo.getLevelEvent(game, uid + "*10"));

        // Level 11 still sends a role log (two in total are awaited) but no second event-store
        // request.
        IXLEREX.getInstance().roleUpgrade(game, role("r1", "11"));
        server.awaitRequests(PlatformServer.PATH_LOG_ROLE, 2, 5000);
        idle(300);
        // The idle before counting gives a late event request time to arrive.
        assertEquals(1, server.getRequests(PlatformServer.PATH_EVENT_STORE).size());
        // 10 级低于配置的 rv 20，不请求 sat/log
        assertEquals(0, server.getRequests(PlatformServer.PATH_SAT_LOG).size());
    }

    @Test
    public void roleUpgradeAtRvSendsBothEventsAsksSatLogOncePerRoleAndOpensRating() {
        login();
        String uid = Global.getInstance().getUser_id();
        // Going straight to level 60 gives two events, level_10 and level_60, and also a sat/log
        // request carrying the role id and level.
        IXLEREX.getInstance().roleUpgrade(game, role("r2", "60"));
        server.awaitRequests(PlatformServer.PATH_EVENT_STORE, 2, 5000);
        assertTrue(server.hasIdeaIdent("1001", uid, "level_10"));
        assertTrue(server.hasIdeaIdent("1001", uid, "level_60"));
        ReceivedRequest sat = server.awaitRequest(PlatformServer.PATH_SAT_LOG, 5000);
        assertEquals("r2", sat.get("role_id"));
        assertEquals("60", sat.get("role_level"));

        // The rating dialog opens after sat/log, and its picture is loaded from the server's
        // web/rate.png.
        waitFor(() -> latestDialog() instanceof FbScoreDialog && latestDialog().isShowing());
        Dialog rating = latestDialog();
        ImageView picture = dialogView("fb_score_image");
        waitFor(() -> picture.getDrawable() != null);
        assertNotNull(server.getLastRequest("web/rate.png"));
        ((View) dialogView("fb_score_go")).performClick();
        // Clicking fb_score_go opens the app's sat.gl value as ACTION_VIEW and closes the rating
        // dialog.
        assertViewStarted(game, (String) server.getAppValue("1001", "sat.gl"));
        assertFalse(rating.isShowing());

        // A second upgrade of the same role sends a role log, but the sat/log count stays at 1.
        IXLEREX.getInstance().roleUpgrade(game, role("r2", "61"));
        server.awaitRequests(PlatformServer.PATH_LOG_ROLE, 2, 5000);
        idle(300);
        assertEquals(1, server.getRequests(PlatformServer.PATH_SAT_LOG).size());
    }

    @Test
    public void roleUpgradeWithEmptyLevelReportsRoleAndSendsNoEvent() {
        login();
        // An empty level still reports the role, but no level event is derived from it.
        IXLEREX.getInstance().roleUpgrade(game, role("r3", ""));
        assertEquals("r3", server.awaitRequest(PlatformServer.PATH_LOG_ROLE, 5000).get("role_id"));
        idle(300);
        assertEquals(0, server.getRequests(PlatformServer.PATH_EVENT_STORE).size());
    }

    // ---------------------------------------------------------------- 3. floating button

    @Test
    public void floatingButtonOpensUserCenterWithSession() {
        login();
        // setRoundView(2, 5): the badge shows 5, and 2 comes back as page_item at the end of the
        // user-center URL.
        TzService.getInstance().setRoundView(2, 5);
        idle(100);
        TextView badge = game.findViewById(id("round_view_badge"));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("5", badge.getText().toString());

        SideDialog side = openUserCenter();
        String url = shadowOf(webView(side)).getLastLoadedUrl();
        Global g = Global.getInstance();
        // Expected shape: USER_CENTER?app_id=1001&channel_id=…&user_id=…&user_token=…, ending with
        // &page_item=2.
        assertTrue(url, url.startsWith(USER_CENTER + "?app_id=1001&channel_id=" + g.getChannel_id()
                + "&user_id=" + g.getUser_id() + "&user_token=" + g.getToken()));
        assertTrue(url, url.endsWith("&page_item=2"));
    }

    @Test
    public void floatingButtonFollowsLoginAndActivityLifecycle() {
        launch();
        // 未登录：onResume 不显示悬浮球
        assertNull(roundView());
        loginFromDialog();
        View round = roundView();
        assertEquals(View.VISIBLE, round.getVisibility());

        // After setleft(true) the button sits on the LEFT. After pause and resume it is back on
        // the RIGHT.
        RoundView.getInstance().setleft(true);
        idle(100);
        assertEquals(Gravity.LEFT, gravity(round) & Gravity.HORIZONTAL_GRAVITY_MASK);
        controller.pause();
        idle(100);
        // Pausing hides the button as GONE but keeps it attached; only destroy removes it from its
        // parent.
        assertEquals(View.GONE, round.getVisibility());
        controller.resume();
        idle(100);
        assertEquals(View.VISIBLE, round.getVisibility());
        assertEquals(Gravity.RIGHT, gravity(round) & Gravity.HORIZONTAL_GRAVITY_MASK);

        controller.pause().stop().destroy();
        idle(100);
        assertNull(round.getParent());
    }

    // ---------------------------------------------------------------- 4. SideDialog page bridge

    @Test
    public void pageLogoutWithLoginCutBringsLoginDialogBack() {
        login();
        // With TzService's login state set, the page's logout closes the side dialog and brings
        // back the login dialog.
        TzService.getInstance().setLoginState(true);
        SideDialog side = openUserCenter();
        // Cleared so that the user-info count below only sees requests made after the logout.
        server.clearRequests();
        bridge(side).logout();
        idle(300);
        assertFalse(side.isShowing());
        assertLoginDialogShown();
        assertEquals(0, server.getRequests(PlatformServer.PATH_USER_INFO).size());
        // There is still exactly one LoginSuccess, so no automatic re-login happened.
        assertEquals(1, count("LoginSuccess"));
    }

    @Test
    public void pageUpdateUserUpdatesSavedAccount() throws Exception {
        login();
        String uid = Global.getInstance().getUser_id();
        SideDialog side = openUserCenter();
        JSONObject data = new JSONObject().put("bind_account", 1).put("bind_fb", 1).put("bind_google", 0)
                .put("nick", "Neo").put("user_name", "neo2024").put("user_id", uid);
        // updateUser takes {param:{data:{…}, password}}. The nick, user name and password land in
        // the saved LoginInfo, bind_account and bind_fb map to isAccount and isFB, and Global's
        // nick is updated.
        bridge(side).updateUser(new JSONObject().put("param",
                new JSONObject().put("data", data).put("password", "secret99")).toString());
        LoginInfo saved = UserDbHelper.getInstance().getAccountData(uid);
        assertEquals("Neo", saved.getNick());
        assertEquals("neo2024", saved.getUsername());
        assertEquals("secret99", saved.getPassword());
        assertEquals(1, saved.getIsAccount());
        assertEquals(1, saved.getIsFB());
        assertEquals("Neo", Global.getInstance().getNick());
    }

    @Test
    public void pageKfWeOpensXieyiActivityOnUrl() throws Exception {
        login();
        SideDialog side = openUserCenter();
        // kfWe takes the {param:{u:url}} shape that param() builds, and opens that URL in
        // XieyiActivity.
        bridge(side).kfWe(param(WELFARE + "?kf=1"));
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(XieyiActivity.class.getName(), started.getComponent().getClassName());

        // The recorded intent is replayed into a built XieyiActivity, because the shadow only
        // records the start.
        XieyiActivity page = Robolectric.buildActivity(XieyiActivity.class, started).setup().get();
        WebView web = page.findViewById(id("xieyi_webview"));
        assertEquals(WELFARE + "?kf=1", shadowOf(web).getLastLoadedUrl());
        page.findViewById(id("xieyi_close")).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageFbFxSharesAnswersPageAndCancelShowsToast() throws Exception {
        login();
        SideDialog side = openUserCenter();
        WebView web = webView(side);

        // fb_fx starts FacebookActivity for a result, with u as the content URL and t as the
        // quote. An OK result with a post id runs fbsharecallback('1') in the page and shows
        // tz_share_succeed.
        bridge(side).fb_fx(new JSONObject().put("param",
                new JSONObject().put("u", WELFARE).put("t", "Join me")).toString());
        Intent share = nextStartedFor(FacebookActivity.class);
        assertEquals(FacebookActivity.ACTION_SHARE, share.getAction());
        assertEquals(WELFARE, share.getStringExtra(FacebookActivity.EXTRA_CONTENT_URL));
        assertEquals("Join me", share.getStringExtra(FacebookActivity.EXTRA_QUOTE));
        shadowOf(game).receiveResult(share, Activity.RESULT_OK,
                new Intent().putExtra(FacebookActivity.EXTRA_POST_ID, "post-1"));
        idle(100);
        assertEquals("javascript:fbsharecallback('1')", shadowOf(web).getLastLoadedUrl());
        assertEquals(string("tz_share_succeed"), ShadowToast.getTextOfLatestToast());

        // A cancelled share only shows the tz_share_cancel toast.
        bridge(side).fb_fx(param(WELFARE));
        shadowOf(game).receiveResult(nextStartedFor(FacebookActivity.class), Activity.RESULT_CANCELED, null);
        idle(100);
        assertEquals(string("tz_share_cancel"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageFbBindHandsFacebookTokenToPage() {
        login();
        SideDialog side = openUserCenter();
        WebView web = webView(side);
        // fbBind starts a Facebook login, and the returned access token is passed to the page as
        // fblogin('<token>').
        bridge(side).fbBind();
        Intent fbLogin = nextStartedFor(FacebookActivity.class);
        assertEquals(FacebookActivity.ACTION_LOGIN, fbLogin.getAction());
        shadowOf(game).receiveResult(fbLogin, Activity.RESULT_OK,
                new Intent().putExtra(FacebookActivity.EXTRA_ACCESS_TOKEN, "fb-player"));
        idle(100);
        assertEquals("javascript:fblogin('fb-player')", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pageFbDzAndFbSqOpenUrlOutside() throws Exception {
        login();
        SideDialog side = openUserCenter();
        // fb_dz and fb_sq both open their URL outside the app as ACTION_VIEW.
        bridge(side).fb_dz(param("https://www.facebook.com/ralvenor"));
        assertViewStarted(game, "https://www.facebook.com/ralvenor");
        bridge(side).fb_sq(param("https://www.facebook.com/groups/ralvenor"));
        assertViewStarted(game, "https://www.facebook.com/groups/ralvenor");
    }

    // ---------------------------------------------------------------- 5. universal

    @Test
    public void universalFbShareOpensWelfarePageWithRoleId() {
        login();
        // An fb_share command opens the side dialog on the welfare page, with role_id inserted
        // right after user_token.
        IXLEREX.getInstance().universal(game, "{\"url\":{\"type\":\"fb_share\",\"role_id\":\"r9\"}}");
        idle(200);
        SideDialog side = TzService.getInstance().sideDialog;
        assertTrue(side.isShowing());
        String url = shadowOf(webView(side)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(WELFARE + "?app_id=1001&"));
        assertTrue(url, url.contains("&user_token=" + Global.getInstance().getToken() + "&role_id=r9&"));

        // 关得比加载快：不再加载
        IXLEREX.getInstance().universal(game, "{\"url\":{\"type\":\"fb_share\",\"role_id\":\"r9\"}}");
        // The dismiss happens before the idle, so the queued load runs after the dialog is already
        // closed.
        TzService.getInstance().sideDialog.dismiss();
        idle(200);
        assertFalse(TzService.getInstance().sideDialog.isShowing());
    }

    @Test
    public void universalFacebookShareSharesLink() {
        login();
        IXLEREX.getInstance().universal(game,
                "{\"url\":{\"type\":\"facebook_share\",\"url\":\"" + WELFARE + "\",\"txt\":\"Come play\"}}");
        Intent share = nextStartedFor(FacebookActivity.class);
        assertEquals(FacebookActivity.ACTION_SHARE, share.getAction());
        assertEquals(WELFARE, share.getStringExtra(FacebookActivity.EXTRA_CONTENT_URL));
        assertEquals("Come play", share.getStringExtra(FacebookActivity.EXTRA_QUOTE));
    }

    @Test
    public void universalAppActionOpensUrlAndIgnoresEmpty() {
        login();
        // Three inputs start nothing: an app_action with an empty url, a missing url object, and a
        // url that is a plain string. One getNextStartedActivity check covers all three.
        IXLEREX.getInstance().universal(game, "{\"url\":{\"type\":\"app_action\",\"url\":\"\"}}");
        // 没有 url 对象（或它只是文字）：忽略
        IXLEREX.getInstance().universal(game, "{}");
        IXLEREX.getInstance().universal(game, "{\"url\":\"https://play.google.com/store\"}");
        assertNull(shadowOf(game).getNextStartedActivity());
        // Only a typed app_action with a non-empty url is opened, as ACTION_VIEW.
        IXLEREX.getInstance().universal(game,
                "{\"url\":{\"type\":\"app_action\",\"url\":\"https://play.google.com/store\"}}");
        assertViewStarted(game, "https://play.google.com/store");
    }

    @Test
    public void universalShowExitTipOpensExitDialog() {
        login();
        // showExitTip opens the same exit dialog as the back key, recognized here by its
        // exit_btn_exit view.
        IXLEREX.getInstance().universal(game, "{\"url\":{\"type\":\"showExitTip\"}}");
        idle(100);
        assertTrue(ExitView.isShow());
        assertNotNull(dialogView("exit_btn_exit"));
    }

    // ---------------------------------------------------------------- 6. back

    @Test
    public void backOpensExitViewBackAgainOrBackToGameClosesIt() {
        login();
        // Back toggles the exit view: the first press shows it and the second closes it.
        // exit_btn_back closes it without finishing the game.
        game.onBackPressed();
        idle(100);
        assertTrue(ExitView.isShow());
        Dialog exit = latestDialog();
        game.onBackPressed();
        idle(100);
        assertFalse(ExitView.isShow());
        assertFalse(exit.isShowing());

        game.onBackPressed();
        idle(100);
        assertTrue(ExitView.isShow());
        ((View) dialogView("exit_btn_back")).performClick();
        assertFalse(ExitView.isShow());
        assertFalse(game.isFinishing());
    }

    @Test
    public void exitButtonCallsOnExit() {
        launch();
        AtomicReference<String> called = new AtomicReference<>();
        // initView takes the listener directly, so this test needs only a launched game and no
        // login.
        ExitView.initView(game, new IExitClickListener() {
            @Override
            public void onExit() {
                called.set("exit");
            }

            @Override
            public void onBack() {
                called.set("back");
            }

            @Override
            public void onCancer() {
                called.set("cancel");
            }
        });
        ((View) dialogView("exit_btn_exit")).performClick();
        // Only onExit fires for exit_btn_exit, and the exit view closes itself.
        assertEquals("exit", called.get());
        assertFalse(ExitView.isShow());
    }

    // ---------------------------------------------------------------- 7. switchAccount

    @Test
    public void switchAccountLogsOutAndOpensLoginDialog() {
        login();
        assertNotNull(roundView());
        server.clearRequests();
        // switchAccount clears the login state and token, removes the floating button and reopens
        // the login dialog. It makes no user-info request and does not add a second LoginSuccess.
        IXLEREX.getInstance().switchAccount(game);
        idle(300);
        assertFalse(Global.getInstance().isLoginState());
        assertNull(Global.getInstance().getToken());
        assertNull(roundView());
        assertLoginDialogShown();
        assertEquals(0, server.getRequests(PlatformServer.PATH_USER_INFO).size());
        assertEquals(1, count("LoginSuccess"));
    }

    // ---------------------------------------------------------------- 8. setLog, yxCfg, goUpdate

    @Test
    public void setLogReachesServerLog() {
        login();
        // setLog(777) must produce a click-log request whose code is "777" and that carries
        // user_id and app_id.
        IXLEREX.getInstance().setLog(777);
        waitFor(() -> logWithCode("777") != null);
        ReceivedRequest log = logWithCode("777");
        assertEquals(Global.getInstance().getUser_id(), log.get("user_id"));
        assertEquals("1001", log.get("app_id"));
    }

    @Test
    public void yxCfgHandsAppYxConfigToCallback() throws Exception {
        login();
        AtomicReference<String> reply = new AtomicReference<>();
        // yxCfg hands the raw reply string to the callback. Its data object must show open 1 and
        // the app's yx.url.
        TzService.getInstance().yxCfg(reply::set);
        waitFor(() -> reply.get() != null);
        JSONObject yx = new JSONObject(reply.get()).getJSONObject("data");
        assertEquals(1, yx.getInt("open"));
        assertEquals(server.getAppValue("1001", "yx.url"), yx.getString("url"));
        assertEquals("1001", server.getLastRequest(PlatformServer.PATH_YX_CFG).get("app_id"));
    }

    @Test
    public void goUpdateOpensUpdateActivityWhoseButtonOpensStorePage() {
        login();
        TzService.getInstance().goUpdate(game);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), started.getComponent().getClassName());

        // 设备上装有应用商店
        String market = "market://details?id=" + game.getPackageName();
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(market)), store);
        // UpdateActivity is built from the recorded intent so that its button can be clicked.
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, started).setup().get();
        update.findViewById(id("update_btn")).performClick();
        assertViewStarted(update, market);
    }

    // ---------------------------------------------------------------- 9. start-up

    @Test
    public void appsFlyerOrganicInstallKeptInGlobal() throws Exception {
        launch();
        // af_cd appears after launch. It must describe an organic install that has an
        // AppsFlyerUID, and the same string must have been sent as af_cd in at least one tt log
        // request.
        waitFor(() -> Global.getInstance().getAf_cd() != null);
        JSONObject af = new JSONObject(Global.getInstance().getAf_cd());
        assertEquals("Organic", af.getString("af_status"));
        assertTrue(af.has("AppsFlyerUID"));
        boolean sent = false;
        for (ReceivedRequest r : server.getRequests(PlatformServer.PATH_LOG_TT)) {
            // The |= keeps sent true once any request matches.
            sent |= Global.getInstance().getAf_cd().equals(r.get("af_cd"));
        }
        assertTrue(sent);
    }

    // ---------------------------------------------------------------- 10. TransitionDialog

    @Test
    public void transitionDialogOpensFromGame() {
        launch();
        // Created directly on the game with no login; the test only checks that it becomes the
        // latest dialog and is showing.
        TransitionDialog transition = new TransitionDialog(game);
        transition.show();
        assertTrue(latestDialog() == transition && transition.isShowing());
    }

    // ---------------------------------------------------------------- helpers

    /** Launches the game and logs in as a guest from the login dialog. */
    private void login() {
        launch();
        loginFromDialog();
    }

    private void loginFromDialog() {
        ((View) dialogView("image_visitor")).performClick();
        // Clicking image_visitor starts a guest login, and the wait ends at the first LoginSuccess
        // report.
        waitFor(() -> reported("LoginSuccess"));
        idle(200);
    }

    /** The login dialog is back (on the saved-account list), not an automatic login. */
    private void assertLoginDialogShown() {
        // The dialog must be both showing and the latest dialog, and it must contain
        // li_account_list.
        LoginDialog dialog = TzService.getInstance().loginDialog;
        assertTrue(dialog.isShowing());
        assertTrue(latestDialog() == dialog);
        assertNotNull(dialogView("li_account_list"));
    }

    private static String role(String roleId, String level) {
        // The JSON is built by concatenation with no escaping, so ids and levels must not contain
        // quotes. role_nick, server_id and server_name are fixed values.
        return "{\"role_id\":\"" + roleId + "\",\"role_nick\":\"Hero\",\"level\":\"" + level
                + "\",\"server_id\":\"7\",\"server_name\":\"S7\"}";
    }

    private static String param(String url) throws Exception {
        // Builds {param:{u:url}}, the shape the bridge methods that take a URL expect.
        return new JSONObject().put("param", new JSONObject().put("u", url)).toString();
    }

    /** The floating button on the game's screen, or null. */
    private View roundView() {
        View text = game.findViewById(id("round_view_text"));
        // The button is found through its round_view_text child and returned as that child's
        // parent. If the text view is missing, there is no button.
        return text == null ? null : (View) text.getParent();
    }

    private static int gravity(View round) {
        // The cast throws if the button's layout params are not FrameLayout.LayoutParams.
        return ((FrameLayout.LayoutParams) round.getLayoutParams()).gravity;
    }

    private SideDialog openUserCenter() {
        // roundView() must not be null here, so every caller logs in first.
        roundView().performClick();
        idle(200);
        SideDialog side = TzService.getInstance().sideDialog;
        assertTrue(side.isShowing());
        return side;
    }

    private WebView webView(SideDialog side) {
        return side.findViewById(id("web_view"));
    }

    private SideDialog.JiaoHu bridge(SideDialog side) {
        // The bridge is the object registered under the JavaScript name "android".
        return (SideDialog.JiaoHu) shadowOf(webView(side)).getJavascriptInterface("android");
    }

    private Intent nextStartedFor(Class<? extends Activity> cls) {
        // Reads the record of activities started for a result, which is where the Facebook starts
        // appear, and checks the class before returning.
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The activity started an ACTION_VIEW of the url. */
    private static void assertViewStarted(Activity from, String url) {
        // Consumes the next started activity, so two calls in a row check two separate starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private String string(String name) {
        return game.getString(game.getResources().getIdentifier(name, "string", game.getPackageName()));
    }

    /**
     * Counts every report line with the prefix, whereas AppTestBase.report returns only the first.
     * For example, one guest login gives count("LoginSuccess") == 1.
     */
    private static int count(String prefix) {
        int n = 0;
        synchronized (GameActivity.REPORTS) {
            for (String line : GameActivity.REPORTS) {
                if (line.startsWith(prefix)) {
                    n++;
                }
            }
        }
        return n;
    }

    private static ReceivedRequest logWithCode(String code) {
        // Scans the click-log requests in order and returns the first whose code equals the text,
        // or null if none does.
        for (ReceivedRequest r : server.getRequests(PlatformServer.PATH_LOG_CLICK)) {
            if (code.equals(r.get("code"))) {
                return r;
            }
        }
        return null;
    }
}
