/*
 * Base activity that runs a fixed setup sequence in onCreate: read the intent extras, inflate the
 * subclass layout, apply fullscreen and status bar window flags, set the content, then call the
 * subclass hooks for views, listeners and logic. It also hides the soft keyboard when a touch
 * lands outside the focused EditText. It offers lazy loading-dialog helpers and resolves resources
 * by name through getResId.
 */
package com.ralvenor.sdk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ralvenor.sdk.base.utils.FileUtil;
import com.ralvenor.sdk.ui.view.SmallDialog;

public abstract class BaseActivity extends Activity {

    protected final String TAG = "BaseActivity";
    protected SmallDialog dialog;
    private boolean isSetStatusBar = true;
    private boolean mAllowFullScreen = true;
    private boolean isAllowScreenRoate = true;
    private View mContextView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initParam runs before the fullscreen and status bar flags are read, so a subclass can
        // call setAllowFullScreen or setSteepStatusBar from it and have them take effect. Calling
        // them after onCreate changes nothing.
        initParam(this.getIntent().getExtras());

        mContextView = LayoutInflater.from(this).inflate(bindLayout(), null);

        if (mAllowFullScreen) {
            // Window features must be requested before setContentView, which is why this block
            // comes before it.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //设置全屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            //全面屏状态兼容
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }

            //刘海屏全屏显示
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                // On Android P and later, SHORT_EDGES lets content draw into the display cutout
                // area.
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(params);
            }
        }

        if (isSetStatusBar)
            steepStatusBar();
        setContentView(mContextView);
        // The hooks run after setContentView, so findViewById works in initView; setListener and
        // then doBusiness follow in that order.
        initView(mContextView);
        setListener();
        doBusiness(this);
    }

    /**
     * 是否全屏显示，默认全屏
     */
    public void setAllowFullScreen(boolean mAllowFullScreen) {
        this.mAllowFullScreen = mAllowFullScreen;
    }

    /**
     * 绑定Layout资源布局
     */
    public abstract int bindLayout();

    /**
     * 初始化外部传进来的参数
     */
    public abstract void initParam(Bundle bundle);

    /***
     * 控件初始化
     * @param view 根view
     */
    public abstract void initView(View view);

    /***
     * 设置监听
     */
    public abstract void setListener();

    /**
     * 处理逻辑
     */
    public abstract void doBusiness(Context mContext);


    private void steepStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 透明导航栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * 设置是否让页面跟随手机方向进行自动旋转
     */
    public void setScreenRoate(boolean isAllowScreenRoate) {
        this.isAllowScreenRoate = isAllowScreenRoate;
    }


    public int getResId(String kind, String resname) {
        // Looks up a resource id by its kind, such as layout or string, and by its name, so
        // subclasses refer to resources by name rather than by generated constants.
        return FileUtil.getResIdFromFileName(this, kind, resname);
    }

    public void startActivity(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
    }

    public void startActivity(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, clazz);
        // A null bundle just starts the activity without extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void startActivityForResult(Class<?> target, Bundle bundle,
                                       int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, target);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * 是否设置沉浸状态栏
     */
    public void setSteepStatusBar(boolean setSteepStatusBar) {
        this.isSetStatusBar = setSteepStatusBar;
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 弹出加载进度框
     */
    protected void showDialog() {
        // The dialog is built once and reused by later calls until closeDialog drops it.
        if (dialog == null) {
            dialog = new SmallDialog(BaseActivity.this, getResources().getString(
                    getResId("string", "please_wait")));
        }
        dialog.show();
    }

    protected void closeDialog() {
        if (dialog != null) {
            dialog.dismiss();
            // Nulling it after dismiss makes the next showDialog build a new dialog and makes
            // repeated closeDialog calls harmless.
            dialog = null;
        }
    }

    public boolean keyDown = true;


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the initial touch-down is checked, and the event is passed on to super afterwards
        // either way.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if ((v != null) && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationOnScreen(location);
            int left = location[0],
                    top = location[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // The bounds are strict, so a touch exactly on an edge counts as outside. For example,
            // an EditText at screen position (100, 200) sized 300×50 spans x 100–400 and y
            // 200–250, so a touch at (450, 220) is outside and the keyboard is hidden.
            if (event.getRawX() > left && event.getRawX() < right
                    && event.getRawY() > top && event.getRawY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    /**
     * 获取InputMethodManager，隐藏软键盘
     */
    private void hideKeyboard(IBinder token) {
        // A view that isn't attached to a window has no token, and then nothing is hidden.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any open loading dialog so it doesn't outlive the activity.
        closeDialog();
    }
}
