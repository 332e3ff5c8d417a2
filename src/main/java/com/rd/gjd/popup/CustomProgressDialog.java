/*
 * Builds a loading dialog entirely in code: the static factory applies the theme, stacks a spinner
 * above a hidden text view on a translucent rounded panel, and keeps that text view in tv_msg so
 * that setMessage can fill it later and show or hide it. Only the factory sets tv_msg, so dialogs
 * must come from createDialog rather than from the constructor alone.
 */
package com.rd.gjd.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rd.gjd.R;

/**
 * 加载中 dialog: a spinner with a message, on a dark rounded panel. Builds its views in code
 * (the message view has the id id_tv_loadingmsg).
 */
public class CustomProgressDialog extends Dialog {

	private TextView tv_msg;

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		// One pad is 16 dp in pixels, e.g. 48 px at density 3.0. The panel uses twice that at the
		// sides, and half of it for its corner radius and for the gap above the text.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.CENTER);
		panel.setPadding(pad * 2, pad, pad * 2, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC000000);
		bg.setCornerRadius(pad / 2f);
		panel.setBackgroundDrawable(bg);

		panel.addView(new ProgressBar(context));
		dialog.tv_msg = new TextView(context);
		dialog.tv_msg.setId(R.id.id_tv_loadingmsg);
		dialog.tv_msg.setTextColor(Color.WHITE);
		dialog.tv_msg.setPadding(0, pad / 2, 0, 0);
		dialog.tv_msg.setVisibility(View.GONE);
		panel.addView(dialog.tv_msg);

		dialog.setContentView(panel);
		dialog.getWindow().setGravity(Gravity.CENTER);
		return dialog;
	}

	/** Shows msg under the spinner; an empty message hides the text. */
	public CustomProgressDialog setMessage(String msg) {
		tv_msg.setText(msg);
		tv_msg.setVisibility(msg == null || msg.length() == 0 ? View.GONE : View.VISIBLE);
		return this;
	}
}
