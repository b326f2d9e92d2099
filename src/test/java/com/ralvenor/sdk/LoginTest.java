/*
 * Drives every login route end to end under Robolectric. A test seeds the stub server with
 * accounts or saves logins locally, launches the game, then types into and taps views by resource
 * name on whichever screen is on top of the login dialog. Facebook and Google sign-in are
 * simulated by taking the activity the game started for a result and handing a result back to it.
 * assertLoggedIn cross-checks the LoginSuccess report against the server account, Global, the
 * locally saved LoginInfo, the welcome dialog and the floating button. assertNotLoggedIn checks
 * the absence of each.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInActivity;
import com.ixlerex.tzchannellibrary.main.IXLEREX;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.base.utils.FileUtil;
import com.ralvenor.sdk.dao.UserDbHelper;
import com.ralvenor.sdk.dao.db.LoginInfo;
import com.ralvenor.sdk.ui.activity.LoginActivity;
import com.ralvenor.sdk.ui.base.BaseView;
import com.ralvenor.sdk.ui.core.SDKInfo;
import com.ralvenor.sdk.ui.service.TzService;
import com.ralvenor.sdk.ui.view.AutoLoginDialog;
import com.ralvenor.sdk.ui.widget.LoginPhoneView;
import com.ralvenor.sdk.ui.widget.LoginPwdView;
import com.ralvenor.sdk.ui.widget.LoginSelectView;
import com.ralvenor.sdk.ui.widget.LoginView;
import com.ralvenor.sdk.ui.widget.LoginVisitorView;
import com.ralvenor.stub.game.GameActivity;
import com.ralvenor.stubserver.Account;
import com.ralvenor.stubserver.PlatformServer;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Every login path, driven from the game's launcher activity by tapping the login dialog's views.
 */
public class LoginTest extends AppTestBase {
    /**
     * Holds the most recent LoginActivity controller, so startLoginActivity can destroy it before
     * building the next one and only one instance is ever alive.
     */
    private ActivityController<LoginActivity> loginActivity;

    @Test
    public void accountLogsIn() {
        Account acc = server.addAccount("alice1", "secret1");
        launch();
        type("edit_user", "alice1");
        type("edit_pwd", "secret1");
        tap("tz_login_main");
        // assertLoggedIn resolves the account from the user id in the report, so equality here
        // proves the server logged in the seeded account.
        assertEquals(acc, assertLoggedIn("account"));
        // The local database keeps the plain password typed for this account.
        assertEquals("secret1", UserDbHelper.getInstance().getAccountData(acc.getUserId()).getPassword());
    }

    @Test
    public void accountErrorsShowTheirMessageAndLogNobodyIn() {
        server.addAccount("alice1", "secret1");
        launch();
        // The first two inputs fail with messages from the app's string resources: an empty name
        // gives tz_input_account and "ali" gives tz_account_format. The last two fail with the
        // server's own text.
        assertToastAfterLogin("", "secret1", string("tz_input_account"));
        assertToastAfterLogin("ali", "secret1", string("tz_account_format"));
        assertToastAfterLogin("alice1", "wrong12", "wrong password");
        assertToastAfterLogin("nobody1", "secret1", "account nobody1 does not exist");
        assertNotLoggedIn();
    }

    @Test
    public void registerThenLogsIn() {
        launch();
        // The register link opens LoginVisitorView, which holds the registration form on this
        // screen.
        tap("tv_username_register");
        assertTrue(screen() instanceof LoginVisitorView);
        type("edit_user", "newbie1");
        type("edit_pwd", "pass1234");
        tap("tz_register");
        Account acc = assertLoggedIn("account");
        assertEquals("newbie1", acc.getUserName());
        assertEquals("pass1234", acc.getPassword());
    }

    @Test
    public void guestGetsTheSameAccountOnTheSameDevice() {
        launch();
        tap("image_visitor");
        // Guest accounts are registered with the sdk tag "account_nap".
        Account guest = assertLoggedIn("account_nap");
        // 新用户的注册事件带的是这个新用户的 id
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l ->
                l.msg.equals("logEvent complete_registration Bundle[{UserId=" + guest.getUserId() + "}]")));

        // 切换账号：已保存账号时先是选择页，"其他账号" 打开账号登录
        clearReports();
        IXLEREX.getInstance().switchAccount(game);
        // switchAccount rebuilds the login dialog, so the test waits until the new dialog exists
        // and shows the select view, which appears because the guest login was saved.
        waitFor(() -> TzService.getInstance().loginDialog != null && screen() instanceof LoginSelectView);
        tap("tv_other_account");
        tap("image_visitor");
        // A second guest login on the same device must resolve to the very same server account.
        assertEquals(guest, assertLoggedIn("account_nap"));
    }

    @Test
    public void facebookLogsIn() {
        launch();
        tap("image_fb");
        Intent data = new Intent().putExtra(FacebookActivity.EXTRA_ACCESS_TOKEN, "fb-alice");
        // The access token travels in the result extra; the request code must be the one the
        // Facebook start used.
        signInResult(FacebookActivity.class, FacebookActivity.REQUEST_CODE_LOGIN, Activity.RESULT_OK, data);
        assertEquals(1, assertLoggedIn("facebook").getBindFb());
    }

    @Test
    public void googleLogsIn() {
        launch();
        tap("image_google");
        Intent data = new Intent().putExtra(GoogleSignInActivity.EXTRA_ID_TOKEN, "google-alice");
        // 111 is the request code the Google sign-in start is checked against in signInResult.
        signInResult(GoogleSignInActivity.class, 111, Activity.RESULT_OK, data);
        assertEquals(1, assertLoggedIn("google").getBindGoogle());
    }

    @Test
    public void cancelledSignInLogsNobodyIn() {
        launch();
        tap("image_fb");
        signInResult(FacebookActivity.class, FacebookActivity.REQUEST_CODE_LOGIN, Activity.RESULT_CANCELED, null);
        // Lets the cancelled result be handled and its toast posted before the toast text is read.
        idle(300);
        assertEquals(string("tz_login_cancel"), ShadowToast.getTextOfLatestToast());

        tap("image_google");
        signInResult(GoogleSignInActivity.class, 111, Activity.RESULT_CANCELED, null);
        idle(300);
        assertNotLoggedIn();
        // No login request reached the server at all, so both cancels stopped on the client.
        assertNull(server.getLastRequest(PlatformServer.PATH_LOGIN));
    }

    @Test
    public void phoneLogsIn() {
        launch();
        String phone = "13800138000";
        // Returns the code the server issued by SMS, which is then typed as the correct one.
        String code = sendPhoneCode(phone);
        type("edit_code", code);
        tap("tz_login_phone");
        assertEquals(phone, assertLoggedIn("phone").getPhone());
    }

    @Test
    public void phoneWrongCodeShowsServerMessage() {
        launch();
        String code = sendPhoneCode("13800138000");
        // Picks a code that is sure to differ from the issued one: if the server sent 000000 the
        // test types 111111, otherwise it types 000000.
        type("edit_code", code.equals("000000") ? "111111" : "000000");
        tap("tz_login_phone");
        // Waits until the server has received and refused the attempt, then idles so the server's
        // message toast is shown.
        waitFor(() -> server.getLastRequest(PlatformServer.PATH_LOGIN) != null);
        idle(300);
        assertEquals("wrong or expired verification code", ShadowToast.getTextOfLatestToast());
        assertNotLoggedIn();
    }

    @Test
    public void findPasswordThenLogsInWithTheNewOne() {
        // The third argument links a phone number, which is where the reset code is sent; it is
        // read back by that number.
        Account acc = server.addAccount("alice1", "secret1", "13800138000");
        launch();
        tap("find_pwd");
        assertTrue(screen() instanceof LoginPwdView);
        type("edit_user", "alice1");
        tap("tv_send_code");
        waitFor(() -> server.getLastSmsCode("13800138000") != null);
        type("edit_code", server.getLastSmsCode("13800138000"));
        type("edit_pwd", "secret2");
        tap("tz_find_pwd");
        // After the reset the dialog returns to LoginView. acc is the server's own object, so its
        // password now reads secret2.
        waitFor(() -> screen() instanceof LoginView);
        assertEquals("secret2", acc.getPassword());

        // The old password is now refused. The helper leaves LoginView on screen, so the test only
        // retypes the password.
        assertToastAfterLogin("alice1", "secret1", "wrong password");
        type("edit_pwd", "secret2");
        tap("tz_login_main");
        assertEquals(acc, assertLoggedIn("account"));
    }

    @Test
    public void savedAccountsOpenOnSelectViewAndLogIn() {
        Account alice = server.addAccount("alice1", "secret1");
        Account bob = server.addAccount("bobby1", "secret1");
        // Bob is saved with login time 1000 and alice with 2000. Tapping row 0 logs in alice, so
        // the list shows the latest login first.
        save(bob, server.issueToken(bob.getUserId()), 1000);
        save(alice, server.issueToken(alice.getUserId()), 2000);
        launch();
        assertTrue(screen() instanceof LoginSelectView);
        ViewGroup list = view("li_account_list");
        assertEquals(2, list.getChildCount());

        tap("tv_other_account");
        assertTrue(screen() instanceof LoginView);
        // Back from the account view returns to the select view, not out of the dialog.
        view("iv_back").performClick();
        assertTrue(screen() instanceof LoginSelectView);

        ((ViewGroup) view("li_account_list")).getChildAt(0).performClick();
        assertEquals(alice, assertLoggedIn("account"));
    }

    @Test
    public void autoLoginWithoutTheDialog() {
        Account acc = server.addAccount("alice1", "secret1");
        save(acc, server.issueToken(acc.getUserId()), 1000);
        // With auto-login on and a saved valid token, launch logs in directly and no login dialog
        // is ever created.
        SDKInfo.setAutoLogin(RuntimeEnvironment.getApplication(), true);
        launch();
        assertEquals(acc, assertLoggedIn("account"));
        assertNull(TzService.getInstance().loginDialog);
    }

    @Test
    public void autoLoginWithARefusedTokenOpensTheDialog() throws Exception {
        server.addAccount("alice1", "secret1");
        launch();
        type("edit_user", "alice1");
        type("edit_pwd", "secret1");
        tap("tz_login_main");
        assertLoggedIn("account");

        // 新的启动：单例与服务器都重置，本地保存的 token 服务器不再认
        server.reset();
        newStart();
        launch();
        waitFor(() -> TzService.getInstance().loginDialog != null && TzService.getInstance().loginDialog.isShowing());
        // The user-info request was answered with ERR_TOKEN, so the dialog opened because the
        // saved token was refused.
        assertEquals(PlatformServer.ERR_TOKEN, server.getLastRequest(PlatformServer.PATH_USER_INFO).getCode());
        assertNotLoggedIn();
    }

    @Test
    public void loginActivityExtrasChooseTheScreensAndBackWalksTheStack() {
        // The "page" extra chooses the first screen: 1 opens LoginView and 2 opens LoginPhoneView.
        // With page 1 there is no screen below, so back is not handled.
        LoginActivity page1 = startLoginActivity(new Intent().putExtra("page", 1));
        assertTrue(top(page1) instanceof LoginView);
        assertFalse(back(page1));

        assertTrue(top(startLoginActivity(new Intent().putExtra("page", 2))) instanceof LoginPhoneView);

        // A "phone" extra stacks LoginSelectView, LoginView and LoginPhoneView with the number
        // prefilled. Each back pops one screen until the select view, where back returns false.
        LoginActivity phone = startLoginActivity(new Intent().putExtra("phone", "13800138000"));
        assertTrue(top(phone) instanceof LoginPhoneView);
        assertEquals("13800138000", ((EditText) top(phone).findViewById(FileUtil.getResIdFromFileName(phone, "id", "edit_phone"))).getText().toString());
        assertTrue(back(phone));
        assertTrue(top(phone) instanceof LoginView);
        assertTrue(back(phone));
        assertTrue(top(phone) instanceof LoginSelectView);
        assertFalse(back(phone));
    }

    // ---------------------------------------------------------------- helpers

    /** The screen on top of the login dialog. */
    private BaseView screen() {
        // ii_middle is the dialog's container into which login screens are stacked.
        return top(TzService.getInstance().loginDialog.findViewById(id("ii_middle")));
    }

    private BaseView top(LoginActivity activity) {
        return top(activity.findViewById(FileUtil.getResIdFromFileName(activity, "id", "ii_middle")));
    }

    /** The visible screen added last to a login container. */
    private static BaseView top(ViewGroup middle) {
        // Children are scanned from the end, so the last added visible screen wins. It returns
        // null when no child is visible.
        for (int i = middle.getChildCount() - 1; i >= 0; i--) {
            if (middle.getChildAt(i).getVisibility() == View.VISIBLE) {
                return (BaseView) middle.getChildAt(i);
            }
        }
        return null;
    }

    /** Starts LoginActivity with these extras, after closing the one started before. */
    private LoginActivity startLoginActivity(Intent extras) {
        if (loginActivity != null) {
            // Tears down the previous activity through its whole lifecycle before the next one is
            // built.
            loginActivity.pause().stop().destroy();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtras(extras);
        loginActivity = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        return loginActivity.get();
    }

    /** Presses back on the activity; true when it went back a screen. */
    private static boolean back(Activity activity) {
        // dispatchKeyEvent returns true only when the key was handled; the tests read that as one
        // screen popped.
        return activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private <T extends View> T view(String name) {
        // The search covers only the current top screen, so hidden screens with the same id are
        // never matched. A missing view fails with its name.
        T v = screen().findViewById(id(name));
        assertNotNull(name, v);
        return v;
    }

    private void type(String name, String text) {
        ((EditText) view(name)).setText(text);
    }

    private void tap(String name) {
        // The click is made on the view found on the current screen, so the screen must already
        // show it.
        view(name).performClick();
        // 跳过防连点间隔
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private String string(String name) {
        // Resolves a string resource by name from the game's resources, so expected toasts match
        // the app's own text.
        return game.getString(game.getResources().getIdentifier(name, "string", game.getPackageName()));
    }

    private void clearReports() {
        synchronized (GameActivity.REPORTS) {
            GameActivity.REPORTS.clear();
        }
    }

    /** Logs in on LoginView with a name and password and checks the toast it ends with. */
    private void assertToastAfterLogin(String name, String pwd, String toast) {
        // Resetting toasts first keeps the wait from matching an earlier toast with the same text,
        // such as "wrong password" shown twice in one test.
        ShadowToast.reset();
        type("edit_user", name);
        type("edit_pwd", pwd);
        tap("tz_login_main");
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        // Checks that no LoginSuccess has been reported at any point in the test so far.
        assertFalse(reported("LoginSuccess"));
    }

    private String sendPhoneCode(String phone) {
        tap("li_phone_login");
        assertTrue(screen() instanceof LoginPhoneView);
        type("edit_phone", phone);
        tap("tv_send_code");
        waitFor(() -> server.getLastSmsCode(phone) != null);
        return server.getLastSmsCode(phone);
    }

    /** Takes the sign-in activity the tap started and hands its result back to the game activity. */
    private void signInResult(Class<?> signIn, int requestCode, int resultCode, Intent data) {
        // Taking the next started-for-result intent consumes it. Its class and request code are
        // checked before the result is delivered to the game activity.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertNotNull("no sign-in started", started);
        assertEquals(signIn.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        shadowOf(game).receiveResult(started.intent, resultCode, data);
    }

    private void save(Account acc, String token, long loginTime) {
        // Builds a row like the one a password login saves. loginTime decides the order in the
        // saved-account list.
        LoginInfo info = new LoginInfo();
        info.setUser_id(acc.getUserId());
        info.setToken(token);
        info.setSdk("account");
        info.setUsername(acc.getUserName());
        info.setLogin_time(loginTime);
        UserDbHelper.getInstance().saveData(info);
    }

    /**
     * Waits for the game's LoginSuccess and checks the end of a login: AutoLoginDialog shown, the
     * token and user id the server issued, Global logged in, the account saved, the floating button.
     */
    private Account assertLoggedIn(String regSdk) {
        waitFor(() -> reported("LoginSuccess"));
        // The report is read as space-separated fields: field 1 is the user id and field 2 the
        // token.
        String[] line = report("LoginSuccess").split(" ");
        Account acc = server.findAccountById(line[1]);
        assertNotNull(acc);
        assertEquals(regSdk, acc.getRegSdk());
        assertEquals(acc.getLastToken(), line[2]);
        boolean welcomed = false;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Any AutoLoginDialog shown so far in the test satisfies the welcome check.
            welcomed |= d instanceof AutoLoginDialog;
        }
        assertTrue(welcomed);
        assertTrue(Global.getInstance().isLoginState());
        assertEquals(line[2], Global.getInstance().getToken());
        LoginInfo saved = UserDbHelper.getInstance().getAccountData(acc.getUserId());
        assertNotNull(saved);
        assertEquals(line[2], saved.getToken());
        // The floating button view must exist in the game layout and be shown.
        View round = game.findViewById(id("round_view_text"));
        assertTrue(round != null && round.isShown());
        return acc;
    }

    private void assertNotLoggedIn() {
        assertFalse(reported("LoginSuccess"));
        assertFalse(Global.getInstance().isLoginState());
        // Before any login, the floating button is not even added to the game layout.
        assertNull(game.findViewById(id("round_view_text")));
    }
}
