/*
 * Floating-button singleton: showRoundView adds an inflated 48 dp square button to the activity's
 * content frame, docked left or right and vertically centred, but only while Global reports a
 * logged-in user. The button remembers which activity holds it. The view work of setleft,
 * setRoundView, hideRoundView and closeRoundView is posted to that activity's UI thread and is
 * skipped before the first show or after closeRoundView. setRoundView stores the page number and
 * badge count that updateView and the click handler read. A tap opens a SideDialog unless one is
 * already showing.
 */
package com.ralvenor.sdk.ui.widget.roundView;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.base.utils.FileUtil;
import com.ralvenor.sdk.ui.service.TzService;
import com.ralvenor.sdk.ui.view.CustomClickListener;
import com.ralvenor.sdk.ui.view.SideDialog;

/**
 * 悬浮球：登录后加在游戏 Activity 的内容层上，点击打开用户中心（SideDialog "RoundWindow"）。
 * All view work runs on the activity's UI thread.
 */
public class RoundView {
    private static final String TAG = "ralvenorSdk";
    // 悬浮球边长（dp）
    private static final int SIZE_DP = 48;
    private static RoundView instance;
    private Activity activity;
    private View roundView;
    private TextView badgeView;
    /**
     * Read by getGravity; the default false docks the button on the right.
     */
    private boolean isLeft = false;
    // 点击打开的页面（SideDialog 的 page_item）与角标数字
    private int viewType = 0;
    private int amount = 0;

    public static RoundView getInstance() {
        if (instance == null) {
            synchronized (RoundView.class) {
                if (instance == null) {
                    instance = new RoundView();
                }
            }
        }
        return instance;
    }

    /**
     * Shows the button on this activity while a user is logged in; otherwise hides it.
     */
    public void showRoundView(final Activity act) {
        if (act == null) {
            return;
        }
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!Global.getInstance().isLoginState()) {
                    Log.v(TAG, "未登录，不显示悬浮球");
                    if (roundView != null) {
                        roundView.setVisibility(View.GONE);
                    }
                    return;
                }
                // The button is rebuilt when there is none, when the activity has changed, or when
                // it was detached from its parent; otherwise the existing view is reused.
                if (roundView == null || activity != act || roundView.getParent() == null) {
                    removeView();
                    createView(act);
                }
                roundView.setVisibility(View.VISIBLE);
                updateView();
            }
        });
    }

    private void createView(Activity act) {
        activity = act;
        roundView = LayoutInflater.from(act).inflate(
                FileUtil.getResIdFromFileName(act, "layout", "ralvenor_round_view"), null);
        badgeView = roundView.findViewById(FileUtil.getResIdFromFileName(act, "id", "round_view_badge"));
        roundView.setOnClickListener(new CustomClickListener(1000L) {
            @Override
            protected void onSingleClick(View v) {
                openSideDialog();
            }

            @Override
            protected void onFastClick() {
            }
        });
        // Converts dp to px with rounding: at density 2.75, 48 × 2.75 = 132, plus 0.5 gives 132.5,
        // which is cast to 132 px.
        int size = (int) (SIZE_DP * act.getResources().getDisplayMetrics().density + 0.5f);
        // android.R.id.content is a FrameLayout, which matches the FrameLayout.LayoutParams used
        // below; the decor view serves as the fallback container.
        ViewGroup parent = act.findViewById(android.R.id.content);
        if (parent == null) {
            parent = (ViewGroup) act.getWindow().getDecorView();
        }
        parent.addView(roundView, new FrameLayout.LayoutParams(size, size, getGravity()));
        Log.v(TAG, "显示悬浮球");
    }

    private int getGravity() {
        return (isLeft ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL;
    }

    /**
     * 角标与停靠边
     */
    private void updateView() {
        if (roundView == null) {
            return;
        }
        if (amount > 0) {
            // Counts above 99 are shown as "99+"; for example, 150 shows "99+" and 7 shows "7".
            badgeView.setText(amount > 99 ? "99+" : String.valueOf(amount));
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
        }
        ViewGroup.LayoutParams params = roundView.getLayoutParams();
        // Layout params are reapplied only when the gravity actually differs, so repeated updates
        // on the same side do not request a new layout.
        if (params instanceof FrameLayout.LayoutParams
                && ((FrameLayout.LayoutParams) params).gravity != getGravity()) {
            ((FrameLayout.LayoutParams) params).gravity = getGravity();
            roundView.setLayoutParams(params);
        }
    }

    private void openSideDialog() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        TzService service = TzService.getInstance();
        // A tap while the side dialog is open is ignored, so TzService holds one SideDialog at a
        // time.
        if (service.sideDialog != null && service.sideDialog.isShowing()) {
            return;
        }
        String roleId = Global.getInstance().getRole_id();
        service.sideDialog = new SideDialog(activity);
        // A null role id is passed as an empty string.
        service.sideDialog.setState("RoundWindow", roleId == null ? "" : roleId, viewType);
        service.sideDialog.show();
    }

    private void removeView() {
        if (roundView != null && roundView.getParent() instanceof ViewGroup) {
            ((ViewGroup) roundView.getParent()).removeView(roundView);
        }
        // Clearing activity turns the runOnUi-based methods into no-ops until showRoundView
        // attaches the button again.
        roundView = null;
        badgeView = null;
        activity = null;
    }

    /**
     * true 停靠左边，false 右边
     */
    public void setleft(boolean left) {
        this.isLeft = left;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                updateView();
            }
        });
    }

    public void hideRoundView() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (roundView != null) {
                    roundView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Removes the button from its activity (logout, activity destroyed).
     */
    public void closeRoundView() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                removeView();
            }
        });
    }

    /**
     * viewType: the page the button opens; amount: the number on its badge (0 hides it).
     */
    public void setRoundView(int viewType, int amount) {
        // The fields are set immediately on the calling thread even when there is no activity, so
        // values given before the first show are applied when showRoundView calls updateView.
        this.viewType = viewType;
        this.amount = amount;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                updateView();
            }
        });
    }

    private void runOnUi(Runnable runnable) {
        // The field is copied to a local, so removeView clearing it cannot cause a null call
        // between the check and the post.
        Activity act = activity;
        if (act != null) {
            act.runOnUiThread(runnable);
        }
    }
}
