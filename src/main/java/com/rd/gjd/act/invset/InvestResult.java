/*
 * Confirms a finished investment using the product (a Serializable extra "product") and the amount
 * string "money" from the intent. initView shows the frozen-amount notice, the amount, today's
 * date and the expected earnings from getWillEarnMoney. The button opens MainAct with the extra
 * "invest" set to 1 and finishes this screen.
 */
package com.rd.gjd.act.invset;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.gjd.R;
import com.rd.gjd.act.MainAct;
import com.rd.gjd.custom.MyActivity;
import com.rd.gjd.tools.AppTools;
import com.zenrelor.vo.ProductVo;

import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * 投资结果
 */
public class InvestResult extends MyActivity {

    private TextView free_money, tv_money, tv_time, tv_earn_time;
    private Button exchange_btn;
    private ProductVo vo;
    private double earn;
    private String money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_exchange_finish);
        // Must be present: getWillEarnMoney reads it with no null check.
        vo = (ProductVo) getIntent().getSerializableExtra("product");
        money = getIntent().getStringExtra("money");
        initBarView();
        initView();
    }

    private void initBarView() {
        ImageView btn_left = (ImageView) findViewById(R.id.actionbar_btn_left);
        btn_left.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.actionbar_btn_left));
        btn_left.setVisibility(View.VISIBLE);
        TextView tv_barname = (TextView) findViewById(R.id.actionbar_tv_name);
        tv_barname.setText(getString(R.string.act_tender_finish));
        TextView tv_left = (TextView) findViewById(R.id.actionbar_tv_left);
        tv_left.setVisibility(View.VISIBLE);
        tv_left.setText(getString(R.string.act_return));
    }

    @SuppressLint("SimpleDateFormat")
    private void initView() {
        free_money = (TextView) findViewById(R.id.investResult_freezemoney);
        // The amount is inserted as HTML between coloured font tags: grey text, then the amount in
        // red, then the currency unit in grey.
        free_money
                .setText(Html
                        .fromHtml("<font color=#434343>温馨提示:冻结金额为</font><font color=#C30D23>"
                                + money
                                + "</font><font color=#434343>元</font>"));
        tv_money = (TextView) findViewById(R.id.exchange_finish_tv_money);
        tv_money.setText(money);
        tv_time = (TextView) findViewById(R.id.exchange_finish_tv_time);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // java.sql.Date extends java.util.Date, so the formatter accepts it and prints today as
        // yyyy-MM-dd.
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        tv_time.setText(formatter.format(curDate));
        tv_earn_time = (TextView) findViewById(R.id.exchange_earn_time);
        exchange_btn = (Button) findViewById(R.id.exchange_btn);
        String earning = AppTools
                .textMoney(String.valueOf(getWillEarnMoney()));
        // The formatted earnings are followed by the currency unit 元 in grey.
        tv_earn_time.setText(Html.fromHtml(earning
                + "</font><font color = #434343>元</font>"));
        exchange_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent intent = new Intent(InvestResult.this, MainAct.class);
                // finish() removes this screen, so going back from MainAct does not return here.
                intent.putExtra("invest", 1);
                startActivity(intent);
                finish();
            }
        });
    }

    // 获取到期收益
    public double getWillEarnMoney() {
        // Builds the arguments for AppTools.calculate. time is the day limit when isday is 1 and
        // the regular limit otherwise, with isDay set to match. invest_type 1, 2, 5 and 7 map to
        // type 3, types 3 and 6 map to 0, type 4 maps to 2, and any other type stays -1; for
        // example, invest_type 6 gives type 0. Every award branch sets 0, so calculate always
        // receives an award of 0. A null award string would throw at equals.
        int type = -1;
        double award;
        String time;
        boolean isDay;
        if (vo.getIsday() == 1) {
            time = String.valueOf(vo.getTime_limit_day());
            isDay = true;
        } else {
            time = String.valueOf(vo.getTime_limit());
            isDay = false;
        }
        if (vo.getInvest_type() == 1 || vo.getInvest_type() == 2
                || vo.getInvest_type() == 5 || vo.getInvest_type() == 7) {
            type = 3;
        } else if (vo.getInvest_type() == 3 || vo.getInvest_type() == 6) {
            type = 0;
        } else if (vo.getInvest_type() == 4) {
            type = 2;
        }
        if (vo.getAward().equals("0")) {
            award = 0;
        } else if (vo.getAward().equals("gd")) {
            award = 0;
        } else {
            award = 0;
        }
        Log.i("main", "嘿嘿嘿:" + vo.getApr() + "--" + time + "--" + money + "--"
                + type + "--" + isDay + "--" + award);
        return AppTools.calculate(String.valueOf(vo.getApr()), time, money,
                type, isDay, award);
    }
}
