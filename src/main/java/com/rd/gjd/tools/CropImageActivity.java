/*
 * Turns a picture file into a square avatar for the caller. onCreate crops once through
 * cropSquare, keeps the bitmap in cropped, and shows it above a two-button bar. On confirm, save
 * writes that same bitmap to one fixed cache file, so each confirmed crop replaces the previous
 * file. Only a successful write ends the activity with a path.
 */
package com.rd.gjd.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rd.gjd.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 头像裁剪. Started for a result with the extra "path" (a picture file). Shows the centred square
 * of the picture; "确定" saves it as a JPEG in the cache folder and returns RESULT_OK with that
 * file's "path", "取消" returns RESULT_CANCELED. A picture that cannot be read ends it at once.
 * Builds its views in code; the buttons carry the ids dialog_btn_ensure and dialog_btn_cancel.
 */
public class CropImageActivity extends Activity {

	/** Longest side of the saved square, in px. */
	private static final int MAX_SIZE = 480;

	/**
	 * onCreate returns before any button exists when this is null, so save always finds a bitmap
	 * here.
	 */
	private Bitmap cropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cropped = cropSquare(getIntent().getStringExtra("path"));
		if (cropped == null) {
			AppTools.getToast(this, getString(R.string.none_picture));
			setResult(RESULT_CANCELED);
			finish();
			// finish does not stop the rest of onCreate, so this return is what skips building the
			// views.
			return;
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);

		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setImageBitmap(cropped);
		// Height 0 with weight 1 gives the image all the space the button bar leaves.
		root.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER);
		Button cancel = new Button(this);
		cancel.setId(R.id.dialog_btn_cancel);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		Button ok = new Button(this);
		ok.setId(R.id.dialog_btn_ensure);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	private void save() {
		File file = new File(getCacheDir(), "avatar_crop.jpg");
		try {
			OutputStream os = new FileOutputStream(file);
			try {
				// The bitmap stays in memory, so a failed write can be retried by pressing 确定
				// again.
				cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
			} finally {
				os.close();
			}
		} catch (IOException e) {
			AppTools.debug("CropImageActivity", "save failed: " + e);
			AppTools.getToast(this, "图片保存失败");
			// The activity stays open after a failed write so that the user can retry.
			return;
		}
		Intent data = new Intent();
		data.putExtra("path", file.getAbsolutePath());
		setResult(RESULT_OK, data);
		finish();
	}

	/** The centred square of the picture, scaled down to at most MAX_SIZE; null if unreadable. */
	private static Bitmap cropSquare(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// A bounds-only decode reads the size without allocating pixels. A failed decode leaves a
		// size of -1 or 0, which the side <= 0 check catches.
		BitmapFactory.decodeFile(path, bounds);
		int side = Math.min(bounds.outWidth, bounds.outHeight);
		if (side <= 0) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		// Doubles the sample size while the shorter side would still be at least MAX_SIZE. For
		// side 2000 this gives 2 (1000) and then 4 (500), and stops before 8 (250), so a large
		// picture never decodes below 480.
		while (side / (opts.inSampleSize * 2) >= MAX_SIZE) {
			opts.inSampleSize *= 2;
		}
		Bitmap full = BitmapFactory.decodeFile(path, opts);
		if (full == null) {
			return null;
		}
		int s = Math.min(full.getWidth(), full.getHeight());
		// The offsets centre the square: a 500×750 decode is cropped starting at y = 125.
		Bitmap square = Bitmap.createBitmap(full, (full.getWidth() - s) / 2, (full.getHeight() - s) / 2, s, s);
		// A 500-pixel square is scaled to 480×480, while smaller squares keep their size.
		return s > MAX_SIZE ? Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true) : square;
	}
}
