package com.ralvenor.stub.game;

import android.os.Bundle;
import android.util.Log;

import com.ixlerex.tzchannellibrary.main.IXLEREX;
import com.ixlerex.tzchannellibrary.main.SDKBaseActivity;
import com.ralvenor.sdk.http.callback.InitCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game (a host program, not rebuilt here): the launcher activity that extends
 * SDKBaseActivity, sets an init listener, calls IXLEREX.agree(this, "0") and logs what the SDK
 * reports to it. REPORTS keeps those lines in order so a runner can read them.
 */
public class GameActivity extends SDKBaseActivity {
    private static final String TAG = "Game";
    public static final List<String> REPORTS = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IXLEREX.getInstance().setInitListener(new InitCallBack() {
            @Override
            public void onInitSuccess() {
                report("onInitSuccess");
            }

            @Override
            public void onInitFailed() {
                report("onInitFailed");
            }
        });
        IXLEREX.getInstance().agree(this, "0");
    }

    private static void report(String line) {
        Log.i(TAG, line);
        synchronized (REPORTS) {
            REPORTS.add(line);
        }
    }

    @Override
    public void LoginSuccess(String uid, String loginToken, String userName) {
        report("LoginSuccess " + uid + " " + loginToken + " " + userName);
    }

    @Override
    public void LoginFail(String msg, int code) {
        report("LoginFail " + code + " " + msg);
    }

    @Override
    public void PaySuccess(String parameter) {
        report("PaySuccess " + parameter);
    }

    @Override
    public void PayCancel() {
        report("PayCancel");
    }

    @Override
    public void PayFail(String msg, int code) {
        report("PayFail " + code + " " + msg);
    }
}
