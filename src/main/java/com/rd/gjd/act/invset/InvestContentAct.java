/*
 * Shows one investment product's details and lets a logged-in user go on to invest in it. onCreate
 * reads the product id from the intent, binds views and listeners, and calls requestGetcontent to
 * fetch the product. setData then fills the header fields, sets the invest button's text and
 * blocking message, starts the progress-bar animation and builds a three-page ViewPager of
 * content, images and tender records. The invest button checks the flags setData leaves
 * (isRequset, isRepayment) and the login state, then requestBasic fetches the available balance
 * and opens ToinvestAct for a result. When that screen reports the user stayed, the product is
 * fetched again with isToinvestBack set, so the existing pages are kept and only the header is
 * refreshed.
 */
package com.rd.gjd.act.invset;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rd.gjd.R;
import com.rd.gjd.act.LoginAct;
import com.rd.gjd.act.account.AmendPaypwdAct;
import com.rd.gjd.act.scrollable.FragmentPagerAdapterExt;
import com.rd.gjd.custom.MyActivity;
import com.rd.gjd.custom.ViewPageFrag;
import com.rd.gjd.tools.AppTools;
import com.rd.gjd.tools.HttpApi;
import com.rd.gjd.view.DragTopLayout;
import com.zenrelor.vo.BaseParam;
import com.zenrelor.vo.BasicVo;
import com.zenrelor.vo.BidParam;
import com.zenrelor.vo.ProductVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标的内容页面
 */
@SuppressLint({ "ShowToast", "HandlerLeak" })
public class InvestContentAct extends MyActivity {
	
	/*--------------------------------------数据变量-----------------------------------------------*/
	private static final String TAG = "InvestContentAct";

	// Initialised from this so anonymous listeners, toasts and dialogs below can share one Context
	// reference.
	private Context context = this;

	private Dialog hintDialog = null;//界面提示信息

	private ViewPagerAdapter adapter;

	//***************************基本标签*****************************
	private ImageView btn_left;//返回按钮

	private TextView tv_title;//标题

	private ImageView iv_tian,iv_mb;

	private TextView tv_barname;
	//**************************iv_tian按天标志*********************
	private ImageView iv_jiang,iv_type;//iv_jiang未使用

	private TextView tv_schedule,tv_verify_time;//借款进度

	private RelativeLayout rl_all;//如果没有请求接口就会没有数据,设置不显示
	//***************************借款信息***************************
	private TextView tv_earn,tv_borrowmoney,tv_borrowtime,tv_surplusmoney,tv_repayway;

	private ProgressBar invest_pb_progress;//进度条
	//****************************标的概况*****************************
	private TextView tv_line,tv_img,tv_line1,tv_investrecord,tv_line2;

	private LinearLayout ll_borrow_record,ll_invest_record,ll_other,ll_borrow_img;

	private TextView tv_borrowtotail;

	//***********************标的内容***************************
	private String content;

	private String[] img;

	private ArrayList<String> imgList = new ArrayList<String>();

	private ViewPager vp_info;//标的信息

	private LinearLayout ll_img;
	
	// Placeholder until setData replaces it with the loaded rate, trimmed of a zero fraction.
	private String apr = "22";//年利率
	
	private String time="1";//期限
	
	// Written by the calculator's text watcher from invest_type; an invest_type outside the mapped
	// values leaves whatever value was there before.
	private int type;//收益计算
	
	private String useMoney;//可用余额
	
	private int repaymentType = 1;
	
	private Boolean isDay = false;//是否是按天还款
	
	// Set when the calculator dialog opens; the text watcher works from its own local isDay
	// instead.
	private boolean isday;//是否是按天还款 false为按月  计算的时候用到
	
	// Becomes true only at the end of a successful setData and is never reset, so the invest
	// button refuses to act until the first load succeeds.
	private Boolean isRequset = false;//判断是否获取到数据
	
	// True when the product's status or a full scale forbids buying; repaymentMsg then holds the
	// text the invest button toasts.
	private Boolean isRepayment = false;//判断是否能够购买
	
	private String repaymentMsg = "";//是否能够购买的提示

	private Boolean isOpen = false;//是否是开放提示

	// Counted down by one per second by the runTime timer while it is positive.
	private long levaeTime;
	
	// Holds -1 when the launching intent carries no product id extra.
	private int prouctId;//产品Id
	
	private ProductVo productVo = null;//产品信息对象
	
	Handler handler=null;
	
	private Button btn_invest;//投资按钮

	private Dialog overdueDialog = null;
	
	private View topView;

	// Handed unchanged to ToinvestAct; it keeps its default of 0 here.
	private float hongbao_canuse;//最大可使用红包

	// Assigned in getFragments; onPageSelected and onActivityResult call init on it.
	BidTenderListFrag trenderLists;//投标记录
	
	// Flips to true the first time page 2 is selected, so the tender list is initialised from the
	// pager only once.
	private boolean isShow = false;
	
	// An empty BidParam passed into the tender list fragment's arguments.
	private BidParam bid = new BidParam();
	
	// Once true, setData no longer rebuilds the adapter, so the pages built on the first load stay
	// in place.
	private Boolean isToinvestBack = false;//判断是否是投资界面返回,如果是则不执行viewpage的设置
	
	private BidContentImage investContentImage;

	private boolean First = true;

	Timer timer = null;

	private boolean isTimerRun = false;
	
	// Receives message 0 on each timer tick from runTime; its handleMessage only defers to the
	// base Handler.
	Handler iniTime = new Handler(){
		
		public void handleMessage(Message msg){
			super.handleMessage(msg);
		}
	};

	private DragTopLayout sup_scroll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_investcontent);
		
		// Falls back to -1 when the extra is absent; the id is sent as-is to
		// invest/getcontent.html.
		prouctId = this.getIntent().getIntExtra(BaseParam.ACT_INTENT_PARAM_PROUCTID, -1);
		
		// Created on the main thread; setData posts the progress runnable to it, so it must exist
		// before the first response arrives.
		handler=new Handler();
		
		initBarView();//设置ActionBar 
		
		initView();
		
		bindEvent();//绑定事件
		
		// Only starts the request; views fill in later when the response listener calls setData.
		requestGetcontent(isShow);//获取标的内容
		
		// Styles the first tab as selected up front, because onPageSelected does not fire for the
		// initial page.
		tv_borrowtotail.setTextColor(getResources().getColor(R.color.btn_red ));
		
		tv_line2.setVisibility(View.GONE);
		
		tv_img.setTextColor(getResources().getColor(R.color.app_text_black));
		
		tv_line1.setVisibility(View.GONE);
	}
	/**
	 * 初始化Bar组件
	 */
	private void initBarView() {
		
		btn_left = (ImageView) findViewById(R.id.actionbar_btn_left);
		btn_left.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_btn_left));
		btn_left.setVisibility(View.VISIBLE);
		
		TextView tv_left = (TextView) findViewById(R.id.actionbar_tv_left);
		tv_left.setVisibility(View.VISIBLE);
		tv_left.setText(getString(R.string.act_return));
		
		//初始化文字
		tv_barname = (TextView) findViewById(R.id.actionbar_tv_name);
		tv_barname.setText(getString(R.string.act_investcontent));
		
        // Kept for setTouchMode, which forwards touch-interception changes to this layout.
        sup_scroll = ((DragTopLayout)findViewById(R.id.sup_scroll));
	}
	
	private void initView(){

		tv_verify_time = (TextView) findViewById(R.id.tv_verify_time);

		tv_title = (TextView) findViewById(R.id.listitem_investcontent_tv_title);

		//***************标签图标***************
		
		iv_tian = (ImageView) findViewById(R.id.listitem_investcontent_iv_tian);

		iv_mb = (ImageView) findViewById(R.id.listitem_investcontent_iv_mb);

		iv_jiang = (ImageView) findViewById(R.id.listitem_investcontent_iv_jiang);

		iv_type = (ImageView) findViewById(R.id.listitem_investcontent_iv_type);
		// *************************借款信息*************************
		tv_schedule = (TextView) findViewById(R.id.investcontent_tv_schedule);
		
		rl_all = (RelativeLayout) findViewById(R.id.investcontent_rl_all);
		
		tv_earn = (TextView) findViewById(R.id.investcontent_tv_earn);
		
		tv_borrowmoney= (TextView) findViewById(R.id.investcontent_tv_borrowmoney);
		
		tv_borrowtime= (TextView) findViewById(R.id.investcontent_tv_borrowtime);
		
		tv_surplusmoney= (TextView) findViewById(R.id.investcontent_tv_surplusmoney);
		
		tv_repayway= (TextView) findViewById(R.id.investcontent_tv_repayway);
		
		 invest_pb_progress=(ProgressBar) findViewById(R.id.investcontent_pb_progress);

		//*************************标的信息概况***********************
		ll_borrow_record = (LinearLayout) findViewById(R.id.ll_borrow_record);//借款记录概况

		ll_borrow_img = (LinearLayout) findViewById(R.id.ll_borrow_img);

		ll_invest_record = (LinearLayout) findViewById(R.id.ll_invest_record);

		ll_other = (LinearLayout) findViewById(R.id.investcontent_ll_other);//其他未知
		

		tv_borrowtotail = (TextView) findViewById(R.id.investcontent_tv_borrowtotail);//概况

		tv_line = (TextView) findViewById(R.id.investcontent_tv_line);

		tv_img = (TextView) findViewById(R.id.investcontent_tv_img);

		tv_line1 = (TextView) findViewById(R.id.investcontent_tv_line1);

		tv_investrecord = (TextView) findViewById(R.id.investcontent_tv_investrecord);

		tv_line2 = (TextView) findViewById(R.id.investcontent_tv_line2);

		//*************************标的信息内容***********************
		vp_info = (ViewPager) findViewById(R.id.invest_content_vp_info);

		ll_img = (LinearLayout) findViewById(R.id.ll_img);

		topView = this.findViewById(R.id.top_view);

		// With a limit of 3 and only three pages, every page stays alive while the user swipes
		// between them.
		vp_info.setOffscreenPageLimit(3);

		// Each selection turns the chosen tab label red with its underline visible and resets the
		// other two to black with their underlines hidden.
		vp_info.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				if(index == 0){

					tv_img.setTextColor(getResources().getColor(R.color.app_text_black));

					tv_line1.setVisibility(View.GONE);

					tv_borrowtotail.setTextColor(getResources().getColor(R.color.btn_red ));

					tv_line.setTextColor(getResources().getColor(R.color.btn_red ));

					tv_line.setVisibility(View.VISIBLE);

					tv_investrecord.setTextColor(getResources().getColor(R.color.app_text_black));

					tv_line2.setVisibility(View.GONE);


				}else if(index == 1){

					tv_img.setTextColor(getResources().getColor(R.color.btn_red ));

					tv_line1.setTextColor(getResources().getColor(R.color.btn_red ));

					tv_line1.setVisibility(View.VISIBLE);

					tv_investrecord.setTextColor(getResources().getColor(R.color.app_text_black));

					tv_line2.setVisibility(View.GONE);

					tv_borrowtotail.setTextColor(getResources().getColor(R.color.app_text_black ));

					tv_line.setVisibility(View.GONE);

				}else{
					
					// The tender list is loaded lazily, on the first visit to page 2 rather than
					// when the pager is built.
					if(!isShow){
						isShow = true;
						trenderLists.init();
					}

					tv_img.setTextColor(getResources().getColor(R.color.app_text_black));

					tv_line1.setVisibility(View.GONE);

					tv_borrowtotail.setTextColor(getResources().getColor(R.color.app_text_black ));

					tv_line.setTextColor(getResources().getColor(R.color.btn_red ));

					tv_line.setVisibility(View.GONE);

					tv_investrecord.setTextColor(getResources().getColor(R.color.btn_red));

					tv_line2.setVisibility(View.VISIBLE);

				}//end if


			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		ll_borrow_record.setOnClickListener(new Myclick());
		ll_invest_record.setOnClickListener(new Myclick());
		ll_borrow_img.setOnClickListener(new Myclick());
	}
	
	// Maps each tab layout to a page index, 0 content, 1 images, 2 tender records, matching the
	// order getFragments returns.
	private class Myclick implements View.OnClickListener {

		@Override
		public  void onClick(View v) {
			switch (v.getId()) {

			case R.id.ll_borrow_record:
				vp_info.setCurrentItem(0);
				break;
			case R.id.ll_borrow_img:
				vp_info.setCurrentItem(1);
				break;
			case R.id.ll_invest_record:
				vp_info.setCurrentItem(2);
				break;
			default:
				
				break;
			}
		}
		
	}
	
	// Reuses any fragment the FragmentManager already holds under its tag, otherwise creates it
	// with fresh arguments. A reused fragment keeps the arguments it was created with, so the new
	// content, images and ids reach only newly created fragments.
	private List<ViewPageFrag> getFragments(){
		List<ViewPageFrag> fs = new ArrayList<ViewPageFrag>();
		
		BidContentFrag investContent = (BidContentFrag) getSupportFragmentManager().findFragmentByTag("BidContentFrag");
        
        if(null==investContent){
        	investContent = new BidContentFrag();
        	Bundle bundle = new Bundle();
    		bundle.putString("content", content);
    		investContent.setArguments(bundle);
        	
        }
        
        investContentImage = (BidContentImage) getSupportFragmentManager().findFragmentByTag("BidContentImage");
        
        if(null==investContentImage){
        	investContentImage = new BidContentImage();
        	Bundle bundle = new Bundle();
        	// imgList has already been refilled by setData before getFragments is called.
        	bundle.putStringArrayList("img", imgList);
        	investContentImage.setArguments(bundle);
        }
        //投资记录
        trenderLists = (BidTenderListFrag) getSupportFragmentManager().findFragmentByTag("TenderListFrag");
        
        if(null==trenderLists){
        	trenderLists = new BidTenderListFrag();
        	Bundle bundle = new Bundle();
        	bundle.putSerializable("bid", bid);
        	bundle.putInt("prouctId", prouctId);
        	trenderLists.setArguments(bundle);
        }
        
        // The order here fixes the page indices the tab clicks and onPageSelected rely on.
        Collections.addAll(fs, investContent, investContentImage, trenderLists);
        
        return fs;
	}
	
	
	/**
	 * 实现Fragment viewpager的适配器
	 */
	public class ViewPagerAdapter extends FragmentPagerAdapterExt {
        
		private Resources mResources;
		
		private List<ViewPageFrag> mFragments;
        /**
         * 构造方法
         * @param fm
         */
		public ViewPagerAdapter(FragmentManager fm, Resources r, List<ViewPageFrag> fs) {
			super(fm);
			mResources = r;
			mFragments = fs;
		}
        
		/**
		 * 选择
		 */
		@Override
		public ViewPageFrag getItem(int position) {
			return mFragments.get(position);
		}
         
		/**
		 * Fragment总数
		 */
		@Override
		public int getCount() {
			// A null fragment list yields zero pages instead of a NullPointerException.
			return mFragments != null ? mFragments.size() : 0;
		}
        
		/**
		 * 构建fragment标签
		 */
		@Override
		public String makeFragmentTag(int position) {
			// Each page's tag comes from the fragment's own getSelfTag.
			return mFragments.get(position).getSelfTag();
		}
        
		/**
		 * 页面标题
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			return mFragments.get(position).getTitle(mResources);
		}
        
		/**
		 * Delegates the vertical-scroll check to the fragment on the given page.
		 */
		public boolean canScrollVertically(int position,int direction) {
			return getItem(position).canScrollVertically(direction);
		}
        
		
	}
	
	private void bindEvent(){
		
		//**************************借款事件*******************************
		//投资计算器
		TextView iv_calculator = (TextView) findViewById(R.id.investcontent_iv_calculator);
		
		iv_calculator.setOnClickListener(new View.OnClickListener() {
			private Dialog dialog;
			private TextView timeTv, moneyTv;
			private EditText moneyEt;

			@Override
			public void onClick(View v) {
					
				
				// Without a loaded product the tap retries the fetch instead of opening the
				// calculator, since every field below is read from productVo.
				if(productVo == null){
					requestGetcontent(isShow);
					return;
				}
				
				// A new Dialog is created on each tap and kept in the listener's field so the
				// close button dismisses the current one.
				dialog = new Dialog(context,R.style.dialogStyle);// 创建Dialog并设置样式主题

				dialog.setContentView(R.layout.dialog_calculate); // 加载布局
				Window dialogWindow = dialog.getWindow();
				dialogWindow.setGravity(Gravity.CENTER);	// 加初始位置中间位置
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();

				// Width is the stored screen width and height a fixed 750 pixels.
				lp.width = BaseParam.mWinwidth;
				lp.height = 750;
				dialog.show();
				
				moneyEt = (EditText) dialog.findViewById(R.id.calculator_et_money);
				moneyTv = (TextView) dialog.findViewById(R.id.caulator_tv_earnings);
				timeTv = (TextView) dialog.findViewById(R.id.caulator_tv_time);
				ImageView backDialogIv = (ImageView) dialog.findViewById(R.id.calculator_iv_close);
				
				// The term label uses days when isday is 1 and months otherwise.
				if (productVo.getIsday()==1) {
					timeTv.setText(productVo.getTime_limit_day()+getString(R.string.unit_day));
					isday = true;
				} else {
					timeTv.setText(productVo.getTime_limit()+getString(R.string.unit_month));
					isday = false;
				}
				
				moneyEt.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
					
					@Override
					public void afterTextChanged(Editable s) {
						
						// The term and day flag are recomputed from productVo on every edit, in
						// locals that shadow the activity's time and isDay fields.
						String time;
						boolean isDay;
						
						if (productVo.getIsday()==1) {
							timeTv.setText(productVo.getTime_limit_day()+getString(R.string.unit_day));
							time = String.valueOf(productVo.getTime_limit_day());
							isDay = true;
						} else {
							time = String.valueOf(productVo.getTime_limit());
							isDay = false;
						}
						
						// invest_type 1, 2, 5 or 7 gives calculation type 3; 3 or 6 gives 0; 4
						// gives 2. For example invest_type 6 passes type 0 to AppTools.calculate.
						if(productVo.getInvest_type()==1||productVo.getInvest_type()==2||productVo.getInvest_type()==5||productVo.getInvest_type()==7){
							
							type = 3;
							
						}else if(productVo.getInvest_type()==3||productVo.getInvest_type()==6){
							
							type = 0;
						}else if(productVo.getInvest_type()==4){
							
							type = 2;
						}
						// An emptied field shows 0 yuan without calling the calculator.
						if(s.toString().equals("")){
							moneyTv.setText("0"+getString(R.string.unit_yuan));
						}else{
							String money=moneyEt.getText().toString();

							double award=0;

							if(productVo.getAward().equals("0")){
								award=0;
							}else if(productVo.getAward().equals("gd")){
								award=0;
							}else{
								award=0;
							}
							// The rate is passed as the string form of the double apr, together
							// with the term, the raw typed amount, the type and the day flag.
							moneyTv.setText(AppTools.calculate(
									String.valueOf(productVo.getApr()),time,money,type,isDay,award)
										+ getString(R.string.unit_yuan));
						}
					}
				});
				
				backDialogIv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		});
		
		
		//*********************点击投资立刻购买的事件（投标）***********************************
		btn_invest=(Button) findViewById(R.id.investcontent_btn_invest);
		
		// Three gates run in order: data loaded, product still buyable, user logged in; only then
		// is the balance requested.
		btn_invest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				if(!isRequset){//没获取到数据的时候
					
					Toast.makeText(context, getString(R.string.investcontent_buy_err), 3000).show();
					return;
				}//end if
				
				if(isRepayment){
					
					Toast.makeText(context, repaymentMsg, 3000).show();
					return;
				}
				
				// Without a logged-in user the dialog only opens LoginAct; the user must tap
				// invest again afterwards.
				if(myApp.getUseInfoVo()==null){

					//如果没有登录
					hintDialog=dia.getHintDialog(context, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(new Intent(context,LoginAct.class));

							hintDialog.dismiss();
						}
					},getString(R.string.home_err_login),false);

					hintDialog.show();

				}else{
					
					requestBasic();//请求基本数据
				}
				
			}
		});
	}
	
	/**
	 * 
	 * @description:1.请求标的详情，借款方概况
	 * @param:@param isShow
	 * @return:void 
	 */
	private void requestGetcontent(final boolean isShow){
		// With no network it only toasts; no progress dialog is shown and no request is sent.
		if(!AppTools.hasInternet(context)){//无网络链接
			Toast.makeText(context, getString(R.string.network_err), 3000).show();
			return;
		}
		
		// Names and values are added in pairs so the param and value lists stay index-aligned for
		// the request.
		initArray();
		param.add("id");
		value.add(String.valueOf(prouctId));
		
		param.add("fields");
		// Asks for the detail, content, image and borrower parts of the product in a single call.
		value.add("detail,content,image,borrow_user");
		
		progressDialog=dia.getLoginDialog(context, getString(R.string.dialog_msg));
	
		progressDialog.show();
		
		HttpApi.generalRequest("invest/getcontent.html", new HttpApi.HttpRequestListener<String>() {
			
			
			@Override
			public void requestListener(String result) {
				AppTools.debug(TAG, "result666" +" "+result);
				if(progressDialog !=null && progressDialog.isShowing()){
					
					progressDialog.dismiss();
				}
				
				 try {
					JSONObject  resultJson=new JSONObject(result);
					
					// The response must carry a content object; if it is missing the JSONException
					// branch shows the generic HTTP error and the views stay as they were.
					JSONObject pro = resultJson.getJSONObject("content");
					
					Gson gson = new Gson();
					
					// productVo is replaced before setData runs, so the progress runnable posted
					// inside setData reads the new product.
					productVo = gson.fromJson(pro.toString(), ProductVo.class);
					
					setData(productVo);
					
				} catch (JSONException e) {
					Toast.makeText(context, getString(R.string.http_err), 3000).show();
					e.printStackTrace();
				}
			}
		}, param, value, true,true);
	}
	
	
	/**
	 * 添加Fragment数据，跳转页面时返回不添加。
	 * @param vo
	 */
	private void setData(ProductVo vo) {
		
		// Posted rather than run directly, so the animation starts after setData returns. It
		// continues from the bar's current value, so a reload after returning from ToinvestAct
		// only fills any gap.
		handler.post(runnable);
		
		content = vo.getContent();
		
		img = vo.getImg_array();
		
		Log.v("content", vo.getContent());
		
		// This load's image addresses fill the list handed to the image page's arguments.
		imgList.clear();
		for(int i = 0;i < img.length;i++){
			
			imgList.add(img[i]);
		}
		
		
		// The day-term marker is shown only when isday is 1.
		if(vo.getIsday()==1){
			iv_tian.setVisibility(View.VISIBLE);
		}else{
			iv_tian.setVisibility(View.GONE);
		}
		
		// biao_type 3 and 5 each show their own badge; every other value hides the badge.
		switch (vo.getBiao_type()) {
		case 3:
			iv_type.setImageResource(R.drawable.ya);
			iv_type.setVisibility(View.VISIBLE);
			break;
		case 5:
			iv_type.setImageResource(R.drawable.bao);
			iv_type.setVisibility(View.VISIBLE);
			break;
		default:
			iv_type.setVisibility(View.GONE);
			break;
		}
		
		if (vo.getIs_mb()==1) {
			iv_mb.setVisibility(View.VISIBLE);
		} else {
			iv_mb.setVisibility(View.GONE);
		}
		
		// The figure from getOther is displayed as the remaining amount, in money format with the
		// currency unit.
		tv_surplusmoney.setText(AppTools.textMoney1(vo.getOther())+getString(R.string.home_rmb));
		
		// The switch below reads indices up to 5, so this array must hold at least six entries.
		String[] repaymentWays=this.getResources().getStringArray(R.array.repayment_type_month);

		
		String repayWay = null;
		
		// invest_type values 1 to 6 map to entries 0 to 5 of repayment_type_month. Any other
		// value, 7 included, leaves repayWay null for the repayment text.
		switch (vo.getInvest_type()) {

		case 1:
			repayWay = repaymentWays[0];
			break;
		case 2:
			repayWay = repaymentWays[1];
			break;
		case 3:
			repayWay = repaymentWays[2];
			break;
		case 4:
			repayWay = repaymentWays[3];
			break;
		case 5:
			repayWay = repaymentWays[4];
			break;
		case 6:
			repayWay = repaymentWays[5];
			break;
		}
		
		tv_repayway.setText(repayWay);
		
		// Set only after the fields above are bound, which is what unblocks the invest button.
		isRequset = true;
		
		rl_all.setVisibility(View.VISIBLE);//获取了数据让它显示
		
		tv_title.setText(vo.getTitle());//标的的title
		
		//*****************借款信息*********************
		if((vo.getApr()*100)%100==0){//年利率,如果apr是18.00就是将0去掉
			apr = "" + (int)vo.getApr();
		}else{
			apr = "" + vo.getApr();
		}
		
		tv_schedule.setText(String.valueOf(vo.getScale())+getString(R.string.home_percent));//借款进度
		
		tv_earn.setText(apr);//年利率
		
		tv_borrowmoney.setText(AppTools.textMoney1(vo.getAccount())+getString(R.string.home_rmb));

		tv_verify_time.setText(AppTools.timestampToDate11(vo.getVerify_time()));

		// Day-term products read time_limit_day, the others time_limit, and each picks the
		// matching unit string.
		if(vo.getIsday()==1){
			
			isDay = true;
			time = "" + vo.getTime_limit_day();
			String limit=vo.getTime_limit_day()+getString(R.string.release_limit_day);
			tv_borrowtime.setText(limit);//借款期限
		}else{
			
			isDay = false;
			time = ""  + vo.getTime_limit();
			String limit=vo.getTime_limit()+getString(R.string.release_limit_month);
			tv_borrowtime.setText(limit);
		}
		repaymentType=vo.getInvest_type();
		
		// Status 1 stays buyable unless scale is 100; in that buyable case yy_status 1 only
		// changes the button text. Statuses 2, 0 and 5, and any other status, set isRepayment with
		// a message and grey the button.
		if(vo.getStatus() == 1){//未满
			
			isRepayment = false;
			
			if(vo.getScale() ==  100){//已满标
				
				isRepayment = true;
				repaymentMsg=getString(R.string.investcontent_buy_full);
				
				btn_invest.setText(repaymentMsg);
				btn_invest.setBackgroundResource(R.color.app_bg_gary);
				
			}else if(vo.getYy_status()==1){
				
				// isOpen only chooses the button text here; buying is still allowed.
				isOpen = true;
				
				btn_invest.setText(getString(R.string.investcontent_buy_open));
				
				
			}else{
				
				isOpen = false;
				btn_invest.setText(getString(R.string.investcontent_buy));
			}
			
			
		}else if(vo.getStatus() == 2){//满标
			
			isRepayment = true;
			repaymentMsg=getString(R.string.investcontent_buy_repaymenting);
			
			btn_invest.setText(repaymentMsg);//如果已满标就不能进行投标
			btn_invest.setBackgroundResource(R.color.app_bg_gary);
			
		}else if(vo.getStatus() == 0){//复审不通过
			
			isRepayment = true;
			repaymentMsg ="复审不通过";
			
			btn_invest.setText(repaymentMsg);
			btn_invest.setBackgroundResource(R.color.app_bg_gary);
			
		}else if(vo.getStatus() == 5){
			
			isRepayment = true;
			repaymentMsg=getString(R.string.investcontent_buy_full);
			
			btn_invest.setText(repaymentMsg);
			btn_invest.setBackgroundResource(R.color.app_bg_gary);
			
		}else{
			
			isRepayment = true;
			repaymentMsg = getString(R.string.investcontent_buy_repaymented);
			
			btn_invest.setText(repaymentMsg);
			btn_invest.setBackgroundResource(R.color.app_bg_gary);
		}
		
		productVo=vo;
		
		// The adapter is built only while isToinvestBack is false, which covers each load before a
		// return from the invest screen. Reloads after that return keep the existing pages.
		if(!isToinvestBack){
        	adapter = new ViewPagerAdapter(getSupportFragmentManager(),getResources(), getFragments());
            
     		vp_info.setAdapter(adapter);
        }
	}
	
	/**
	 * 请求用户基本信息
	 */
	private void requestBasic(){
		// Same network guard as requestGetcontent: toast and no request.
		if(!AppTools.hasInternet(context)){//无网络链接
			Toast.makeText(context, getString(R.string.network_err), 3000).show();
			return;
		}
		
		initArray();
		param.add("oauth_token");
		// Reads the login token and uid directly; the invest button calls this only after checking
		// the user is logged in, and the code 3 retry calls it again.
		value.add(myApp.getUseInfoVo().getOauth_token());
		param.add("uid");
		value.add(myApp.getUseInfoVo().getUid());
	
		progressDialog=dia.getLoginDialog(context, getString(R.string.dialog_msg));
	
		progressDialog.show();
		
		HttpApi.generalRequest("account/basic.html", new HttpApi.HttpRequestListener<String>() {
			
			
			@Override
			public void requestListener(String result) {
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				
				
				AppTools.debug(TAG, "result999999" +result);
				
				JSONObject resultJson = null;
				
				try {
					resultJson=new JSONObject(result);
					// optInt returns 0 when res_code is absent, so such a response falls into the
					// code 0 branch.
					int resCode=resultJson.optInt("res_code");
					
					if(resCode == 1){
						
                        Gson gson = new Gson();
						
						// The whole response is parsed as BasicVo just to get the usable balance
						// passed to ToinvestAct.
						BasicVo vo = gson.fromJson(result, BasicVo.class);
						
						useMoney = vo.getAcc_usemoney();
						
						Intent intent = new Intent(context,ToinvestAct.class);
						intent.putExtra("useMoney", useMoney);
						intent.putExtra(BaseParam.ACT_INTENT_PARAM_PRODUCT, productVo);
						intent.putExtra("hongbao_canuse", hongbao_canuse);
						// Started for a result so onActivityResult can refresh this screen when
						// the user comes back.
						startActivityForResult(intent, BaseParam.REQUESTCODE_TOINVEST);
						
					}else if(resCode==3){
						
						// Code 3 refreshes the token through requestRefresh and then repeats this
						// same request from its listener.
						requestRefresh(context, new RefreshListener() {
							
							@Override
							public void refreshListener() {
								requestBasic();//刷新token
								
							}
						});//根据响应情况对应处理
						
					}else if(resCode==4){

						// Code 4 clears has_key in the preferences before showing the overdue
						// dialog.
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("has_key", false);
						editor.commit();
						
						overdueDialog = dia.getOverdueDialog(context);

						overdueDialog.show();//根据响应情况对应处理


					}else if(resCode==0){

						// getString throws if res_msg is absent; the catch below then shows the
						// generic HTTP error.
						String err=resultJson.getString("res_msg");

						// When checkStringNoNull rejects the server message, the generic HTTP
						// error text is shown instead.
						if(!AppTools.checkStringNoNull(err)){
							Toast.makeText(context, getString(R.string.http_err), 3000).show();
						}else{
							Toast.makeText(context, err, 3000).show();
						}
					}else if(resCode ==10){
						// Code 10 shows the server message and lets the user open AmendPaypwdAct;
						// onActivityResult does not act on that request code.
						hintDialog=dia.getHintDialog(context, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								startActivityForResult(new Intent(context,AmendPaypwdAct.class), 
										BaseParam.ACT_FORRESULT_REQUESTCODE_TOAMEND);

								hintDialog.dismiss();

							}
						}, resultJson.getString("res_msg"),true);

						hintDialog.show();
					}

				} catch (Exception e) {
					Toast.makeText(context, getString(R.string.http_err), 3000).show();
					e.printStackTrace();
				}	
			}
		}, param, value, true,true);
	}
	
	
	/**
	 * 
	 * @description:跳转界面的返回（购买的结果）
	 * @param:@param requestCode
	 * @param:@param resultCode
	 * @param:@param data 
	 * @return:void 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only a return from ToinvestAct carrying RESULTCODE_FROMINVEST triggers a refresh; every
		// other result is ignored.
		if (requestCode == BaseParam.REQUESTCODE_TOINVEST) {//投资界面
			if(resultCode==BaseParam.RESULTCODE_FROMINVEST){//留在本界面
				isToinvestBack = true;
				// trenderLists is set at this point, because ToinvestAct can only be opened after
				// setData built the pager on the first load.
				trenderLists.init();
				// Refetches with isToinvestBack already set, so only the header and the button
				// state are rebound.
				requestGetcontent(isShow);
			}
		}
		
	}
	// A Timer thread decrements levaeTime once a second, starting one second after scheduling, and
	// notifies iniTime on each tick while it is positive.
	private void runTime(){
		
		timer = new Timer();
		
		isTimerRun = true;
		
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				if (levaeTime > 0) {
					levaeTime = levaeTime - 1;
					iniTime.sendEmptyMessage(0);
				} 
			}
		}, 1000, 1000);
	}

	@Override
	protected void onDestroy(){
		// Cancelling the timer stops further ticks once the activity is gone.
		super.onDestroy();
		if (timer!=null) {
			timer.cancel();
			timer = null;
		}
	}

	Runnable runnable=new Runnable() {
		
		public void run() {
			
			// The next target is one above the bar's current progress; for scale 40 the bar climbs
			// by 1 every 10 ms and stops once the target reaches 41.
			if(productVo.getScale()>0){
				
				prolength=invest_pb_progress.getProgress()+1;
				
			}
			
			// The runnable reposts itself only while the target is still within the scale; a scale
			// of 0 has nothing to fill and stops at once. The bar is set after the repost is queued.
			if(productVo.getScale()>0 && prolength<=productVo.getScale()){
				
				handler.postDelayed(runnable, 10);
				invest_pb_progress.setProgress(prolength);
			}
		}
	};

	// Last progress value the runnable computed.
	int prolength = 0;


	// Passes shouldIntercept straight to sup_scroll's setTouchMode.
	public void setTouchMode(boolean shouldIntercept){
		sup_scroll.setTouchMode(shouldIntercept);
	}
}
