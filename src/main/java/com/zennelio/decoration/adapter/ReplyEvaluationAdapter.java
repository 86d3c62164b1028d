/*
 * Shows a list of replies. Each row holds the replier's name, text and time, plus a nested
 * ListView of the follow-up replies under it. Every group row builds a ThirdAdapter over the same
 * group list and its own position, so the nested list reads that group's child list. Outer rows
 * are recycled through a ViewHolder; inner rows are inflated fresh each time.
 */
package com.zennelio.decoration.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennelio.decoration.model.ReplaysListModel;
import com.zennelio.decoration.view.CircleImageView;
import com.zennelio.decorationcm.R;

import java.util.HashMap;
import java.util.List;

public class ReplyEvaluationAdapter extends BaseAdapter {

	private Context mContext = null;
	private LayoutInflater mInflater;
	/**
	 * Initialized to a new model rather than null. If setListModel later passes null, getCount
	 * reports zero rows.
	 */
	private ReplaysListModel listModel = new ReplaysListModel();
	public HashMap<Integer, String> modelPosition = new HashMap<Integer, String>(); 
	public String id;
	public View.OnClickListener click;
	public ReplyEvaluationAdapter(Context context){
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
	}
	
	public ReplaysListModel getListModel() {
		return listModel;
	}

	public void setListModel(ReplaysListModel listModel) {
		this.listModel = listModel;
	}


	@Override
	public int getCount() {
		if(listModel!=null){
			return listModel.getGroupModelList().size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return listModel.getGroupModelList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ReplaysListModel.ReplaysListGroupModel model = listModel.getGroupModelList().get(position);
		
		// Only a new row is inflated and has its children looked up, its avatar border set and its
		// nested selector cleared. A recycled row keeps these settings and supplies its holder
		// from the tag.
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.reply_listview_item, null);
			
			ViewHolder holder = new ViewHolder();
			holder.mReplyName = (TextView) convertView.findViewById(R.id.replay_listview_item_replayer);
			holder.mReply = (TextView) convertView.findViewById(R.id.replay);
			holder.mReplyText = (TextView) convertView.findViewById(R.id.replay_listview_item_description);
			holder.mReplyTime = (TextView) convertView.findViewById(R.id.replay_listview_item_replaytime);
			holder.mListView = (ListView) convertView.findViewById(R.id.reply_child_listview);
			holder.mLineView = convertView.findViewById(R.id.line_view);
			holder.mHeadImageView = (CircleImageView) convertView.findViewById(R.id.reply_item_image);
			holder.mHeadImageView.setBorderColor(Color.rgb(240, 241, 243));
			
			holder.mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));//避免ListView的选中颜色
			convertView.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		
		holder.mReplyName.setText(model.getReplyerName());
		holder.mReplyText.setText(model.getContent());
		holder.mReplyTime.setText(model.getReplyTime());
		
		// A new child adapter is built on every call. This way a recycled row always shows the
		// follow-ups of the current position, not those of the row it was reused from.
		ThirdAdapter mAdapter = new ThirdAdapter(mContext, position, listModel.getGroupModelList());
		holder.mReply.setFocusable(true);
		
		// A group with no children gives a count of 0, so the divider line is removed from layout.
		// With two children, the divider shows above two nested rows.
		if(mAdapter.getCount()<=0){
			holder.mLineView.setVisibility(View.GONE);
			holder.mLineView.setFocusable(false);
		}else{
			holder.mLineView.setVisibility(View.VISIBLE);
			holder.mLineView.setFocusable(false);
		}
		
		holder.mListView.setAdapter(mAdapter);
		return convertView;
	}

	private static class ViewHolder{
		private TextView mReplyName; //回复人姓名 
        private TextView mReply; //回复
        private TextView mReplyText;//回复的内容 
        private TextView mReplyTime;//回复的时间
        private ListView mListView;//回复评论列表
        private View mLineView; 	//回复评论列表与评论之间的横线
		private CircleImageView mHeadImageView; // 头像
    }
	
	/**
	 * 回复评论里包含的子项
	 */
	class ThirdAdapter extends BaseAdapter{
		
		/**
		 * Index of the parent group whose child list this adapter shows. It is fixed when the
		 * adapter is created.
		 */
		private int itemPosition;
		private Context context;
		/**
		 * Holds the outer adapter's whole group list, not one group, and reads the group at
		 * itemPosition on every call.
		 */
		private List<ReplaysListModel.ReplaysListGroupModel> mList;
		ThirdAdapter(Context context,int itemPosition,List<ReplaysListModel.ReplaysListGroupModel> list){
			this.context = context;
			this.mList = list;
			this.itemPosition = itemPosition;
		}

		@Override
		public int getCount() {
			// A null group list yields zero rows. Otherwise, a group must exist at itemPosition.
			if(mList!=null){
				return mList.get(itemPosition).getChildModelList().size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			
			return mList.get(itemPosition).getChildModelList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView,ViewGroup parent) {
			// Each inner row is inflated fresh without reusing convertView, so no holder is kept.
			convertView = LayoutInflater.from(context).inflate(R.layout.reply_third_item, null);
			
			CircleImageView mHeadImageView = (CircleImageView) convertView.findViewById(R.id.reply_item_image);
			mHeadImageView.setBorderColor(Color.rgb(240, 241, 243));
			
			TextView replayer = (TextView) convertView.findViewById(R.id.replay_third_item_replayer);
			TextView description = (TextView) convertView.findViewById(R.id.replay_third_item_description);
			// The name gets a colon separator so it reads as a prefix to the reply text beside it.
			replayer.setText(mList.get(itemPosition).getChildModelList().get(position).getThirdName()+" : ");
			description.setText(mList.get(itemPosition).getChildModelList().get(position).getThirdReply());
			
			return convertView;
		}
	}

}
