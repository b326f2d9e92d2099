package com.ralvenor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.ui.service.TzService;
import com.ralvenor.sdk.ui.widget.LoginView;

import org.junit.Test;

public class InitTest extends AppTestBase {

    @Test
    public void agreeFromLauncherInitialisesAndOpensLoginView() {
        launch();
        assertTrue(GameReports(), reported("onInitSuccess"));
        Global g = Global.getInstance();
        assertEquals("1001", g.getAppId());
        assertTrue(g.isInitState());
        assertEquals(1, g.getLg_fb());
        assertTrue(TzService.getInstance().isLoginShow);
        assertNotNull(dialogView("tz_login_main"));
        System.out.println(texts(latestDialog().getWindow().getDecorView()));
        assertNotNull(server.getLastRequest("v1/log/tt"));
    }

    private static String GameReports() {
        return String.valueOf(com.ralvenor.stub.game.GameActivity.REPORTS);
    }
}
