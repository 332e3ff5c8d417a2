/*
 * Builds fixed-size ImageViews whose pictures Volley downloads, with one shared request queue and
 * one in-memory bitmap cache held by a single instance. getImageView uses the queue that
 * getInstances creates on its first call, so getInstances has to run first. Each getImageView call
 * sizes a new view from the stored window width and starts the fetch. It shows the loading
 * drawable as both placeholder and error image, and returns the view before the picture arrives.
 */
package com.rd.gjd.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.rd.gjd.R;
import com.zenrelor.vo.BaseParam;

public class ImageLoaderVolley {


    /**
     * Static so every caller shares one queue. It stays null until the first getInstances call.
     */
    static RequestQueue mRequestQueue;


    private static ImageLoaderVolley volley=new ImageLoaderVolley();

    /**
     * The first call builds the shared request queue from the given context; later calls reuse it.
     * It always returns the same single instance.
     */
    public static ImageLoaderVolley getInstances(Context context) {
        // 创建请求队列
        if (mRequestQueue == null) {
            mRequestQueue = Volley
                    .newRequestQueue(context);
        }
        return volley;
    }


    /**
     * With the default entry size, this holds at most 20 bitmaps and drops the least recently used
     * one first.
     */
    final LruCache<String, Bitmap> mImageCache = new LruCache<String, Bitmap>(
            20);

    ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {
        @Override
        public void putBitmap(String key, Bitmap value) {
            mImageCache.put(key, value);
        }

        @Override
        public Bitmap getBitmap(String key) {
            return mImageCache.get(key);
        }

    };


    public ImageView   getImageView(String url,Context context){


        ImageView imageView =new ImageView(context);
        // Width is a quarter and height a third of the window width, so a width of 1080 gives a
        // 270 x 360 view.
        LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(BaseParam.mWinwidth/4,BaseParam.mWinwidth/3);
        params.rightMargin=30;
        imageView.setLayoutParams(params);
        try {
            // A new loader is made on each call, but they all share imageCache, so a URL fetched
            // once can be served from memory later.
            ImageLoader  mImageLoader = new ImageLoader(mRequestQueue,
                    imageCache);
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView,
                    R.drawable.banner_loading, R.drawable.banner_loading);
            mImageLoader.get(url, listener);
        } catch (Exception e) {
            e.printStackTrace();
            imageView.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.banner_loading));
        }



        return imageView;
    }




}
