/*
 * Shows graduates from a talent pool and lets the user pick several for recruitment. Each
 * TalentPool's select flag is the shared selection state: the row checkbox writes it, and getID
 * reads it across the whole list to build the id string handed to RecruitmentDialog. Employed
 * graduates show their company and get no checkbox or recruit button, while the others show both.
 * Tapping a row opens TalentPoolDetailDialog for that graduate.
 */
package com.jalreto.elearning.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.rimiflat.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalreto.elearning.dialog.RecruitmentDialog;
import com.jalreto.elearning.dialog.TalentPoolDetailDialog;
import com.jalreto.elearning.model.TalentPool;

import java.util.List;

public class TalentPoolAdapter extends BaseAdapter {

	private Context mContext;
	private List<TalentPool> data;
	
	public TalentPoolAdapter(Context context, List<TalentPool> TalentPoolList) {
		this.mContext = context;
		this.data = TalentPoolList;
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public TalentPool getItem(int position) {
		return data != null && position >= 0 ? data.get(position) : null;
	}


	/**
	 * Joins the ids of all selected items with "|" and cuts the trailing separator: selected ids 7
	 * and 9 give "7|9|", then "7|9". At least one item must be selected, since with none the end
	 * index is -1 and substring throws.
	 */
	public String getID() {
		StringBuffer idString = new StringBuffer();
		for(TalentPool talent : data) {
			if (talent.isSelect()) {
				idString.append(talent.getId() + "|");
			}
		}
		return idString.toString().substring(0, idString.length() - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.talent_pool_item, parent, false);
			holder = new ViewHolder();
			holder.iv_head = (ImageView) convertView.findViewById(R.id.talent_pool_head_portrait); 
			holder.iv_isjob = (ImageView) convertView.findViewById(R.id.talent_pool_isjob);
			holder.tv_name = (TextView) convertView.findViewById(R.id.talent_pool_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.talent_pool_time);
			holder.tv_number = (TextView) convertView.findViewById(R.id.talent_pool_number);
			holder.tv_is_working = (TextView) convertView.findViewById(R.id.talent_pool_is_working);
			holder.tv_company = (TextView) convertView.findViewById(R.id.talent_pool_company);
			holder.btn_recruitment = (TextView) convertView.findViewById(R.id.talent_pool_recruitment);
			holder.cb_batch = (CheckBox) convertView.findViewById(R.id.talent_pool_batch);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final TalentPool talentPool = data.get(position);
		
		// Detach the old listener before setChecked, so that restoring this item's state on a
		// recycled row doesn't write into the item the row showed before.
		holder.cb_batch.setOnCheckedChangeListener(null);
		holder.cb_batch.setChecked(talentPool.isSelect());
		final ViewHolder holderCopy = holder;
		holder.btn_recruitment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checking the box fires the listener set below and marks this graduate selected,
				// so getID includes at least this one before the dialog opens. If the box is
				// already checked, no event fires, but the item is already selected.
				holderCopy.cb_batch.setChecked(true);
				String id = getID();
				Log.e("my", talentPool.getName());
				Log.e("my", "人才库ID："+id);
				RecruitmentDialog dialog = new RecruitmentDialog(mContext,id);
				dialog.show();
			}
		});
		
		holder.cb_batch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Writes to the item at this row's position; the listener is rebound on each
				// getView, so it follows the item currently shown.
				data.get(position).setSelect(isChecked);
			}
		});
		
		
		
		// The head image is loaded only when a picture path exists, and the path is prefixed with
		// the server root.
		if (!TextUtils.isEmpty(talentPool.getPic())) {
			ImageLoader.getInstance().displayImage("http://e.eduplatform.example//" + talentPool.getPic(),holder.iv_head);
		}
		holder.tv_name.setText(talentPool.getName());
		holder.tv_time.setText(talentPool.getGraduateTime());
		holder.tv_number.setText(talentPool.getGraduateNumber());
		// Each visibility and text is set in both branches, so a recycled row reflects only this
		// graduate.
		if (talentPool.isWork()) {
			holder.iv_isjob.setVisibility(View.VISIBLE);
			holder.tv_is_working.setText("就业公司：");
			holder.tv_company.setVisibility(View.VISIBLE);
			holder.tv_company.setText(talentPool.getCompany());
			holder.btn_recruitment.setVisibility(View.GONE);
			holder.cb_batch.setVisibility(View.GONE);
		} else {
			holder.iv_isjob.setVisibility(View.GONE);
			holder.tv_is_working.setText("未就业");
			holder.tv_company.setVisibility(View.GONE);
			holder.btn_recruitment.setVisibility(View.VISIBLE);
			holder.cb_batch.setVisibility(View.VISIBLE);
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String id = talentPool.getId();
				TalentPoolDetailDialog detailDialog = new TalentPoolDetailDialog(mContext,id);
				detailDialog.show();
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_head;			// 头像
		ImageView iv_isjob;			// 是否就业
		TextView tv_name;			// 姓名
		TextView tv_time;			// 毕业时间
		TextView tv_number;			// 毕业学号
		TextView tv_is_working;		// 是否就业
		TextView tv_company;		// 就业公司
		TextView btn_recruitment;	// 招聘
		CheckBox cb_batch;			// 批量招聘
	}
}
