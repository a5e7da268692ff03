/*
 * Builds a styled, non-cancelable dialog from the dialog_view layout, with show, dismiss,
 * header-text and button setters. The class extends Dialog but displays nothing itself.
 * CustomDialog creates an inner Dialog stored in dialog, and show, dismiss and every setter work
 * on that inner dialog and the views found in it, so CustomDialog must run first. The dialog type
 * sets the header color, the title background and which button is hidden.
 */
package com.brivetia.Evoucher_PDV;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class ViewDialog extends Dialog implements View.OnClickListener {

	public Dialog dialog = null;
	/**
	 * These fields are static, so they hold the buttons of whichever ViewDialog ran CustomDialog
	 * last.
	 */
	public static Button postive_btn, negative_btn;
	TextView textHeader;
	Activity ctx;
	public static final int ERROR_DIALOG = -10;
	public static final int CONFIRM_DIALOG = -20;
	public static final int SUCCESS_DIALOG = -30;
	public static final int ALERT_DIALOG = -40;

	public ViewDialog(Context context) {
		super(context);

	}

	public void CustomDialog(Activity activity, String titleTxt, String msg, int DialogType) {
		ctx = activity;
		dialog = new Dialog(activity);
		// A ColorDrawable of 0 is fully transparent, so only the layout's own background shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_view);
		TextView text = (TextView) dialog.findViewById(R.id.text_dialog);
		textHeader = (TextView) dialog.findViewById(R.id.text_dialog_header);
		TextView title = (TextView) dialog.findViewById(R.id.a);
		text.setText(msg);
		title.setText(titleTxt);
		postive_btn = (Button) dialog.findViewById(R.id.btn_positive);
		negative_btn = (Button) dialog.findViewById(R.id.btn_negative);

		// ERROR_DIALOG hides the positive button and SUCCESS_DIALOG hides the negative one.
		// ALERT_DIALOG and CONFIRM_DIALOG keep both buttons. Any other value leaves the layout's
		// default styling.
		switch (DialogType) {
		case ALERT_DIALOG:
			textHeader.setTextColor(Color.parseColor("#ff6d00"));
			setBGDrawable(activity, title, R.drawable.dialog_alert_title);

			break;
		case SUCCESS_DIALOG:
			negative_btn.setVisibility(View.GONE);
			textHeader.setTextColor(Color.parseColor("#388e3c"));
			setBGDrawable(activity, title, R.drawable.dialog_success_title);
			break;
		case CONFIRM_DIALOG:
			textHeader.setTextColor(Color.parseColor("#388e3c"));
			setBGDrawable(activity, title, R.drawable.dialog_success_title);
			break;
		case ERROR_DIALOG:
			postive_btn.setVisibility(View.GONE);
			textHeader.setTextColor(Color.RED);
			setBGDrawable(activity, title, R.drawable.dialog_error_title);
			break;
		default:
			break;
		}

	}

	public void setTextHeader(String text) {
		textHeader.setText(text);
		textHeader.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the inner dialog rather than this one, so it throws NullPointerException if
	 * CustomDialog has not run.
	 */
	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public void setPositiveButton(String title, View.OnClickListener listener) {
		postive_btn.setText(title);
		postive_btn.setOnClickListener(listener);
	}

	public void setNegativeButton(String title,
			View.OnClickListener listener) {
		negative_btn.setText(title);
		negative_btn.setOnClickListener(listener);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setBGDrawable(Activity activity, View v, int res) {
		// setBackground exists only from API 16, so older releases use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < 16) {
			v.setBackgroundDrawable(activity.getResources().getDrawable(res));
		} else {
			v.setBackground(activity.getResources().getDrawable(res));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_negative:
			dismiss();
			break;

		default:
			break;
		}

	}

}
