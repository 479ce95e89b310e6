package com.norvetra.activity.jx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ihimee.chs.R;

import java.util.ArrayList;

public class JxGroupView extends LinearLayout {

	private JxGroupItemClick itemClick;
	
	public JxGroupView(Context context) {
		super(context);
	}
	
	public JxGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void init(ArrayList<JxItem> datas) {
		int num = datas.size();
		
		for (int i = 0; i < num; i++) {
			final JxItem item = datas.get(i);
			
			final JxItemView itemView = getItemView(item, i, num);
			
			addView(itemView);
		}
	}

	public JxItemView getItemView(final JxItem item, int j, int num) {
		final JxItemView itemView = new JxItemView(getContext());
		
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		itemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				item.setMessageNum(0);
				itemView.updateBall();
				itemClick.onItem(item);
			}
		});
		
		if (num == 1) {
			itemView.setBackgroundResource(R.drawable.table_item_bg_single);
		} else {
			if (j == 0) {
				itemView.setBackgroundResource(R.drawable.table_item_bg_first);
			} else if (j == num - 1) {
				itemView.setBackgroundResource(R.drawable.table_item_bg_bottom);
			} else {
				itemView.setBackgroundResource(R.drawable.table_item_bg_middle);
			}
		}
		
		itemView.setInfo(item);
		
		itemView.setLayoutParams(params);
		return itemView;
	}

	public void addItem(JxItemView item) {
		this.addView(item);
	}

	public void updateBall(int type) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			JxItemView itemView = ((JxItemView) this.getChildAt(i));
			if (itemView.getItemType() == type) {
				itemView.setBallNumber(1);
				itemView.updateBall();
				break;
			}
		}

	}

	public void setItemOnClick(JxGroupItemClick itemOnClick) {
		this.itemClick = itemOnClick;
	}

	public interface JxGroupItemClick {
		void onItem(JxItem item);
	}
}
