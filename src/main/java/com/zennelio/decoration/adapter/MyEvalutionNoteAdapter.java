/*
 * Shows each evaluation record of a MyEvalutionModel as a list row with a title, a date and three
 * read-only star ratings, with the row's numeric value line hidden. The model is attached after
 * construction through setModel, and each row's data is looked up by position in the model's list
 * when the row is drawn. Row views are recycled through a ViewHolder kept in the view's tag.
 */
package com.zennelio.decoration.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zennelio.decoration.model.MyEvalutionModel;
import com.zennelio.decorationcm.R;

public class MyEvalutionNoteAdapter extends BaseAdapter {

	private Context mContext = null;
	private LayoutInflater mInflater;
	/**
	 * Source of the rows. It may be null, in which case getCount reports zero and the list shows
	 * nothing.
	 */
	private MyEvalutionModel model;
	
	public MyEvalutionNoteAdapter(Context context){
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
	}
	
	public MyEvalutionModel getModel() {
		return model;
	}

	public void setModel(MyEvalutionModel model) {
		this.model = model;
	}


	@Override
	public int getCount() {
		if(model!=null){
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
		MyEvalutionModel.MyEvalutionDetailModel model = this.model.getmList().get(position);
		ViewHolder holder = new ViewHolder();
		// Only a freshly inflated row has its child views looked up and its half-star step set. A
		// recycled row reuses the holder saved in its tag, which still has those settings.
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.my_evalution_manager_note_layout_item, null);
			holder.mNode = (TextView) convertView.findViewById(R.id.projectName_tv);
			holder.mStartDate = (TextView) convertView.findViewById(R.id.date_tv);
			holder.mAverageRate = (RatingBar) convertView.findViewById(R.id.averageRatingBar);
			holder.mProcessRate = (RatingBar) convertView.findViewById(R.id.processRatingBar);
			holder.mSatisfactionRate = (RatingBar) convertView.findViewById(R.id.satisfactionRatingBar);
			holder.mValue = (TextView) convertView.findViewById(R.id.value_tv);
			
			holder.mAverageRate.setStepSize(0.5f);
			holder.mProcessRate.setStepSize(0.5f);
			holder.mSatisfactionRate.setStepSize(0.5f);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.mNode.setText(model.getmNode());
		holder.mStartDate.setText(model.getmProjectDate());
		
		// The raw rates are halved before display, so with the half-star step a stored value of 7
		// shows as 3.5 stars.
		holder.mAverageRate.setRating(model.getServiceAttitudeRate()/2.0f);
		holder.mProcessRate.setRating(model.getWorkScheduleRate()/2.0f);
		holder.mSatisfactionRate.setRating(model.getBuildSatisfactionRate()/2.0f);
		
		((View)holder.mValue.getParent()).setVisibility(View.GONE);
		
		// Indicator mode makes the bars display-only, so touches cannot change the ratings shown.
		holder.mAverageRate.setIsIndicator(true);
		holder.mProcessRate.setIsIndicator(true);
		holder.mSatisfactionRate.setIsIndicator(true);
		
		return convertView;
	}

	private class ViewHolder{
		private TextView mNode;//节点名称
		private TextView mStartDate;//节点开始日期
		private TextView mValue;//对于节点评论的数值等级
		private RatingBar mAverageRate;//服务态度评级
		private RatingBar mProcessRate;//工作进度评级
		private RatingBar mSatisfactionRate;//施工满意度评级
	}
}
