/*
 * Fragment page that shows the product's images in a grid, using the string list from the "img"
 * argument as ImageAdapter data. init runs from onActivityCreated, once the views are injected,
 * and each touch on the grid reports its attach state to the host InvestContentAct.
 */
package com.rd.gjd.act.invset;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.rd.gjd.R;
import com.rd.gjd.adapter.ImageAdapter;
import com.rd.gjd.custom.ViewPageFrag;
import com.rd.gjd.view.AttachUtil;

import java.util.ArrayList;

public class BidContentImage extends ViewPageFrag
{
	public static final String TAG = "BidContentImage";
	private InvestContentAct act;
	private Context context;
	private String[] img;
	@ViewInject(R.id.content_gv_info)
	private GridView gv_info;
	private ArrayList<String> imgList;
	
	@ViewInject(R.id.iv_scr)
	private ScrollView iv_scr;
	@ViewInject(R.id.ll_img)
	private LinearLayout ll_img;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated without a parent, so layout attributes on the layout's root are not applied
		// against the pager's container.
		View view=inflater.inflate(R.layout.act_gridview, null);
		ViewUtils.inject(this,view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		context = actvitiy;
		init();
	}
	private void init(){
		imgList = this.getArguments().getStringArrayList("img");

		gv_info.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				((InvestContentAct)getActivity()).setTouchMode(AttachUtil.isScrollViewAttach(gv_info));
				// Returning false lets the grid handle the touch as usual.
				return false;
			}
		});
		ImageAdapter adapter = new ImageAdapter(context);
		adapter.setData(imgList);
		System.err.println("ImgList size ====>" + imgList.size());
		gv_info.setFocusable(false);
		gv_info.setAdapter(adapter);
	}
	@Override
	public boolean canScrollVertically(int direction){
		// Always false, so this page never reports vertical scroll room, unlike BidContentFrag,
		// which asks its scroll view.
		return false;
	}
	@Override
	public CharSequence getTitle(Resources r){
		// Null title, where the other pages return an empty string.
		return null;
	}
	@Override
	public String getSelfTag(){
		return TAG;
	}

}
