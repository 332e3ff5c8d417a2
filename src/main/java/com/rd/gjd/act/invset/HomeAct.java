/*
 * Home screen that shows one featured loan product with an action button and a timed image
 * carousel, and offers a login link when the application holds no user. onCreate wires the views,
 * checks the stored password when a user is present, builds the empty carousel, starts a
 * five-second timer and loads data; onResume and pull-down refresh load data again. Each load
 * sends two requests: one fills the product card through setData, and the other refills imageList
 * and urls and rebuilds the carousel pages and dots. The timer, the page listener and the click
 * handlers share currentId, pointers, viewList, vo and biao.
 */
package com.rd.gjd.act.invset;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.pgyersdk.update.PgyUpdateManager;
import com.rd.gjd.R;
import com.rd.gjd.act.LoginAct;
import com.rd.gjd.adapter.MyPagerAdapter;
import com.rd.gjd.custom.MyActivity;
import com.rd.gjd.tools.AppTools;
import com.rd.gjd.tools.HttpApi;
import com.rd.gjd.tools.ImageLoader;
import com.zenrelor.vo.BaseParam;
import com.zenrelor.vo.ProductVo;
import com.wheelProgress.lib.ProgressBar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 *
 */
@SuppressLint("HandlerLeak")
public class HomeAct extends MyActivity {

    private Context context = HomeAct.this;
    private static final String TAG = "HomeAct";
    // 计划中间显示的图片引导ImageView
    private ImageView[] pointers;
    // 当前显示的是第几张图片
    private int currentId = 0;
    //判断密码是否改变
    private String pwd;
    // 图片轮播
    private ViewPager viewPager;
    /**
     * Built once in initViewPager over viewList and told of every refill by setViewPagerData.
     */
    private MyPagerAdapter adapter;
    private LinearLayout viewTag;
    /**
     * Pages shown by the adapter; setViewPagerData clears and refills this same list object, so
     * the adapter built in initViewPager keeps seeing it.
     */
    private List<View> viewList = new ArrayList<View>();
    /**
     * Image addresses in page order; the image response swaps in a new list, and the page click
     * handlers read this field at click time, so they always match against the newest list.
     */
    private List<String> imageList = new ArrayList<String>();
    /**
     * Click targets parallel to imageList: urls.get(i) belongs to the image at imageList index i.
     */
    private List<String> urls = new ArrayList<String>();
    private List<AsyncTask<Object[], Void, Bitmap>> listAsyncTask = new ArrayList<AsyncTask<Object[], Void, Bitmap>>();

    private Button btn_make_money;

    private ImageView iv_icon;

    private TextView tv_barnam;

    private TextView tv_right;

    private SharedPreferences preferences;

    //首页单个标布局
    private LinearLayout home_ll_frist;
    private ProgressBar home_progressbar;
    //定时器
    private Timer timer = null;
    private TextView tv_progressbar, tv_title, tv_earn, tv_borrowmoney, tv_borrowtime;

    private Dialog hintDialog;

    /**
     * Button state taken from the last product: 1 opens the product, while 2, 3 and 5 only show a
     * toast; it is 0 until the first product arrives, so clicks do nothing before then.
     */
    private int biao;

    /**
     * Last product parsed by the index request; the button's click reads its id when biao is 1.
     */
    private ProductVo vo;

    private int id;

    //下拉刷新
    private PullToRefreshScrollView home_srcl;
    /**
     * Passed by pull-down refresh as the showDialog flag; nothing here sets it, so it stays false
     * and only the pull view's own indicator shows.
     */
    private boolean isShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PgyUpdateManager.register(this);
        setContentView(R.layout.act_home);
        preferences = getSharedPreferences(BaseParam.APP, Context.MODE_PRIVATE);
        // The password saved under checkpwd; requestcheckpwd sends it back so the server can say
        // whether it still matches.
        pwd = preferences.getString("checkpwd", null);
        // initBarView must run before initView, which attaches a listener to the button that
        // initBarView finds.
        initBarView();
        initView();

        // The password check needs a held user, because requestcheckpwd reads the uid from it.
        if (myApp.getUseInfoVo() != null) {
            requestcheckpwd();
        }
        // The adapter must exist before any image response calls setViewPagerData, which notifies
        // it.
        initViewPager();//布局图片高度
        runtime();
        //第一次
        requestForeshowinvest(true);

    }

    private void initBarView() {

        tv_barnam = (TextView) findViewById(R.id.actionbar_tv_name);
        tv_right = (TextView) findViewById(R.id.actionbar_tv_right);
        iv_icon = (ImageView) findViewById(R.id.include_iv_icon);
        iv_icon.setVisibility(View.VISIBLE);
        tv_barnam.setText(getString(R.string.home_page));
        tv_barnam.setVisibility(View.VISIBLE);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(getString(R.string.act_login));
        //绑定布局
        home_progressbar = (ProgressBar) this.findViewById(R.id.home_progressbar);
        tv_progressbar = (TextView) this.findViewById(R.id.home_tv_progressbar);
        tv_title = (TextView) this.findViewById(R.id.home_tv_title);
        tv_earn = (TextView) this.findViewById(R.id.home_tv_earn);
        tv_borrowmoney = (TextView) this.findViewById(R.id.home_tv_borrowmoney);
        tv_borrowtime = (TextView) this.findViewById(R.id.home_tv_borrowtime);
        viewPager = (ViewPager) this.findViewById(R.id.home_tabPager);
        btn_make_money = (Button) findViewById(R.id.home_btn_make_money);
        home_srcl = (PullToRefreshScrollView) findViewById(R.id.home_srcl);
        // Only pull-down reloads; pull-up does nothing.
        home_srcl.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                requestForeshowinvest(isShow);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {

            }
        });

        home_ll_frist = (LinearLayout) findViewById(R.id.home_ll_frist);
    }

    /**
     * 请求网络判断当前密码是否修改
     */
    private void requestcheckpwd() {
        boolean hasInternet = AppTools.hasInternet(context);
        if (!hasInternet) {
            Toast.makeText(context, getString(R.string.network_err), 3000)
                    .show();
        } else {
            // param and value are parallel lists, each name at the same index as its value;
            // initArray runs before any pair is added.
            initArray();
            param.add("uid");
            value.add(myApp.getUseInfoVo().getUid());
            param.add("password");
            value.add(pwd);

            // The dialog is dismissed first thing in the callback, whatever the outcome.
            progressDialog = dia.getLoginDialog(context, getString(R.string.dialog_msg));
            progressDialog.show();

            HttpApi.generalRequest("oauth/checkpassword.html", new HttpApi.HttpRequestListener<String>() {
                @Override
                public void requestListener(String result) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    AppTools.debug("checkpwd555555555", result);
                    try {
                        JSONObject rootJson = new JSONObject(result);
                        int resCode = rootJson.optInt("res_code");
                        // res_code 1 means the stored password still matches, so the login link is
                        // hidden; 0 means it does not, so the session is dropped. Any other code
                        // changes nothing.
                        if (resCode == 1) {
                            tv_right.setVisibility(View.GONE);
                        } else if (resCode == 0) {
                            // Dropping the user and clearing has_key makes onResume treat the app
                            // as logged out and show the login link.
                            myApp.setUseInfoVo(null);
                            //清除本地的key标记
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("has_key", false);
                            editor.commit();


                            tv_right.setVisibility(View.VISIBLE);
                            tv_right.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    startActivity(new Intent(HomeAct.this, LoginAct.class));
                                }
                            });

                            // The dialog's button closes it and opens the login screen.
                            hintDialog = dia.getHintDialog(context, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    hintDialog.dismiss();
                                    startActivity(new Intent(context, LoginAct.class));
                                }
                            }, "密码错误，是否从新登录", true);
                            hintDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A body that is not valid JSON lands here and shows the network error
                        // toast.
                        AppTools.getToast(HomeAct.this, getString(R.string.network_err));
                    }
                }
            }, param, value, true, true);

        }
    }

    /**
     * 显示标的数据
     *
     * @param vo
     */
    private void setData(ProductVo vo) {
        // Cases are tested in order, so a scale of 100 counts as full only when status is not 1, 2
        // or 3; for any other status with scale below 100 neither the text nor biao changes, and
        // the button keeps its earlier state.
        if (vo.getStatus() == 1) {
            btn_make_money.setText("立即投标");
            biao = 1;
        } else if (vo.getStatus() == 2) {
            btn_make_money.setText("还款中");
            biao = 2;
        } else if (vo.getStatus() == 3) {
            btn_make_money.setText("已还款");
            biao = 3;
        } else if (vo.getStatus() == 5 || vo.getScale() == 100) {
            btn_make_money.setText("已满标");
            biao = 5;
        }
        //显示单个标布局
        home_ll_frist.setVisibility(View.VISIBLE);
        tv_title.setText(vo.getTitle());

        // isday 1 means the term is counted in days and uses time_limit_day; otherwise time_limit
        // is shown in months.
        if (vo.getIsday() == 1) {
            tv_borrowtime.setText(Html.fromHtml("<font color=#383838>" + vo.getTime_limit_day() + "</font>" + "<font color=#5A5A5A>" + getString(R.string.unit_day) + "</font>"));
        } else {
            tv_borrowtime.setText(Html.fromHtml("<font color=#383838>" + vo.getTime_limit() + "</font>" + "<font color=#5A5A5A>" + getString(R.string.unit_month) + "</font>"));
        }
        if (vo.getBiao_type()!=4) {
            tv_borrowmoney.setText(Html.fromHtml("<font color=#383838>" + AppTools.textMoney1(vo.getAccount()) + "</font>" + "<font color=#5A5A5A>" + getString(R.string.unit_yuan) + "</font>"));
        }else {
            tv_borrowmoney.setText(Html.fromHtml("<font color=#383838>" + AppTools.textMoney1(vo.getAccount()) + "</font>" + "<font color=#5A5A5A>" + getString(R.string.unit_yuan) + "</font>"));

        }
        // The rate is shown as the raw number from the product.
        tv_earn.setText(String.valueOf((vo.getApr())));

        DecimalFormat df = new DecimalFormat("0.00");

        // Casting truncates, so a scale of 99.6 shows 99 on both the bar and its label.
        home_progressbar.setProgress((int) (vo.getScale()));
        tv_progressbar.setText((int) vo.getScale() + "");

    }

    private void initView() {

        btn_make_money.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Only state 1 opens the product page, passing its id; vo is set whenever biao is
                // 1, because setData sets both from the same product.
                if (biao == 1) {
                    Intent intent = new Intent(context, InvestContentAct.class);
                    intent.putExtra(BaseParam.ACT_INTENT_PARAM_PROUCTID, vo.getId());
                    startActivity(intent);
                } else if (biao == 2) {
                    AppTools.getToast(HomeAct.this, "还款中");
                } else if (biao == 3) {

                    AppTools.getToast(HomeAct.this, "已还款");
                } else if (biao == 5) {

                    AppTools.getToast(HomeAct.this, "已满标");
                }

            }
        });
    }

    /**
     * 定义ViewPager里的图片轮播
     */
    private void initViewPager() {

        RelativeLayout rl_tab = (RelativeLayout) findViewById(R.id.home_viewpager);
        // The carousel box is half as tall as BaseParam.mWinwidth, so a value of 1080 gives a
        // height of 540.
        LinearLayout.LayoutParams parpms = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, BaseParam.mWinwidth / 2);
        rl_tab.setLayoutParams(parpms);
        viewPager = (ViewPager) findViewById(R.id.home_tabPager);
        viewTag = (LinearLayout) findViewById(R.id.home_tabiv);

        // The adapter is given viewList itself, which starts empty and is refilled in place later.
        adapter = new MyPagerAdapter(viewList);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
    }

    private View getView(final String url) {
        ImageView view;
        view = new ImageView(context);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pos stays 0 when url is not found, so such a click uses the first target.
                int pos = 0;
                try {
                    // The page is matched to its target by looking its url up in imageList; with
                    // imageList [a, b], a click on the page for b finds i = 1 and opens
                    // urls.get(1). With duplicate urls the first match wins.
                    for (int i = 0; i < imageList.size(); i++) {
                        if (imageList.get(i).equals(url)) {
                            pos = i;
                            break;
                        }
                    }
                    // Only targets containing http are opened through a view intent; any other
                    // target shows a toast.
                    if (urls.get(pos).contains("http")) {
                        Uri uri = Uri.parse(urls.get(pos));
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } else {
                        AppTools.getToast(HomeAct.this, "没有更多信息");
                    }

                } catch (Exception e) {
                    // An index past the end of urls, or an intent that nothing can open, lands
                    // here and is only logged.
                    e.printStackTrace();
                }
            }
        });

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        view.setLayoutParams(layoutParams);
        AppTools.debug(TAG, "URL" + url);
        ImageLoader.getInstances(context).DisplayImage(url, view, true);
        return view;
    }

    /**
     * 设置数据更新
     *
     * @param list
     */
    private void setViewPagerData(List<String> list) {

        int i;
        // Pages are rebuilt from scratch on every call, one per url in list order.
        viewList.clear();
        for (i = 0; i < list.size(); i++) {
            viewList.add(getView(list.get(i).toString()));
        }
        // The adapter is told after the list is refilled, so it redraws from the new pages.
        adapter.notifyDataSetChanged();

        // Dots are rebuilt to match the page count; the first starts highlighted and the rest
        // plain.
        viewTag.removeAllViews();
        pointers = new ImageView[viewList.size()];
        for (i = 0; i < viewList.size(); i++) {
            ImageView pointer = new ImageView(context);

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            param.leftMargin = 10;
            param.rightMargin = 10;
            param.bottomMargin = 20;
            pointer.setLayoutParams(param);

            pointer.setScaleType(ImageView.ScaleType.CENTER);

            pointers[i] = pointer;
            if (i == 0) {
                pointers[i].setImageDrawable(getResources().getDrawable(
                        R.drawable.tab_iv1));
            } else {
                pointers[i].setImageDrawable(getResources().getDrawable(
                        R.drawable.tab_iv0));
            }
            viewTag.addView(pointer);
        }
        // Returns to the page index held before the reload, now pointing at the new page with that
        // index.
        viewPager.setCurrentItem(currentId);
    }

    /**
     * ViewPager滚动状态改变事件处理类
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int position, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {

            // Highlights the selected dot and resets every other one, then records the page so the
            // timer advances from it.
            for (int i = 0; i < pointers.length; i++) {

                pointers[position].setImageDrawable(getResources().getDrawable(
                        R.drawable.tab_iv1));

                if (position != i) {
                    pointers[i].setImageDrawable(getResources().getDrawable(
                            R.drawable.tab_iv0));
                }
            }
            // currentId is what the timer handler reads to choose the next page.
            currentId = position;

        }
    }


    /**
     * 定时轮播处理程序
     */
    private void runtime() {
        // The TimerTask runs on the timer's own thread, so it only posts a message and the handler
        // moves the pager; the first tick comes after 5 s, then one every 5 s.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                iniTime.sendEmptyMessage(0);
            }
        }, 5000, 5000);
    }

    /**
     * Created during construction on the activity's thread with no looper given, so its messages
     * are handled on that thread.
     */
    private Handler iniTime = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (viewList.size() > 0) {
                // Wraps from the last page to the first: with 3 pages and currentId 2 it shows
                // page 0, otherwise currentId + 1. Nothing moves while there are no pages.
                if (currentId == viewList.size() - 1) {
                    viewPager.setCurrentItem(0);
                } else {
                    viewPager.setCurrentItem(currentId + 1);
                }
            }

        }
    };


    /**
     * 投资界面请求网络
     */
    @SuppressLint("ShowToast")
    private void requestForeshowinvest(boolean showDialog) {
        // Without network both requests are skipped, and a running pull refresh is ended so its
        // indicator stops.
        boolean hasInternet = AppTools.hasInternet(context);
        if (!hasInternet) {
            Toast.makeText(context, getString(R.string.network_err), 3000).show();
            if (home_srcl.isRefreshing()) {
                home_srcl.onRefreshComplete();
            }
        } else {
            // onCreate passes true; onResume and pull-down pass false. onCreate and the first
            // onResume both call this, so a fresh start sends two rounds of requests.
            if (showDialog) {
                progressDialog = dia.getLoginDialog(context, getString(R.string.dialog_msg));
                progressDialog.show();
            }
            // The same param and value lists go out with both requests below.
            initArray();

            HttpApi.generalRequest("invest/index.html", new HttpApi.HttpRequestListener<String>() {
                @Override
                public void requestListener(String result) {
                    AppTools.debug(TAG, "result 888888" + result);
                    try {
                        JSONObject rootJson = new JSONObject(result);
                        int resCode = rootJson.optInt("res_code");
                        // res_code 1 carries the product under borrow, mapped onto ProductVo by
                        // Gson through matching field names.
                        if (resCode == 1) {
                            Gson gson = new Gson();
                            JSONObject borrowJson = rootJson.getJSONObject("borrow");

                            vo = gson.fromJson(borrowJson.toString(), ProductVo.class);
                            setData(vo);


                        } else if (resCode == 0) {
                            // getString throws when res_msg is absent; the catch below then shows
                            // the http error toast.
                            String resMsg = rootJson.getString("res_msg");
                            if (resMsg != null && !resMsg.equals("")) {
                                Toast.makeText(context, rootJson.getString("res_msg"), 3000).show();
                            } else {
                                Toast.makeText(context, getString(R.string.http_err), 3000).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppTools.getToast(HomeAct.this, getString(R.string.http_err));
                    }
                }

            }, param, value, true, true);


            HttpApi.generalRequest("invest/indexImage.html", new HttpApi.HttpRequestListener<String>() {
                @Override
                public void requestListener(String result) {
                    System.out.println("result" + result);
                    AppTools.debug(TAG, "result " + result);
                    // The dialog and refresh indicator are ended only here, in the image response,
                    // not in the product response.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (home_srcl.isRefreshing()) {
                        home_srcl.onRefreshComplete();
                    }
                    try {
                        JSONObject rootJson = new JSONObject(result);
                        int resCode = rootJson.optInt("res_code");
                        if (resCode == 1) {
                            JSONArray imageArray = rootJson.getJSONArray("image_array");
                            // A new list replaces imageList before filling, while urls is cleared
                            // and refilled in place.
                            imageList = new ArrayList<String>();
                            imageList.clear();
                            for (int i = 0; i < imageArray.length(); i++) {
                                imageList.add(imageArray.getString(i));

                            }

                            urls.clear();
                            // image_click_url must give a target for each image in the same order,
                            // since clicks pair them by index.
                            JSONArray clickUrlArray = rootJson.getJSONArray("image_click_url");
                            for (int j = 0; j < clickUrlArray.length(); j++) {
                                urls.add(clickUrlArray.getString(j));
                            }

                            // Rebuilds pages and dots from the new image list.
                            setViewPagerData(imageList);
                        } else if (resCode == 0) {
                            String resMsg = rootJson.getString("res_msg");
                            if (resMsg != null && !resMsg.equals("")) {
                                Toast.makeText(context, rootJson.getString("res_msg"), 3000).show();
                            } else {
                                Toast.makeText(context, getString(R.string.http_err), 3000).show();
                            }
                        }
                    } catch (JSONException e) {
                        // Parse failures here are only logged, with no toast, unlike in the
                        // product request.
                        e.printStackTrace();
                    }
                }

            }, param, value, true, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads data each time the screen comes back, without a dialog.
        requestForeshowinvest(false);
        // The login link shows only when no user is held; requestcheckpwd may also have revealed
        // it.
        if (myApp.getUseInfoVo() == null) {
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    startActivity(new Intent(HomeAct.this, LoginAct.class));
                }
            });
        } else {
            tv_right.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The carousel timer is cancelled here so it stops posting page changes after the screen
        // is gone.
        super.onDestroy();
        //停止轮播定时器
        timer.cancel();
    }

}
