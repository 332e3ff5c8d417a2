/*
 * Lists image URLs, one per row in the list_image layout, each holder handing its URL to the
 * shared ImageLoader to display in the row's image view.
 */
package com.rd.gjd.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.rd.gjd.R;
import com.rd.gjd.tools.ImageLoader;

public class ImageAdapter extends BaseXutilsAdapter<String>{

    private Context context;
    public ImageAdapter(Context context){
        super(context);
        this.context = context;
    }
    @Override
    public int getConvertViewId(int viewType) {
        return R.layout.list_image;
    }
    @Override
    public BaseViewHolderInject<String> getNewHolder(int viewType) {
        return new ViewHolder();
    }

    class ViewHolder extends BaseViewHolderInject<String>{
        /**
         * Bound by xUtils view injection to the view with this id.
         */
        @ViewInject(R.id.list_item_iv)ImageView item_iv;
        @Override
        public void loadData(String data, int position) {
            ImageLoader.getInstances(context).DisplayImage(data, item_iv);
        }
    }

}
