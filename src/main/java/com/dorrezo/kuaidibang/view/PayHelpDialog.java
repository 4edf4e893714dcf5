/*
 * Full-width dialog that shows a list of strings. The constructor inflates the layout, widens the
 * window and attaches an inner adapter. setData swaps in a new list and refreshes the view. The
 * adapter reads the dialog's mListDatas directly, so the dialog and the adapter share that one
 * field. It draws the first row in red and every other row in blue.
 */
package com.dorrezo.kuaidibang.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrezo.kuaidibang.R;

import java.util.List;

/*
 * 付款说明
 */
public class PayHelpDialog extends Dialog{
	
	private ListView mlistContent;
	private List<String> mListDatas;
	private PayHelpItemAdapter mAdapter;
	private TextView mTitle;
	
	/**
	 * Uses the loadingdialogstyle theme when the caller gives none.
	 */
	public PayHelpDialog(Context context ) {
		this(context,R.style.loadingdialogstyle);
	}

	public PayHelpDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_pay_help_detail);
		
		// The context must be an Activity, because it is cast to read the display metrics; any
		// other Context throws ClassCastException.
		DisplayMetrics dm = new DisplayMetrics();
	 	((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
	 	WindowManager.LayoutParams lp = getWindow().getAttributes();  
        // A factor of 1.0 keeps the full screen width: a 1080 px wide screen gives a 1080 px wide
        // dialog.
        lp.width=(int) (dm.widthPixels*(1.0));
       	getWindow().setAttributes(lp);
       	
		mlistContent = (ListView) findViewById(R.id.list_content);
		mTitle = (TextView) findViewById(R.id.tv_title);
		
		mAdapter = new PayHelpItemAdapter(context);
		mlistContent.setAdapter(mAdapter);
		
		setCanceledOnTouchOutside(true);
	}
	
	/**
	 * The position passed to the listener is also the index into the list given to setData.
	 */
	public void setOnItemClickLitener(AdapterView.OnItemClickListener listener) {
		mlistContent.setOnItemClickListener(listener);
	}
	
	/**
	 * Keeps the caller's list by reference. Later changes to that list appear only after another
	 * call here. Passing null empties the dialog.
	 */
	public void setData(List<String> listDatas){
		mListDatas = listDatas;
		mAdapter.notifyDataSetChanged();
	}
	
	private class PayHelpItemAdapter extends BaseAdapter{
		private Context context;
		/**
		 * A field, not a local, so it holds only the view of the row built last.
		 */
		private TextView itemContent ;
		
		public PayHelpItemAdapter(Context context) {
			this.context = context;
		}
		
		@Override
		public int getCount() {
			// A null list shows zero rows instead of failing.
			return mListDatas == null ? 0 : mListDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mListDatas == null ? null : mListDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The TextView is stored as the row's tag, so a recycled row skips findViewById.
			if(convertView ==null){
				convertView = LayoutInflater.from(context).inflate(R.layout.dialog_pay_help_item, null);
				itemContent = (TextView) convertView.findViewById(R.id.tv_item_content);
				convertView.setTag(itemContent);
			}else{
				itemContent = (TextView) convertView.getTag();
			}
			if(position == 0){
				itemContent.setTextColor(Color.RED);
			}else{
				itemContent.setTextColor(Color.BLUE);
			}
			if(mListDatas != null && mListDatas.size() > 0){
				itemContent.setText(mListDatas.get(position));
			}
			return convertView;
		}
		
	}

}
