/*
 * Shows a dialog built from a fixed layout, holding a title, a grid of share targets and a cancel
 * button. Callers fill it through setPlatformList and setOnShareClickListener. The inner adapter
 * reads the dialog's own platformList, so the grid shows the last list given. Tapping a cell
 * dismisses the dialog first and then passes that PlatformModel to the listener, if one is set.
 */
package com.norvetra.sharesdk;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ihimee.chs.R;

import java.util.ArrayList;

/**
 * 底部分享对话框：平台宫格 + 取消按钮，点击平台后关闭并回调
 */
public class ShareDialog extends Dialog {

	private TextView titleView;
	private ArrayList<PlatformModel> platformList = new ArrayList<PlatformModel>();
	private PlatformAdapter adapter;
	private OnShareClickListener mOnShareClickListener;

	public ShareDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.share_dialog);
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		// Bottom gravity plus a MATCH_PARENT width make the dialog span the full width along the
		// bottom of the screen.
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

		titleView = (TextView) findViewById(R.id.share_title_view);
		GridView gridView = (GridView) findViewById(R.id.share_grid_view);
		adapter = new PlatformAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (mOnShareClickListener != null) {
					mOnShareClickListener.onItemClick(platformList.get(position));
				}
			}
		});
		findViewById(R.id.share_cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * This String overload writes the layout's own title view, not the window title.
	 */
	public void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * Copies the entries into the dialog's own list, so later adds or removals on the caller's
	 * list do not show; null clears the grid.
	 */
	public void setPlatformList(ArrayList<PlatformModel> list) {
		platformList.clear();
		if (list != null) {
			platformList.addAll(list);
		}
		adapter.notifyDataSetChanged();
	}

	public void setOnShareClickListener(OnShareClickListener listener) {
		this.mOnShareClickListener = listener;
	}

	public interface OnShareClickListener {
		void onItemClick(PlatformModel platform);
	}

	private class PlatformAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return platformList.size();
		}

		@Override
		public PlatformModel getItem(int position) {
			return platformList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells skip inflation, but the icon and title views are looked up and set
			// again on every bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.share_platform_item, parent, false);
			}
			PlatformModel model = getItem(position);
			((ImageView) convertView.findViewById(R.id.platform_icon)).setImageResource(model.getIconId());
			((TextView) convertView.findViewById(R.id.platform_title)).setText(model.getTitle());
			return convertView;
		}
	}
}
