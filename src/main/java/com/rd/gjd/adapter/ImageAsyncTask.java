/*
 * Downloads one image off the main thread and shows it in an ImageView with a fade-in, as its
 * background or as its image depending on the flag given at construction. A failed download or a
 * null result shows the banner_loading placeholder.
 */
package com.rd.gjd.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.rd.gjd.R;
import com.rd.gjd.tools.AppTools;

/**
 * 获取图片的异步任务
 */
public class ImageAsyncTask extends AsyncTask<Object[], Void, Bitmap>
{
	private Context mContext;
	/**
	 * Set in doInBackground from the arguments and used in onPostExecute.
	 */
	ImageView iv = null;
	public String path;
	private boolean isbg;
	public ImageAsyncTask(Context context,boolean bg){
		mContext = context;
		this.isbg = bg;
	}
	@Override
	protected Bitmap doInBackground(Object[]... params)
	{
		Bitmap bitmap = null;
		// The single argument is an Object array: index 0 is the target ImageView, index 1 the
		// image URL.
		iv = (ImageView) params[0][0];
		System.gc();
		try{
			String imgpath = AppTools.getSDPath()+"/rd/hytd/cache/icon/"+"cache";
			bitmap = AppTools.getHttpBitmapAndSave(params[0][1].toString(),imgpath,true);
		}catch (Exception e){
			e.printStackTrace();
			// A failed download still returns a bitmap, so the placeholder shows.
			bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.banner_loading);
		}
		return bitmap;
	}
	@Override
	protected void onPostExecute(Bitmap result)
	{
		super.onPostExecute(result);
		
		AlphaAnimation fadeIn = new AlphaAnimation(0,1);  
		fadeIn.setDuration(400); 
		iv.startAnimation(fadeIn);
		Drawable drawable;
		if(result!=null){
			drawable = new BitmapDrawable(result);
			if(isbg){
				iv.setBackgroundDrawable(drawable);
			}else{
				iv.setImageDrawable(drawable);
			}
			
		}else{
			if(isbg){
				iv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.banner_loading));
			}else{
				iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.banner_loading));
			}
		}
	}
}
