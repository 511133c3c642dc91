/*
 * Shows exam papers with a name, a department, a date, a time and an enter button. The adapter
 * does not start an exam itself. The enter button reports the test's id and row position to the
 * ClickListener given at construction, and the caller decides what happens. Rows are recycled
 * through a ViewHolder, and each bind installs a fresh listener so the button always reports the
 * item currently shown.
 */
package com.jalreto.elearning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.edu.rimiflat.R;
import com.jalreto.elearning.model.ProficiencyTest;

import java.util.List;

/**
 * @Title: ProficiencyTestListAdapter.java
 * @Package com.jalreto.elearning.adapter
 * @Description: 能力测评考试列表适配器
 */
public class ProficiencyTestListAdapter extends BaseAdapter {

	private Context mContext;
	private List<ProficiencyTest> data;
	/**
	 * This listener is required: the button handler in getView calls it without a null check.
	 */
	private ClickListener clickListener;

	public ProficiencyTestListAdapter(Context context, List<ProficiencyTest> list, ClickListener clickListener) {
		mContext = context;
		data = list;
		this.clickListener = clickListener;
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data != null && position >= 0 ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.proficiency_test_list_item, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.proficiency_test_list_item_name);				//试卷名称
			holder.tv_department = (TextView) convertView.findViewById(R.id.proficiency_test_list_item_department);	//所属部门
			holder.tv_date = (TextView) convertView.findViewById(R.id.proficiency_test_list_item_date);				//考试日期
			holder.tv_time = (TextView) convertView.findViewById(R.id.proficiency_test_list_item_time);				//考试时间
			holder.tv_ok = (TextView) convertView.findViewById(R.id.proficiency_test_list_item_ok);					//进入考试
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ProficiencyTest test = data.get(position);
		holder.tv_name.setText(test.getName());
		holder.tv_department.setText(test.getDepartment());
		holder.tv_date.setText(test.getDate());
		holder.tv_time.setText(test.getTime());
		holder.tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For the third row of the list, this calls click with that test's id and 2.
				clickListener.click(test.getId(), position);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView tv_name;
		TextView tv_department;
		TextView tv_date;
		TextView tv_time;
		TextView tv_ok;
	}

	//进入考试按钮的回调
	public interface ClickListener {
		/**
		 * id is the test's getId value and position is its index in the list.
		 */
		void click(String id, int position);
	}
}
