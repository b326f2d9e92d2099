/*
 * Plays the raw resource ralvenor_pv full screen with media controls, and reports the end through
 * CallBack.Over. Over runs when the video completes, when iv_tg is tapped, when back is pressed,
 * or right away from show if the resource was not found. Focus changes pause the video and later
 * resume it from the saved position.
 */
package com.ralvenor.sdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ralvenor.sdk.base.utils.FileUtil;

public class VideoDialog extends Dialog {
	private VideoView videoView;
	private Context context;
	private CallBack callBack;
	/**
	 * True only when the raw resource resolved to an id above zero.
	 */
	private boolean play = false;
	/**
	 * Position in milliseconds saved on focus loss and restored on focus gain; for example, losing
	 * focus at 4200 resumes from 4200.
	 */
	private int mVideoCurrantPosition = 0;
    private ImageView iv_tg ;
	/**
	 * Leaves callBack null, so Over is never called for dialogs built this way.
	 */
	public VideoDialog(Context context,int id){
		super(context, id);
		this.context = context;
		initView();
	}


	public VideoDialog(Context context, CallBack callBack){
		super(context);
		this.context = context;
		this.callBack = callBack;
		initView();
	}

	private void initView(){
		int oritation = context.getResources().getConfiguration().orientation;
		View view;
		view = LayoutInflater.from(context).inflate(
					FileUtil.getResIdFromFileName(context, "layout", "dialog_video"), null);
		videoView = view.findViewById(FileUtil.getResIdFromFileName(context, "id", "videoView"));
        iv_tg = view.findViewById(FileUtil.getResIdFromFileName(context, "id", "iv_tg"));
		setContentView(view);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		getWindow().setGravity(Gravity.CENTER);
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		setCanceledOnTouchOutside(false);
		getWindow().setBackgroundDrawableResource(
				FileUtil.getResIdFromFileName(context, "color", "ralvenor_transparent"));
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.dimAmount = 0f; //设置屏幕除开Dialog以外的背景是完全透明的
		getWindow().setAttributes(params);
		Window window = getWindow();
		if (window != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
				window.setAttributes(lp);
				window.getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			}
		}
		// A missing resource still yields a URI, but play stays false, so show closes the dialog
		// instead of starting playback.
		int video_id = FileUtil.getResIdFromFileName(context, "raw", "ralvenor_pv");
		if(video_id>0) play=true;
		Uri uri = Uri.parse("android.resource://"+ context.getPackageName() +"/"+video_id);
		videoView.setVideoURI(uri);
		MediaController mediaController = new MediaController(context);
		videoView.setMediaController(mediaController);
		videoView.requestFocus();


	}

	@Override
	public void show() {
		// The completion and skip listeners are attached only after the window is shown, and only
		// when playback starts.
		super.show();
		if(play){
			videoView.start();
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					dismiss();
					if(callBack!=null){
						callBack.Over();
					}
				}
			});
            iv_tg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    if(callBack!=null){
                        callBack.Over();
                    }
                }
            });
		}else{
            dismiss();
            if(callBack!=null){
                callBack.Over();
            }
        }
	}

	@Override
	public void onBackPressed() {
		// Dialog's own handling cancels the dialog first; the explicit dismiss and Over then end
		// the video flow as a skip does.
		super.onBackPressed();
		dismiss();
		if(callBack!=null){
			callBack.Over();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		if (hasFocus){
			videoView.seekTo(mVideoCurrantPosition);
			videoView.start();
		}else{
			 mVideoCurrantPosition=videoView.getCurrentPosition();
			videoView.pause();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Single hook used to tell the caller that the video step is finished.
	 */
	public static abstract class CallBack{
		public abstract void Over();
	}
}
