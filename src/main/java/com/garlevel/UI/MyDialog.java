/*
 * Builds a loading dialog from the loading_dialog layout, with a spinning image and a message
 * line; the caller shows and dismisses it.
 */
package com.garlevel.UI;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldemex.tiennews.hebei.R;

public class MyDialog {

	/**
	 * 得到自定义的加载对话框（旋转图片 + 提示文字，可用返回键取消）
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		ImageView img = (ImageView) v.findViewById(R.id.loading_img);
		TextView tip = (TextView) v.findViewById(R.id.loading_tip);
		// The rotation is attached to the image here, so it plays once the dialog is shown, with
		// no further calls.
		img.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotating));
		tip.setText(msg);
		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCancelable(true);
		dialog.setContentView(v);
		return dialog;
	}
}
