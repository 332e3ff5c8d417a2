/*
 * Fragment page that lists the tenders placed on one product. init is public and is not called
 * from this fragment's lifecycle, so it must run after onCreateView has injected pl_listview and
 * onActivityCreated has set act. It reads the "bid" and "prouctId" arguments and requests
 * invest/tenderlist.html, with bid set to the product id, through the host activity's shared param
 * and value lists. It then parses tender_list into TenderParam objects for setData. The scroll
 * listener records the first visible item, which canScrollVertically uses.
 */
package com.rd.gjd.act.invset;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.rd.gjd.R;
import com.rd.gjd.adapter.InvestAdapter;
import com.rd.gjd.custom.ViewPageFrag;
import com.rd.gjd.tools.AppTools;
import com.rd.gjd.tools.HttpApi;
import com.rd.gjd.view.AttachUtil;
import com.zenrelor.vo.BidParam;
import com.zenrelor.vo.TenderParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 投标列表
 *
 */
public class BidTenderListFrag extends ViewPageFrag
{
	public static final String TAG = "TenderListFrag";
	private InvestContentAct act;
	private Context context;
	@ViewInject(R.id.pl_listview)
	private PullToRefreshListView pl_listview;
	/** 投标列表适配器 */
	private InvestAdapter investAdapter;
	private int prouctId;
	private BidParam bidParam;
	private int page = 1;
	private View rootView;
	private List<TenderParam> tenderList=new ArrayList<TenderParam>();
	private int fristItem = 0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The cast ties this fragment to an InvestContentAct host; requests borrow its lists and
		// dialogs.
		act = (InvestContentAct)this.getActivity();
		context = act;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle sis)
	{
		rootView = inflater.inflate(R.layout.frag_tender_list , parent , false);
		ViewUtils.inject(this,rootView);
		return rootView;
	}

	public void init(){
		Bundle bundle = getArguments();
		bidParam = (BidParam) bundle.getSerializable("bid");
		// -1 when the argument is absent.
		prouctId = bundle.getInt("prouctId",-1);
		//获取投标列表
		requestTenderList(true);
		setAdapter();
		// On every scroll, fristItem keeps the first visible item, and the host activity is told
		// whether it is at the attach position.
		pl_listview.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				 
			}
			@Override
			public void onScroll(AbsListView view, int fristVisibleItem, int visibleItemCount, int totalItemCount)
			{
				fristItem = fristVisibleItem;
				((InvestContentAct)getActivity()).setTouchMode(AttachUtil.isPullDownAdapterViewAttach(fristVisibleItem));
			}
		});
	}

	/**
	 * 设置界面显示
	 */
	private void setAdapter(){
		investAdapter = new InvestAdapter(context);
		pl_listview.setAdapter(investAdapter);
	}

	/**
	 * 投标列表
	 */
	private void requestTenderList(final boolean isShow){
		// Without a connection, only a toast is shown and no request is sent.
		if(!AppTools.hasInternet(context)){
			AppTools.getToast(context, this.getString(R.string.network_err));
		}else{
			act.initArray();
			// isShow decides whether a progress dialog covers the request; init passes true.
			if(isShow){
				act.progressDialog = act.dia.getLoginDialog(context, this.getString(R.string.dialog_msg));
				act.progressDialog.show();
			}
			//请求参数
			act.param.add("bid");
			act.value.add(String.valueOf(prouctId));
			HttpApi.generalRequest("invest/tenderlist.html", new HttpApi.HttpRequestListener<String>()
			{
				@Override
				public void requestListener(String result)
				{
					try {
						// The dialog and any pull refresh are ended first, so they stop even when
						// parsing fails.
						if(act.progressDialog != null){
							if(act.progressDialog.isShowing()){
								act.progressDialog.dismiss();
							}
						}
						if(pl_listview.isRefreshing()){
							pl_listview.onRefreshComplete();
						}
						AppTools.debug(TAG, "result000 " + result);
						JSONObject rootObject = new JSONObject(result);
						// res_code is read as a string; a missing key throws into the catch, and
						// values other than "1" are silently ignored.
						String resCode = rootObject.getString("res_code");
						if("1".equals(resCode)){
							JSONArray tenderArray = rootObject.getJSONArray("tender_list");
							List<TenderParam> tradeList = new ArrayList<TenderParam>();
							// An empty array leaves tradeList empty, which setData reports as no
							// more content.
							if(tenderArray != null && tenderArray.length()> 0){
								Gson gson = new Gson();
								for(int i = 0; i < tenderArray.length();i++){
									// Each element is read as its JSON string and mapped by Gson.
									TenderParam tender = gson.fromJson(tenderArray.getString(i), TenderParam.class);
									tradeList.add(tender);
								}
							}
							setData(tradeList);
						}
					}catch (Exception e) {
						AppTools.getToast(context, getResources().getString(R.string.http_err));
						e.printStackTrace();
					}
				}
			}, act.param, act.value, true, true);
		}
	}
	/**
	 * 设置数据
	 * @param tradelist
	 */
	private void setData(List<TenderParam> tradelist){
		// An empty response keeps the rows already shown and only toasts; 5 tenders on page 1
		// replace them with those 5.
		if(tradelist.size()<= 0){
			AppTools.getToast(context, "没有更多内容");
		}else{
			// page is never changed in this class, so every non-empty response clears the list
			// first.
			if(page == 1){
				tenderList.clear();
			}
			for(int i = 0; i < tradelist.size();i++){
				tenderList.add(tradelist.get(i));
			}
			// The adapter is handed the whole accumulated list each time.
			investAdapter.setData(tenderList);
		}
	}
	@Override
	public boolean canScrollVertically(int direction){
		// False only when the list exists and its first visible item is 0; before injection it
		// reports true.
		return pl_listview == null || fristItem != 0;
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
