/*
 * Displays a fixed screen from the twodimensioncode layout under the shared action bar. The bar
 * title is set to the erweima string and the left arrow and the return label are made visible. It
 * loads no data.
 */
package com.rd.gjd.act.more;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.gjd.R;
import com.rd.gjd.custom.MyActivity;

public class Twodimensioncode extends MyActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.twodimensioncode);
        initBarView();
    }

    private void initBarView(){
        ImageView  btn_left = (ImageView) this.findViewById(R.id.actionbar_btn_left);
        // The arrow drawable is set as the background, not as the image source.
        btn_left.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_btn_left));
        btn_left.setVisibility(View.VISIBLE);
        TextView tv_barname = (TextView) this.findViewById(R.id.actionbar_tv_name);
        tv_barname.setText(getString(R.string.erweima));

        TextView tv_left = (TextView) this.findViewById(R.id.actionbar_tv_left);
        tv_left.setVisibility(View.VISIBLE);
        tv_left.setText(getString(R.string.act_return));
    }
}
