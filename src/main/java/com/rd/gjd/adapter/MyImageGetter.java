/*
 * Supplies drawables for img tags when HTML is turned into text for a TextView. Each call at once
 * returns a placeholder scaled to the given width and starts a background load. The load reads the
 * image from an SD-card cache file or downloads it. When it finishes, the placeholder's inner
 * drawable is swapped for the result and the TextView's text is set again so it redraws.
 */
package com.rd.gjd.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import com.rd.gjd.R;
import com.rd.gjd.tools.AppTools;

import java.io.IOException;

public class MyImageGetter implements Html.ImageGetter{
	private Context context;
	private TextView tv;
	private int screenWidth;
	public MyImageGetter(Context context, TextView tv, int screenWidth){
		this.context = context;
		this.tv = tv;
		this.screenWidth = screenWidth;
	}
	@Override
	public Drawable getDrawable(String source) {
		// The cache name is the last path segment without its extension, plus "cache". For
		// example, ".../a/pic.png" becomes ".../icon/piccache", and ".../a/pic" ".../icon/piccache".
		String name = source.substring(source.lastIndexOf("/")+1);
		String imgpath = AppTools.getSDPath()+"/rd/hytd/cache/icon/"+(name.contains(".") ? name.substring(0,name.lastIndexOf(".")) : name)+"cache";
		Resources res = context.getResources();
		URLDrawable drawable = new URLDrawable(res.getDrawable(R.drawable.default_icon));
		new ImageAsync(drawable).execute(new String[]{imgpath,source});
		return drawable;
	}

	/**
	 * Wrapper whose inner drawable can change after it has been handed to the text; drawing
	 * delegates to the current one.
	 */
	public class URLDrawable extends BitmapDrawable {
		private Drawable drawable;
		public URLDrawable(Drawable defaultDraw) {
			setDrawable(defaultDraw);
		}

		@SuppressWarnings("deprecation")
		private void setDrawable(Drawable nDrawable) {
			drawable = nDrawable;
			// Scales to screenWidth keeping the aspect ratio, multiplying before the integer
			// division: 200x100 at width 1080 gives 100*1080/200 = 540 high.
			drawable.setBounds(0, 0, screenWidth, drawable.getIntrinsicHeight() * screenWidth / drawable.getIntrinsicWidth());
			setBounds(0, 0, screenWidth, drawable.getIntrinsicHeight() *screenWidth / drawable.getIntrinsicWidth());
		}
		@Override
		public void draw(Canvas canvas) {
			drawable.draw(canvas);
		}
	}

	private class ImageAsync extends AsyncTask<String,Integer,Drawable>{
		private URLDrawable drawable;
		public ImageAsync(URLDrawable drawable){
			this.drawable = drawable;
		}
		@Override
		protected Drawable doInBackground(String... params) {
			Drawable draw;
			String savePath = params[0];
			String url = params[1];
			try {
				// With no SD card the image is downloaded with the save flag false. With one, an
				// existing cache file is decoded, and otherwise the download is saved.
				if(!AppTools.ExistSDCard()){
					draw = AppTools.getHttpDrawableAndSave(url,savePath,false);
				}else{
					if(AppTools.checkFileExists(savePath)){
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPurgeable = true;
						options.inInputShareable = true;
						draw = new BitmapDrawable(BitmapFactory.decodeFile(savePath, options));
					}else{
						draw = AppTools.getHttpDrawableAndSave(url,savePath,true);
					}
				}
			} catch (IOException e) {
				// On an I/O error the default icon is used instead.
				draw = context.getResources().getDrawable(R.drawable.default_icon);
			}
			return draw;
		}

		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);
			if(result!=null){
				drawable.setDrawable(result);
				// Setting the same text again makes the view lay out and draw with the new
				// drawable and bounds.
				tv.setText(tv.getText());
			}
		}
	}

}
