/*
 * Fragment page of the product detail pager that shows the description passed in the "content"
 * argument as HTML text inside a scroll view. init runs from onActivityCreated, after onCreateView
 * has injected the views, then renders the text and installs a touch listener. Every touch tells
 * the host InvestContentAct whether the scroll view is at its attach position, and
 * canScrollVertically forwards to the same scroll view.
 */
package com.rd.gjd.act.invset;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.rd.gjd.R;
import com.rd.gjd.custom.ViewPageFrag;
import com.rd.gjd.view.AttachUtil;
import com.zenrelor.vo.ProductVo;

public class BidContentFrag extends ViewPageFrag
{
	private Context context;
	private String[] imgs;
	public static final String TAG = "BidContentFrag";
	private String content;
	private ProductVo productVo;
	@ViewInject(R.id.obli_content_tv_content)
	private TextView tv_content;
	@ViewInject(R.id.content_ll_info)
	private LinearLayout ll_info;
	@ViewInject(R.id.invest_sc_all)
	private ScrollView sc_all;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle sis)
	{
		View view = inflater.inflate(R.layout.frag_invest_content , parent , false);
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
		content = getArguments().getString("content");
		setView(productVo);
		sc_all.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				((InvestContentAct)getActivity()).setTouchMode(AttachUtil.isScrollViewAttach(sc_all));
				// Returning false leaves the touch to the scroll view, so scrolling still works.
				return false;
			}
		});
	}

	/**
	 * 设置界面显示
	 */
	private void setView(ProductVo productVo){
		// Every occurrence of the literal 借款资料 is removed; it has no regex metacharacters, so
		// replaceAll acts as a plain replacement.
		if(content!=null&&content.contains("借款资料")){
			content = content.replaceAll("借款资料", "");
		}
		tv_content.setText(Html.fromHtml(content));
	}
	@Override
	public boolean canScrollVertically(int direction){
		// False before injection; otherwise the scroll view answers for the given direction.
		return sc_all != null && sc_all.canScrollVertically(direction);
	}
	@Override
	public CharSequence getTitle(Resources r)
	{
		return "";
	}

	@Override
	public String getSelfTag()
	{
		return TAG;
	}

}
