/*
 * Binds a list of products into listitem_invest rows with the view-holder pattern. For each
 * product, getView sets the title, the day and marker badges, and a type image from the product's
 * type code. It then sets a status area: either a status image or a progress bar with a percent
 * label, chosen by type, status and scale. It then writes the amount, the rate split into whole
 * and fraction parts, and the term in days or months as coloured HTML. Reads go straight to the
 * list passed in, so the caller's list and the adapter share the same object.
 */
package com.rd.gjd.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rd.gjd.R;
import com.rd.gjd.tools.AppTools;
import com.zenrelor.vo.BaseParam;
import com.zenrelor.vo.ProductVo;
import com.wheelProgress.lib.ProgressBarsmall;

import java.util.List;

public class InvestListAdapter extends BaseAdapter {
	private Context context;
	private List<ProductVo> list;
	/**
	 * Window width from BaseParam less 40dp, in pixels.
	 */
	private int width;
	public InvestListAdapter(Context context,List<ProductVo> list){
		this.context = context;
		this.list = list;
		width = BaseParam.mWinwidth - dip2px(context, 40);
	}

	/**
	 * Converts dp to whole pixels, rounding half up for positive values: 15dp at density 1.5 is
	 * 22.5, plus 0.5 is 23.0, cast to 23.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	@Override
	public int getCount() {
		// The list must be non-null; its size is the row count.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated once per recycled row and cached in the tag. A reused row keeps the
		// previous item's visibilities, so they are set below for each item.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listitem_invest, null);
			holder.invest_tv_title = (TextView) convertView.findViewById(R.id.listitem_invest_tv_title);
			holder.iv_tian = (ImageView) convertView.findViewById(R.id.listitem_invest_iv_tian);
			holder.iv_type= (ImageView) convertView.findViewById(R.id.listitem_invest_iv_type);
			holder.iv_mb = (ImageView) convertView.findViewById(R.id.listitem_invest_iv_mb);
			holder.iv_jiang = (ImageView) convertView.findViewById(R.id.listitem_invest_iv_jiang);
			holder.invest_tv_expect = (TextView) convertView.findViewById(R.id.listitem_invest_tv_expect);
			holder.invest_tv_expect1 = (TextView) convertView.findViewById(R.id.listitem_invest_tv_expect1);
			holder.invest_tv_time = (TextView) convertView.findViewById(R.id.listitem_invest_tv_time);
			holder.invest_tv_totaimoney = (TextView) convertView.findViewById(R.id.listitem_invest_tv_totaimoney);
			holder.invest_tv_scale= (TextView) convertView.findViewById(R.id.listitem_invest_tv_scale);
			holder.invest_progressbar = (ProgressBarsmall) convertView.findViewById(R.id.listitem_invest_progressbar);
			holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Skips binding when the list is empty.
		if (list.size() > 0) {
			ProductVo vo = list.get(position);
			holder.invest_tv_title.setText(vo.getTitle());
			// isday == 1 shows the day badge and any other value hides it, as is_mb does for its
			// badge below.
			if(vo.getIsday() == 1){
				holder.iv_tian.setVisibility(View.VISIBLE);
			}else{
				holder.iv_tian.setVisibility(View.GONE);
			}
			
			if(vo.getIs_mb() == 1){
				holder.iv_mb.setVisibility(View.VISIBLE);
			}else{
				holder.iv_mb.setVisibility(View.GONE);
			}

			// Types 3 and 5 show their own image; 4 and every other type hide it.
			switch (vo.getBiao_type()) {
			case 3://压证
				holder.iv_type.setImageResource(R.drawable.ya);
				holder.iv_type.setVisibility(View.VISIBLE);
				break;
			case 4://流转标
				holder.iv_type.setVisibility(View.GONE);
				break;
			case 5://保证
				holder.iv_type.setImageResource(R.drawable.bao);
				holder.iv_type.setVisibility(View.VISIBLE);
				break;
			default:
				holder.iv_type.setVisibility(View.GONE);
				break;
			}
			
			// A status that no branch below names shows neither the status image nor the progress,
			// rather than the recycled row's.
			holder.rl.setVisibility(View.GONE);
			holder.invest_tv_scale.setVisibility(View.GONE);
			holder.invest_progressbar.setVisibility(View.GONE);
			// Type 4 has its own status images and handles only statuses 1 and 3; other statuses
			// keep the hidden state set above.
			if(vo.getBiao_type()==4){
				if(vo.getStatus() == 1){
					// A scale of exactly 100 swaps the progress bar for the status image. A scale
					// of 42.5 instead sets the bar to 42 and the label to 42.5 followed by the
					// percent string.
					if(vo.getScale() == 100){
						holder.rl.setVisibility(View.VISIBLE);
						holder.invest_tv_scale.setVisibility(View.GONE);
						holder.invest_progressbar.setVisibility(View.GONE);
						holder.rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.status_circulation));
					}else{
						holder.rl.setVisibility(View.GONE);
						holder.invest_progressbar.setProgress((int) vo.getScale());
						holder.invest_tv_scale.setVisibility(View.VISIBLE);
						holder.invest_progressbar.setVisibility(View.VISIBLE);
						holder.invest_tv_scale.setText(vo.getScale()+ context.getResources().getString(R.string.home_percent));
						holder.invest_tv_scale.setTextColor(context.getResources().getColor(R.color.invest_list_tv_orange));
					}
				}else if(vo.getStatus() == 3){
					holder.rl.setVisibility(View.VISIBLE);
					holder.invest_tv_scale.setVisibility(View.GONE);
					holder.invest_progressbar.setVisibility(View.GONE);
					holder.rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.status_circulation_stop));
				}
			}else{
				// Other types map status 1 at 100 and status 5 to the full image, 2 to repayment
				// and 3 to repaid; below 100, status 1 shows progress as for type 4.
				if(vo.getStatus()==1){
					if(vo.getScale() == 100){
						holder.rl.setVisibility(View.VISIBLE);
						holder.rl.setBackgroundResource(R.drawable.status_full);
						holder.invest_progressbar.setVisibility(View.GONE);
						holder.invest_tv_scale.setVisibility(View.GONE);
					}else{
						holder.rl.setVisibility(View.GONE);
						holder.invest_progressbar.setProgress((int) vo.getScale());
						holder.invest_tv_scale.setVisibility(View.VISIBLE);
						holder.invest_progressbar.setVisibility(View.VISIBLE);
						holder.invest_tv_scale.setText(vo.getScale()+ context.getResources().getString(R.string.home_percent));
						holder.invest_tv_scale.setTextColor(context.getResources().getColor(R.color.invest_list_tv_orange));
					}
				}else if(vo.getStatus()==2){
					holder.rl.setVisibility(View.VISIBLE);
					holder.rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.status_repayment));
					holder.invest_tv_scale.setVisibility(View.GONE);
					holder.invest_progressbar.setVisibility(View.GONE);
				}else if(vo.getStatus()==3){
					holder.rl.setVisibility(View.VISIBLE);
					holder.rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.status_repayed));
					holder.invest_tv_scale.setVisibility(View.GONE);
					holder.invest_progressbar.setVisibility(View.GONE);
				}else if(vo.getStatus()==5){
					holder.rl.setVisibility(View.VISIBLE);
					holder.rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.status_full));
					holder.invest_tv_scale.setVisibility(View.GONE);
					holder.invest_progressbar.setVisibility(View.GONE);
				}
			}

			// The amount sits in a nested dark font inside a grey one, so the label and currency
			// unit are grey and the number darker.
			holder.invest_tv_totaimoney.setText(Html.fromHtml
					("<font color = #7E7E7E>"+getResources().getString(R.string.automatic_invest1)+
							"<font color=#393939>"+AppTools.textMoney1(vo.getAccount())+"</font>"+
							"<font >"+getResources().getString(R.string.release_rmb)+"</font>"));

			// The rate's decimal string is split at the point: 8.5 gives 8 and .5%, while 8.0
			// drops the zero fraction and gives 8 and %.
			String[] apr = String.valueOf(vo.getApr()).split("\\.");
			if(apr[1].equals("0")){
				holder.invest_tv_expect.setText(""+apr[0]);
				holder.invest_tv_expect1.setText("%");
			}else{
				holder.invest_tv_expect.setText(""+apr[0]);
				holder.invest_tv_expect1.setText("."+apr[1]+"%");
			}

			holder.invest_tv_time.setText(""+AppTools.timestampToDate1(vo.getVerify_time()));
			String limit;
			// isday == 1 shows the day limit with the day unit; otherwise the month limit with the
			// month unit.
			if(vo.getIsday() == 1){
				limit = "<font color=#333333>"+vo.getTime_limit_day()+"</font>"+
						"<font color=#7E7E7E>"+this.context.getString(R.string.release_limit_day)+"</font>";
			}else{
				limit = "<font color=#333333>"+vo.getTime_limit()+"</font>"+
						"<font color=#7E7E7E>"+this.context.getString(R.string.release_limit_month)+"</font>";
			}
			
			holder.invest_tv_time.setText(Html.fromHtml(limit));
			
		}
		return convertView;
	}

	/**
	 * Returns the share of total not yet covered by scale percent, truncated to whole units:
	 * 999.99 at scale 50 gives 999.99*0.5*100 = 49999.5, cast to 49999, then integer division by
	 * 100 gives 499.
	 */
	private String calculate(String total,double scale){
		return (""+((int)((Double.valueOf(total))*((100-scale)/100)*100))/100);
	}

	private class ViewHolder {
		TextView invest_tv_title,invest_tv_expect,invest_tv_expect1,invest_tv_time,invest_tv_totaimoney,invest_tv_scale;
		ImageView iv_tian,iv_type,iv_mb,iv_jiang;
		ProgressBarsmall invest_progressbar;
		RelativeLayout rl;
	}

	/**
	 * Shortcut to the constructor's context resources.
	 */
	private Resources getResources(){
		return this.context.getResources();
	}


}
