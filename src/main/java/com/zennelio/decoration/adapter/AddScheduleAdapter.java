/*
 * Shows project entries from an AddScheduleModel as a list, one project name per row. A row whose
 * entry is checked gets blue text and a visible picture, and drawing it also stores that project's
 * id and name in the DecorationEMApplication singleton. Other rows get grey text and a hidden
 * picture. Callers supply data through setModel, and getCount reads 0 until they do.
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
import com.zennelio.decoration.model.AddScheduleModel;
import com.zennelio.decorationcm.R;

import java.util.HashMap;

public class AddScheduleAdapter extends BaseAdapter {

  private Context mContext = null;

  private HashMap<Integer, Boolean> map = null;

  private LayoutInflater mInflater;

  private AddScheduleModel model;

  public AddScheduleAdapter(Context context) {
    super();
    this.mContext = context;
    mInflater = LayoutInflater.from(mContext);

  }

  public AddScheduleModel getModel() {
    return model;
  }

  public void setModel(AddScheduleModel model) {
    this.model = model;
  }

  @Override
  public int getCount() {
    // With no model set the list is empty, and getItem and getView are never reached for it.
    return model != null ? model.getmList().size() : 0;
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
    // The entry is looked up by position on every bind, so each row reflects the model's current
    // list.
    final AddScheduleModel.AddScheduleDetailModel detailModel =
        model.getmList().get(position);

    ViewHolder viewHolder = new ViewHolder();
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.project_dialog_listview_item, null);

      viewHolder.mPicture = (ImageView) convertView.findViewById(R.id.project_dialog_listview_item_picture);
      viewHolder.mProjectName = (TextView) convertView.findViewById(R.id.project_dialog_listview_item_name);;
      convertView.setTag(viewHolder);

    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    viewHolder.mProjectName.setText(detailModel.getProject_name());

    
    // Both branches set colour and visibility because a recycled row may still carry the other
    // state. The singleton is written while rendering, so it holds the checked project only once
    // that row is drawn; if several are checked, the one bound last is what it holds.
    if(detailModel.isChecked()){
    	viewHolder.mPicture.setVisibility(View.VISIBLE);
    	viewHolder.mProjectName.setTextColor(mContext.getResources().getColor(R.color.normal_text_color_blue));
		DecorationEMApplication.getInstance().setProjectId(detailModel.getProject_id());
		DecorationEMApplication.getInstance().setmProjectName(detailModel.getProject_name());
    }else{
    		viewHolder.mProjectName.setTextColor(mContext.getResources().getColor(R.color.normal_text_color_grey_light));
    		// INVISIBLE rather than GONE keeps the picture's space, so names stay aligned whether
    		// or not a row is checked.
    		viewHolder.mPicture.setVisibility(View.INVISIBLE);
    }

    
    return convertView;
  }
  
  private class ViewHolder{
	    private ImageView mPicture;
	    private TextView mProjectName;
	  }

}
