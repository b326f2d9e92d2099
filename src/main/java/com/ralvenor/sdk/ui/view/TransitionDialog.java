/*
 * Shows the ralvenor_transition_dialog layout centered in a full-screen, transparent,
 * fullscreen-flagged window that a touch outside will not close. All three constructors store the
 * context and run the same initView, and show adds nothing beyond Dialog's own.
 */
package com.ralvenor.sdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ralvenor.sdk.base.utils.FileUtil;

public class TransitionDialog extends Dialog {
	private Context context;

	public TransitionDialog(Context context) {
		super(context, FileUtil.getResIdFromFileName(context, "style","AutoLoginDialog"));
		this.context = context;
		initView();
	}

	/**
	 * Uses the given theme instead of AutoLoginDialog.
	 */
	public TransitionDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;
		initView();
	}

	/**
	 * Dialog's cancelable constructor applies the default theme rather than AutoLoginDialog.
	 */
	protected TransitionDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
		initView();
	}
	private void initView() {
		View view = LayoutInflater.from(context).inflate(FileUtil.getResIdFromFileName(context, "layout", "ralvenor_transition_dialog"), null);
		setContentView(view);
		getWindow().setGravity(Gravity.CENTER);
		setCanceledOnTouchOutside(false);
		getWindow().setBackgroundDrawableResource(
				FileUtil.getResIdFromFileName(context, "color", "ralvenor_transparent"));
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		if (getWindow()!=null){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// From Android P on, content may extend into the display cutout along the short edges,
			// and the flags lay content out behind the system bars.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
				getWindow().setAttributes(lp);
				getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			}
		}
	}

	@Override
	public void show(){
		super.show();
	}
}
