/*
 * Checks SDK initialisation against the stub platform server. Each test first shapes the server's
 * config for app "1001", then launches the game and reads the result from the callbacks the game
 * reported, the Global singleton and TzService. A successful init leaves Global holding the config
 * values and the login dialog on screen. A refused app, or a config without channel info, reports
 * onInitFailed and shows no login view.
 */
package com.ralvenor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.ixlerex.tzchannellibrary.main.IXLEREX;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.ui.core.SDKInfo;
import com.ralvenor.sdk.ui.view.VideoDialog;
import com.ralvenor.sdk.ui.service.TzService;
import com.ralvenor.stub.game.GameActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class InitTest extends AppTestBase {

    @Test
    public void agreeFromLauncherInitialisesAndOpensLoginView() {
        // The URL stored under this config key is the value getXfqUrl returns once init has
        // finished, so the later assertion ties the key to that field.
        server.setAppValue("1001", "config.channel_info.xfq_zydz", "http://test.platform.example/web/center");
        launch();
        assertTrue(reported("onInitSuccess"));
        Global g = Global.getInstance();
        assertEquals("1001", g.getAppId());
        assertEquals("http://test.platform.example/web/center", g.getXfqUrl());
        assertEquals(1, g.getLg_google());
        assertEquals(20, g.getRv());
        assertTrue(TzService.getInstance().isLoginShow);
        // The dialog must contain the input hints and every login button label, which proves the
        // full login view was built and not just that the isLoginShow flag was set.
        assertTrue(texts(latestDialog().getWindow().getDecorView()).containsAll(
                java.util.Arrays.asList("<Account>", "<Password>", "Log in", "Guest", "Facebook", "Google")));
        // Init also sends a request to v1/log/tt; the test only requires that one arrived.
        assertNotNull(server.getLastRequest("v1/log/tt"));
    }

    @Test
    public void introVideoConfigEndsInitThroughTheVideoOncePerInstall() {
        // Setting pv_status to 1 makes init show a VideoDialog. After init, the play flag that
        // SDKInfo keeps for this context reads true.
        server.setAppValue("1001", "config.channel_info.pv_status", 1);
        launch();
        assertTrue(reported("onInitSuccess"));
        assertTrue(org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof VideoDialog));
        assertTrue(SDKInfo.getTzPvVideoPlay(game));
    }

    @Test
    public void refusedConfigFailsInit() {
        // With the app removed, the server refuses the config request, so init must fail and no
        // login dialog may be created.
        server.removeApp("1001");
        launch();
        assertTrue(reported("onInitFailed"));
        assertFalse(Global.getInstance().isInitState());
        assertNull(TzService.getInstance().loginDialog);
    }

    @Test
    public void initWithoutMetaDataOrBasicConfigSucceeds() {
        server.removeAppValue("1001", "config.basic");
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the manifest meta-data bundle, together with removing config.basic, makes init
        // run without either source and still reach the login view.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        launch();
        assertTrue(reported("onInitSuccess"));
        assertTrue(TzService.getInstance().isLoginShow);
    }

    @Test
    public void refusedConfigOnReinitKeepsTheEarlierInit() {
        launch();
        // The list is cleared under its own lock, so the wait below can only see callbacks from
        // the second agree.
        synchronized (GameActivity.REPORTS) {
            GameActivity.REPORTS.clear();
        }
        server.removeApp("1001");
        // A second agree runs init again while the server refuses the app. The earlier init still
        // counts, so the next init callback must be a success.
        IXLEREX.getInstance().agree(game, "0");
        waitFor(() -> reported("onInit"));
        assertTrue(reported("onInitSuccess"));
    }

    @Test
    public void configWithoutChannelInfoFailsInit() {
        // The config still exists, but without channel_info it is rejected and the login view
        // never opens.
        server.removeAppValue("1001", "config.channel_info");
        launch();
        assertTrue(reported("onInitFailed"));
        assertFalse(TzService.getInstance().isLoginShow);
    }
}
