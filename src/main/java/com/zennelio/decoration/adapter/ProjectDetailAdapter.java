/*
 * Renders a ProjectModel's project list as rows with a thumbnail, name, state, address, start date
 * and progress. The model is attached with setModel and read on every getView, so the list follows
 * whichever model is current when it refreshes. Row children are found once per inflated row and
 * kept in a ViewHolder tagged onto the view. The thumbnail is loaded through the afinal
 * FinalBitmap loader.
 */
package com.zennelio.decoration.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennelio.decoration.global.DecorationEMApplication;
import com.zennelio.decoration.model.ProjectModel;
import com.zennelio.decoration.util.DateUtil;
import com.zennelio.decorationcm.R;

import net.tsz.afinal.FinalBitmap;

public class ProjectDetailAdapter extends BaseAdapter {

	private Context mContext = null;
	private LayoutInflater mInflater;
	private ProjectModel model;

	public ProjectDetailAdapter(Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
	}

	public ProjectModel getModel() {
		return model;
	}

	public void setModel(ProjectModel model) {
		this.model = model;
	}

	@Override
	public int getCount() {
		// With no model set, the list is empty instead of reading a null list.
		if (model != null) {
			return model.getmList().size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return model.getmList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProjectModel.ProjectDetailModel model = this.model
				.getmList().get(position);
		ViewHolder holder = new ViewHolder();
		// Child lookups happen only for a new row. Recycled rows reuse the holder stored in their
		// tag.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.fragment_project_detail_listview_item, null);
			holder.mPicture = (ImageView) convertView
					.findViewById(R.id.project_listview_item_picture);
			holder.mName = (TextView) convertView
					.findViewById(R.id.project_listview_item_name);
			holder.mStatus = (TextView) convertView
					.findViewById(R.id.project_listview_item_status);
			holder.mAddress = (TextView) convertView
					.findViewById(R.id.project_listview_item_address);
			holder.mStartDate = (TextView) convertView
					.findViewById(R.id.project_listview_start_date);
			holder.mProcess = (TextView) convertView
					.findViewById(R.id.project_listview_item_process);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The start date goes through DateUtil.getDateFormat twice. The inner call gets the raw
		// value with the pattern yyyy-MM-dd HH:mm, and its result feeds the outer call with the
		// display pattern.
		String StartTime = DateUtil.getDateFormat(
				DateUtil.getDateFormat(model.getmStartDate(),
						"yyyy-MM-dd HH:mm"), "yyyy年MM月dd日");

		holder.mAddress.setText("地        址："+model.getmAddress());
		holder.mName.setText(model.getmName());
		holder.mStartDate.setText("开工日期：" + StartTime);
		holder.mProcess.setText("工程进度：" + model.getmProcess());
		holder.mStatus.setText(model.getmState());

		// A loader is created for each row drawn. It is given a loading drawable and a fallback
		// square drawable before display fetches the project picture into the thumbnail view.
		FinalBitmap finalBitmap = FinalBitmap.create(mContext);
		finalBitmap.configLoadfailImage(DecorationEMApplication
				.getBitmapByRourceId(R.drawable.defulat_square_bg));
		finalBitmap.configLoadingImage(DecorationEMApplication
				.getBitmapByRourceId(R.drawable.image_loading));
		finalBitmap.display(holder.mPicture, model.getmPicture());

		return convertView;
	}

	private class ViewHolder {
		private ImageView mPicture;// 项目缩略图
		private TextView mName;// 项目名称
		private TextView mStatus;// 施工状态
		private TextView mAddress;// 项目地址
		private TextView mStartDate;// 开工日期
		private TextView mProcess;// 项目进度
	}
}
