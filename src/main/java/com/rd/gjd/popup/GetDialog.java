/*
 * Creates the app's popup dialogs and hands them to callers, who show them and supply most click
 * behaviour through listeners. Three dialogs, the progress dialog, the info dialog and the
 * calculator, are kept in fields and reused. The rest are rebuilt on each call, and each new one
 * overwrites its field. Most of them are anonymous Dialog subclasses that inflate their layout in
 * onCreate, so their views, and et_input, only exist once the dialog is first shown. The field
 * hintDialog is shared by three factory methods.
 */
package com.rd.gjd.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rd.gjd.R;
import com.rd.gjd.act.LoginAct;

public class GetDialog {
	 
    /**
     * Created on the first getLoginDialog(Context, String) call and reused after that, so it stays
     * bound to the context of that first call.
     */
    private CustomProgressDialog progressDialog = null;
   private  Dialog successDialog;
   private  Dialog realDialog = null;
   private  Dialog calculateDialog = null;
   private  Dialog inputDialog;
   private  TextView calculate_tv_earn;
   private  EditText calculate_et_money;
   /**
    * Used as the hint of the calculator's amount field on every getCalculateDialog call. The apr,
    * award, time, repayment_type and isDay fields below hold defaults that getCalculateDialog
    * overwrites with the caller's values.
    */
   private String tender = "10000";
   private String apr = "22"; 
   private String award = "0";
   private String time = "1";
   private int repayment_type = 1;
   private Boolean isDay = false;
   
   /**
    * Written by both getHintDialog overloads and by getLoginDialog(Context, OnClickListener,
    * CharSequence, boolean), so it points only at whichever of them was requested last.
    */
   private Dialog hintDialog = null;
   private Dialog overdueDialog = null;
   private Dialog repaymentDialog = null;
   private TextView tv_repayment;
    /**
     * Each call replaces the message and turns cancelability back on, even on the cached dialog. A
     * caller that made it non-cancelable earlier therefore gets a cancelable one again.
     */
    public CustomProgressDialog getLoginDialog(Context context, String message ) {
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(context);
        }
        progressDialog.setMessage(message);
        progressDialog.setCancelable(true);
        return progressDialog;
    }

    /**
     * Builds a fresh dialog with the default dialog theme on every call, and only the latest one
     * is kept in the field. The content is set straight on the window, full width, vertically
     * centred, with the shared popup animation.
     */
    public Dialog getSuccessDialog(Context context,String message) {
    	successDialog = new Dialog(context);
    	View view = LayoutInflater.from(context).inflate(R.layout.success_dialog, null);
    	TextView tv_loadingmsg = (TextView) view.findViewById(R.id.id_tv_loadingmsg);
    	tv_loadingmsg.setText(message);
    	final Window window = successDialog.getWindow();
    	window.setContentView(view);
        window.setGravity(Gravity.CENTER);
        window.setLayout(LayoutParams.MATCH_PARENT,
        		LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.popup_anim_style);
		return successDialog;
	}
    
	/**
	 * The Dialog object is created once, with the first context. Both branches inflate a new
	 * dia_realinfo view and set it as the window content, so each call shows the latest msg. The
	 * exit label only dismisses the dialog.
	 */
	public Dialog getRealDialog(final Context context, String msg) {
		if (realDialog == null) {
			realDialog = new Dialog(context, R.style.dialog_style);
			View view = LayoutInflater.from(context).inflate(R.layout.dia_realinfo, null);
			TextView tv_info = (TextView) view.findViewById(R.id.dia_real_info);
			TextView tv_exit = (TextView) view.findViewById(R.id.dia_real_exit);
			tv_info.setText(msg);
			tv_exit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					realDialog.dismiss();
				}
			});
			  final Window window = realDialog.getWindow();
		    	window.setContentView(view);
		        window.setGravity(Gravity.CENTER);
		        window.setLayout(LayoutParams.MATCH_PARENT,
		        		LayoutParams.WRAP_CONTENT);
		        window.setWindowAnimations(R.style.popup_anim_style);
		        
		} else {
			// On reuse the old content view is replaced rather than updated, and its exit listener
			// is dropped along with it.
			View view = LayoutInflater.from(context).inflate(R.layout.dia_realinfo, null);
			TextView tv_info = (TextView) view.findViewById(R.id.dia_real_info);
			TextView tv_exit = (TextView) view.findViewById(R.id.dia_real_exit);
			tv_info.setText(msg);
			tv_exit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					realDialog.dismiss();
				}
			});
			 final Window window = realDialog.getWindow();
		    	window.setContentView(view);
		        window.setGravity(Gravity.CENTER);
		        window.setLayout(LayoutParams.MATCH_PARENT,
		        		LayoutParams.WRAP_CONTENT);
		        window.setWindowAnimations(R.style.popup_anim_style);
		}
		return realDialog;
		
	}
	 

	/**
	 * The parameters are stored in fields on every call, even when the dialog already exists. Only
	 * the first call creates the dialog and looks up the amount field, so later calls keep the
	 * first context and view. For example, a second call with vo_apr "18" only updates apr and
	 * resets the hint to tender.
	 */
	public Dialog getCalculateDialog(Context context, String vo_apr, String vo_award,String vo_time,int vo_repayment_type,boolean vo_isDay) {
		apr = vo_apr;
		award = vo_award;
		time = vo_time;
		repayment_type = vo_repayment_type;
		isDay = vo_isDay;
		if (calculateDialog == null) {
			calculateDialog = new Dialog(context, R.style.pic_choose_dialog_progress);
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_calculate, null);
			calculate_et_money = (EditText) view.findViewById(R.id.calculator_et_money);
			Window window = calculateDialog.getWindow();
			window.setContentView(view);
	        window.setGravity(Gravity.BOTTOM);
	        window.setLayout(LayoutParams.MATCH_PARENT,
	        		LayoutParams.WRAP_CONTENT);
	        window.setWindowAnimations(R.style.popup_anim_style);
	        // The sheet is anchored at the bottom, and a tap outside it closes it.
	        calculateDialog.setCanceledOnTouchOutside(true);
		}
		
        // Runs on every call and relies on calculate_et_money having been found when the dialog
        // was first created.
        calculate_et_money.setHint(tender);
		return calculateDialog;
	}
 
	
	 /**
	  * Assigned only when an input dialog runs onCreate, which Dialog does when it is first shown.
	  * It is null before any input dialog is shown, and after that it points at the field of the
	  * most recently shown one. Read it from inside the ensure listener.
	  */
	 public EditText et_input;  
	/**
	 * Returns a new dialog on each call and defers all layout work to onCreate. Both buttons only
	 * run the caller's listeners, so closing the dialog is up to those listeners. ispaswd is
	 * unboxed in onCreate, so it must not be null.
	 */
	public Dialog getInputDialog(final Context context,final View.OnClickListener cancelListener,final View.OnClickListener ensureListener, final CharSequence tag, final String hint, final Boolean ispaswd) {
		    inputDialog = new Dialog(context, R.style.dialog_style) {
		      
		      LinearLayout layout;
		      @Override
		      protected void onCreate(Bundle savedInstanceState) {
		        super.onCreate(savedInstanceState);
		        layout = (LinearLayout) ((LayoutInflater) context
		          .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_et, null);
		        layout.findViewById(R.id.dialog_btn_cancel).setVisibility(View.VISIBLE);
		        layout.findViewById(R.id.dialog_btn_cancel).setOnClickListener(cancelListener);
		        layout.findViewById(R.id.dialog_btn_ensure).setOnClickListener(ensureListener);
		        final TextView tv_tag = (TextView) layout.findViewById(R.id.dialog_tv_tag);
		        tv_tag.setText(tag);
		        et_input = (EditText) layout.findViewById(R.id.dialog_et_input);
		        if (ispaswd) {
		        	// Only when ispaswd is true is the field switched to masked password text.
		        	// Otherwise the input type from the layout stays.
		        	et_input.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD); 
				}
		        et_input.setHint(hint);
		        setContentView(layout);
		      }
		    };
		    return inputDialog;
	  }
	  /**
	   * hintDialog is shared by both getHintDialog overloads and getLoginDialog. A cancel click
	   * dismisses the dialog it belongs to, even after another hint or login dialog is requested.
	   */
	  public Dialog getHintDialog(final Context context, final View.OnClickListener ensureListener,final CharSequence hint,final boolean isCancel ) {
		    // When isCancel is false, both the cancel button and the title are hidden, leaving the
		    // hint and the ensure button. When it is true, both are shown and cancel closes this
		    // dialog. The ensure button runs only the caller's listener and does not dismiss the
		    // dialog.
		    hintDialog = new Dialog(context, R.style.dialog_style) {
		      LinearLayout layout;
		      @Override
		      protected void onCreate(Bundle savedInstanceState) {
		        super.onCreate(savedInstanceState);
		        layout = (LinearLayout) ((LayoutInflater) context
		          .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_hint, null);
		       if (isCancel) {
		    	   layout.findViewById(R.id.dialog_btn_cancel).setVisibility(View.VISIBLE);
			}else {
				layout.findViewById(R.id.dialog_btn_cancel).setVisibility(View.GONE);
			}
		        layout.findViewById(R.id.dialog_btn_cancel).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		        layout.findViewById(R.id.dialog_btn_ensure).setOnClickListener(ensureListener);
		        final TextView tv_title = (TextView) layout.findViewById(R.id.dialog_tv_title);
		        if (!isCancel) {
		        	tv_title.setVisibility(View.GONE); 
				} 
		        final TextView tv_hint = (TextView) layout.findViewById(R.id.dialog_tv_hint);
		        tv_hint.setText(hint);
		        setContentView(layout);
		      }
		      
		    };
		    return hintDialog;
	  }
	  
	  /**
	   * 重新登陆 
	   */
	  public Dialog getLoginDialog(final Context context, final View.OnClickListener ensureListener,final CharSequence hint,final boolean isCancel ) {
		    // Follows the same layout and isCancel rules as the first getHintDialog. The
		    // difference is that the ensure button's text is replaced by the home_err_login1
		    // string before the caller's listener is attached.
		    hintDialog = new Dialog(context, R.style.dialog_style) {
		      LinearLayout layout;
		      @Override
		      protected void onCreate(Bundle savedInstanceState) {
		        super.onCreate(savedInstanceState);
		        layout = (LinearLayout) ((LayoutInflater) context
		          .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_hint, null);
		       if (isCancel) {
		    	   layout.findViewById(R.id.dialog_btn_cancel).setVisibility(View.VISIBLE);
			}else {
				layout.findViewById(R.id.dialog_btn_cancel).setVisibility(View.GONE);
			}
		        layout.findViewById(R.id.dialog_btn_cancel).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		        Button btn = ((Button) layout.findViewById(R.id.dialog_btn_ensure));
		        btn.setText(context.getResources().getString(R.string.home_err_login1));
		        btn.setOnClickListener(ensureListener);
		        final TextView tv_title = (TextView) layout.findViewById(R.id.dialog_tv_title);
		        if (!isCancel) {
		        	tv_title.setVisibility(View.GONE); 
				} 
		        final TextView tv_hint = (TextView) layout.findViewById(R.id.dialog_tv_hint);
		        tv_hint.setText(hint);
		        setContentView(layout);
		      }
		      
		    };
		    return hintDialog;
	  }
	  
	  
	  /**
	   * Hint dialog whose cancel (back key) triggers the cancel button.
	   */
	  public Dialog getHintDialog(final Context context,final View.OnClickListener cancelListener, final View.OnClickListener ensureListener,final CharSequence hint ) {
		    // The cancel button is always visible here and the title is left as the layout defines
		    // it. Both buttons run only the caller's listeners, with no built-in dismiss.
		    hintDialog = new Dialog(context, R.style.dialog_style) {
		      LinearLayout layout;
		      @Override
		      protected void onCreate(Bundle savedInstanceState) {
		        super.onCreate(savedInstanceState);
		        layout = (LinearLayout) ((LayoutInflater) context
		          .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_hint, null);
			        layout.findViewById(R.id.dialog_btn_cancel).setVisibility(View.VISIBLE);
		       layout.findViewById(R.id.dialog_btn_cancel).setOnClickListener(cancelListener);
		        layout.findViewById(R.id.dialog_btn_ensure).setOnClickListener(ensureListener);
		        final TextView tv_hint = (TextView) layout.findViewById(R.id.dialog_tv_hint);
		        // This is registered inside onCreate, so it only takes effect after the dialog is
		        // first shown. From then on, a back press or other cancel clicks the cancel
		        // button, so cancelListener handles both ways of leaving the dialog.
		        hintDialog.setOnCancelListener(new OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						layout.findViewById(R.id.dialog_btn_cancel).performClick();
					}
				});
		        tv_hint.setText(hint);
		         
		        setContentView(layout);
		      }
		      
		    };
		    return hintDialog;
	  }
	  /**
	   * Builds a login-expired prompt that back and outside touches cannot close. The way out is
	   * the ensure button, which opens LoginAct with the extra type set to "overdue" and then
	   * dismisses the prompt.
	   */
	  public Dialog getOverdueDialog(final Context context ) {
		    overdueDialog = new Dialog(context, R.style.dialog_style) {
		      LinearLayout layout;
		      @Override
		      protected void onCreate(Bundle savedInstanceState) {
		        super.onCreate(savedInstanceState);
		        layout = (LinearLayout) ((LayoutInflater) context
		          .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_hint, null);
		        layout.findViewById(R.id.dialog_btn_cancel).setVisibility(View.GONE);
			    layout.findViewById(R.id.dialog_btn_cancel).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
			    Button btn = (Button) layout.findViewById(R.id.dialog_btn_ensure);
			       btn.setText(context.getResources().getString(R.string.home_login_again));
		        layout.findViewById(R.id.dialog_btn_ensure).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
								  Intent intent=new Intent(context, LoginAct.class);
								  intent.putExtra("type", "overdue");
								  context.startActivity(intent);
								  // The prompt is not cancelable, so without this dismiss it would
								  // still be showing when the user comes back to this screen.
								  dismiss();
					}
				});
		        final TextView tv_title = (TextView) layout.findViewById(R.id.dialog_tv_title);
		        // INVISIBLE, unlike the GONE used by the hint dialogs, keeps the space of the
		        // title in the layout while hiding its text.
		        tv_title.setVisibility(View.INVISIBLE); 
		        final TextView tv_hint = (TextView) layout.findViewById(R.id.dialog_tv_hint);
		        tv_hint.setText(context.getString(R.string.login_overdue));
		        setContentView(layout);
		      }
		      
		    };
		    // Set on the dialog at once, before it is shown, so the prompt cannot be cancelled
		    // from its first appearance.
		    overdueDialog.setCancelable(false);
		    overdueDialog.setCanceledOnTouchOutside(false); 
		    return overdueDialog;
	  }
	  
	  /**
	   * Builds a new bottom sheet on each call, listing arrays under the given title.
	   * itemClickListener receives the tapped position, which equals the array index because
	   * RepaymentAdapter uses the position as the item id. Picking an item does not close the
	   * sheet here, but an outside touch does. arrays must be non-null, because getCount reads its
	   * length.
	   */
	  public Dialog getRePaymentDialog(final Context context, final AdapterView.OnItemClickListener itemClickListener,String title, String[] arrays) {
		  repaymentDialog = new Dialog(context, R.style.pic_choose_dialog_progress);
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_repayment, null);
			ListView listView = (ListView) view.findViewById(R.id.repayment_list);
					listView.setOnItemClickListener(itemClickListener);
					TextView tv_title= (TextView) view.findViewById(R.id.repayment_dialog_title);
					tv_title.setText(title);
			RepaymentAdapter adapter=new RepaymentAdapter(context,arrays);
			listView.setAdapter(adapter);
			Window window = repaymentDialog.getWindow();
			window.setContentView(view);
	        window.setGravity(Gravity.BOTTOM);
	        window.setLayout(LayoutParams.MATCH_PARENT,
	        		LayoutParams.WRAP_CONTENT);
	        window.setWindowAnimations(R.style.popup_anim_style);
	        repaymentDialog.setCanceledOnTouchOutside(true);
		  return repaymentDialog;
		  
	  }
	  
	  /**
	   * Shows a plain String array as list_item_repayment rows. getItem returns the string at the
	   * given position.
	   */
	  class RepaymentAdapter extends BaseAdapter{

		  Context context;
			String[]  rapaymentlist;
		  
			public  RepaymentAdapter(Context context,String[]  rapaymentlist) {
				this.context=context;
				this.rapaymentlist=rapaymentlist;
			}
			@Override
			public int getCount() {
				return rapaymentlist.length;
			}

			@Override
			public Object getItem(int position) {
				return rapaymentlist[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A row is inflated only when the ListView offers no recycled view. A recycled row
				// already carries its ViewHolder as its tag, so findViewById runs once per row
				// view.
				ViewHolder holder;
				if (convertView==null) {
					holder=new ViewHolder();
					convertView=((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_repayment, null);
					holder.tv_repayment=(TextView) convertView.findViewById(R.id.tv_repayment);
					convertView.setTag(holder);
				}else{
					holder=(ViewHolder) convertView.getTag();
				}
				// The text must be set on every call, because a recycled row still shows the
				// string of its previous position.
				if (rapaymentlist.length>0) {
					holder.tv_repayment.setText(rapaymentlist[position]);
				}
				return convertView;
			}
	  }
	  
	  
	  /**
	   * Overwritten by each getAddBankDialog call.
	   */
	  Dialog addBankDialog;
	  /**
	   * Uses the dialog_show layout, taking the title, hint and ensure-button text from string
	   * resources. Both buttons run only the caller's listeners, so those listeners must dismiss
	   * the dialog themselves.
	   */
	  public Dialog getAddBankDialog(final Context context, final View.OnClickListener cancleClick, final View.OnClickListener toAddClick ){
		addBankDialog= new Dialog(context,R.style.dialog_style) {
			 LinearLayout layout;
			  @Override
				protected void onCreate(Bundle savedInstanceState) {
					  super .onCreate(savedInstanceState);
					  layout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_show, null);
					   layout.findViewById(R.id.dialog_btn_cancel).setOnClickListener(cancleClick);
					   Button btn= (Button) layout.findViewById(R.id.dialog_btn_ensure);
					   btn.setText(context.getResources().getString(R.string.to_add_bank));
					   TextView tv_title = (TextView) layout.findViewById(R.id.dialog_tv_title);
					   tv_title.setText(context.getResources().getString(R.string.to_add_bank_title));
					   layout.findViewById(R.id.dialog_btn_ensure).setOnClickListener(toAddClick);
					    final TextView tv_hint = (TextView) layout.findViewById(R.id.dialog_tv_hint);
					    tv_hint.setText(context.getString(R.string.withdraw_btn_add_frist));
					  setContentView(layout);
				}
		};
		return addBankDialog;
		  
	  }
	  
	  /**
	   * Per-row cache that RepaymentAdapter.getView stores in the row view's tag, so recycled rows
	   * skip the lookup.
	   */
	  class ViewHolder{
		  TextView tv_repayment;
	  }
	  
	  
}
