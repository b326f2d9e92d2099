/*
 * Keeps a stack of BaseView pages inside one RelativeLayout container set with setMiddle. changeUI
 * builds a page by reflection, runs setBundle, bindView and setListener, stops the current top
 * page, then adds the new page centred in the container and starts it; goBack reverses this.
 * Covered pages stay in the container and are only sent onStop, then onStart again when uncovered.
 * clear stops every page and detaches the container, after which changeUI returns null until
 * setMiddle is called again.
 */
package com.ralvenor.sdk.ui.widget.manager;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import com.ralvenor.sdk.ui.base.BaseView;

import java.util.LinkedList;

/**
 * 登录页面切换：新页面压在当前页面之上，goBack 返回上一页
 */
public class MiddleManager {
    private static volatile MiddleManager instance;
    private RelativeLayout middle;
    private final LinkedList<BaseView> history = new LinkedList<BaseView>();

    public static MiddleManager getInstance() {
        if (instance == null) {
            synchronized (MiddleManager.class) {
                if (instance == null) {
                    instance = new MiddleManager();
                }
            }
        }
        return instance;
    }

    public void setMiddle(RelativeLayout middle) {
        this.middle = middle;
    }

    public BaseView changeUI(Class<? extends BaseView> target) {
        return changeUI(target, null);
    }

    /**
     * 创建并显示页面，返回新页面（失败为 null）
     */
    public BaseView changeUI(Class<? extends BaseView> target, Bundle bundle) {
        if (middle == null) {
            Log.v("ralvenorSdk", "MiddleManager 未设置容器");
            return null;
        }
        BaseView view;
        try {
            // Each target must have a public constructor taking only a Context; otherwise the
            // exception is logged and null is returned with the stack unchanged.
            view = target.getConstructor(Context.class).newInstance(middle.getContext());
        } catch (Exception e) {
            Log.v("ralvenorSdk", "页面创建失败：" + target.getName() + " " + e);
            return null;
        }
        view.setBundle(bundle);
        view.bindView();
        view.setListener();
        // The old top page is stopped before the new page is added and started, so at most one
        // page on the stack is in the started state.
        if (!history.isEmpty()) {
            history.getLast().onStop();
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        middle.addView(view, params);
        history.add(view);
        view.onStart();
        return view;
    }

    /**
     * 返回上一页，已是第一页时返回 false
     */
    public boolean goBack() {
        if (history.size() < 2) {
            return false;
        }
        BaseView current = history.removeLast();
        current.onStop();
        if (middle != null) {
            middle.removeView(current);
        }
        history.getLast().onStart();
        return true;
    }

    public void clear() {
        for (BaseView view : history) {
            view.onStop();
        }
        history.clear();
        if (middle != null) {
            middle.removeAllViews();
            middle = null;
        }
    }
}
