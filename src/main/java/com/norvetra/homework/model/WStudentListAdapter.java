/*
 * Expandable list of students grouped by homework state. Each group carries a StudentState that
 * picks its header icon, colour and count label. Child rows show an avatar, a nickname and, when a
 * Score is given, a star rating with a text label. setScoreValue finds a student by work id and
 * stores the new score. If that student sits in the waiting-for-score group, updateScoreData moves
 * them to the done group before the list refreshes. Taps on child rows go to an optional listener.
 */
package com.norvetra.homework.model;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class WStudentListAdapter extends BaseExpandableListAdapter {

	/**
	 * Built from the constructor context and used for group headers. Child rows inflate from the
	 * parent's context instead.
	 */
	private LayoutInflater inflater;
	/**
	 * 未提交，等待评分，已完成
	 */
	private ArrayList<WStudentList> groupList;
	/**
	 * May be null, and then no child row shows a rating.
	 */
	private Score score;
	private int starWidth;

	private DisplayImageOptions.Builder mAvatarBuilder;
	private IOnStudentClickListener mListener;

	/**
	 * A group's state selects its header style and decides whether setScoreValue moves a student.
	 */
	public enum StudentState {
		/**
		 * 未提交
		 */
		STATE_UN_SUMBIT,
		/**
		 * 等待评分
		 */
		STATE_UN_SCORE,
		/**
		 * 已完成
		 */
		STATE_DONE,
	};

	public interface IOnStudentClickListener {
		void onClickStu(WStudent mStudent);
	}

	public void setOnStuItemClickListener(IOnStudentClickListener mListener) {
		this.mListener = mListener;
	}

	/**
	 * The list is kept by reference, and setScoreValue changes the student lists inside it in
	 * place.
	 */
	public WStudentListAdapter(Context context, ArrayList<WStudentList> list, Score score) {
		// 对参数进行设置
		groupList = list;
		inflater = LayoutInflater.from(context);
		this.score = score;

		// 设置图片显示配置
		starWidth = Helper.dip2px(context, 20);
		mAvatarBuilder = CustomImageLoader.getInstance().getBuilder(context, 20);

	}

	/**
	 * 设置分数。数据改变后在这里相应的变化，然后更新adapter
	 */
	public void setScoreValue(int workID, int scoreValue) {
		// Stays null unless the matching student is in a STATE_UN_SCORE group. When null, the move
		// step does nothing.
		WStudent tempStudent = null;
		for (WStudentList list : groupList) {
			List<WStudent> stuList = list.getStudentList();
			boolean isBreak = false;
			// Only the first student with a matching work id across all groups is updated. If none
			// matches, no score changes but the view still refreshes.
			for (WStudent student : stuList) {
				if (student.getWorkId() == workID) {
					student.setScoreValue(scoreValue);
					if (list.getState() == StudentState.STATE_UN_SCORE) {
						tempStudent = student;
					}
					isBreak = true;
					break;
				}
			}
			if (isBreak) {
				break;
			}else{
				continue;
			}
		}

		// The move runs after the loops, because removing from a list while a for-each walks it
		// would throw ConcurrentModificationException.
		updateScoreData(tempStudent);
		notifyDataSetChanged();
	}

	/**
	 * 当学生评分后，将数据从未评分列表移到已评分列表中
	 */
	private void updateScoreData(WStudent tempStudent) {
		List<WStudent> unScoreList = null;
		List<WStudent> donescoreList = null;
		// If several groups share a state, the last one found wins.
		for (WStudentList list : groupList) {
			if (list.getState() == StudentState.STATE_DONE) {
				donescoreList = list.getStudentList();
			} else if (list.getState() == StudentState.STATE_UN_SCORE) {
				unScoreList = list.getStudentList();
			}
		}
		// Needs both groups to exist. Otherwise the student keeps the new score but stays where
		// they were. remove takes out the first element equal to the student.
		if (tempStudent != null && unScoreList != null && donescoreList != null) {
			unScoreList.remove(tempStudent);
			donescoreList.add(tempStudent);
		}
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groupList.get(groupPosition).getStudentList().size();
	}

	@Override
	public WStudentList getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).getStudentList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group and child ids are all 0, and hasStableIds reports false to match.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	class ViewHolder {
		TextView tvTitle;
		ImageView iconView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpended, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.w_student_info_title, viewGroup, false);
			holder.tvTitle = (TextView) view.findViewById(R.id.title);
			holder.iconView = (ImageView) view.findViewById(R.id.icon_bg_view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		WStudentList mGroup = getGroup(groupPosition);
		if (mGroup.getState() == StudentState.STATE_DONE) {
			holder.iconView.setImageResource(R.drawable.mediawork_done);
			holder.tvTitle.setTextColor(Color.parseColor("#FF858585"));
		} else if (mGroup.getState() == StudentState.STATE_UN_SCORE) {
			holder.iconView.setImageResource(R.drawable.mediawork_unscore);
			holder.tvTitle.setTextColor(Color.parseColor("#FF13ba79"));
		} else if (mGroup.getState() == StudentState.STATE_UN_SUMBIT) {
			holder.iconView.setImageResource(R.drawable.mediawork_unsubmit);
			holder.tvTitle.setTextColor(Color.parseColor("#FFc42525"));
		}
		// Header text is the state name plus the child count, e.g. "name(3)".
		holder.tvTitle.setText(mGroup.getStateName() + "(" + mGroup.getStudentList().size() + ")");
		return view;
	}

	class ItemHolder {
		ImageView iconView;
		TextView titleView;
		RatingBar mRatingBar;
		TextView scoreTitleView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ItemHolder holder;
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.w_student_info_item, parent, false);
			holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.mRatingBar = (RatingBar) convertView.findViewById(R.id.study_ratingbar_view);
			holder.scoreTitleView = (TextView) convertView.findViewById(R.id.score_title_view);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		final WStudent childItem = groupList.get(groupPosition).getStudentList().get(childPosition);
		CustomImageLoader.getInstance().downLoad(childItem.getPerson().getAvatar(), holder.iconView, mAvatarBuilder,
				null);
		holder.titleView.setText(childItem.getPerson().getNickName());

		// 赋值评分，并做响应的设置
		if (childItem.getWorkId() > 0 && score != null) {
			holder.mRatingBar.setVisibility(View.VISIBLE);
			resetStar(score, childItem.getScoreValue(), holder.mRatingBar, holder.scoreTitleView);
		} else {
			holder.scoreTitleView.setText("");
			holder.mRatingBar.setVisibility(View.GONE);
		}

		// The handler is replaced on each bind so it reports this row's student.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClickStu(childItem);
				}
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private void resetStar(Score scoreItem, int scoreValue, RatingBar mRatingBar, TextView titleView) {
		if (scoreItem != null) {
			// The star count is the number of option entries minus one. With 6 entries there are 5
			// stars, a score of 3 fills 3 stars, and the label is the entry keyed 3.
			SparseArray<String> values = scoreItem.getOptionValue();
			int countStartNum = values.size() - 1;
			mRatingBar.setNumStars(countStartNum);
			mRatingBar.setRating(scoreValue);
			titleView.setText(values.get(scoreValue));
		}
	}

}
