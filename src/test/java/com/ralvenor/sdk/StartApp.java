package com.ralvenor.sdk;

import android.app.Dialog;

import org.junit.Test;

/**
 * The README's start command (mvn -B -q test -Dtest=StartApp): the server stand-in, then the app
 * under Robolectric as Android starts it (IxleRexApplication, then the launcher activity); once
 * init is done it prints what the screen shows.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        launch();
        System.out.println("Game reports: " + com.ralvenor.stub.game.GameActivity.REPORTS);
        Dialog dialog = latestDialog();
        System.out.println("Screen: " + (dialog != null && dialog.isShowing()
                ? texts(dialog.getWindow().getDecorView()) : texts(game.getWindow().getDecorView())));
    }
}
