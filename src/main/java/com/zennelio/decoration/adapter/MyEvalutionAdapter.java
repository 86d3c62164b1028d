/*
 * Binds MyEvalutionModel entries to project rows showing picture, project id, name, owner phone,
 * address, start date and project name. Text fields come straight from the detail model, some with
 * a fixed Chinese label before them, and the start date is reformatted for display. Pictures load
 * through one FinalBitmap kept by the adapter, with loading and failure placeholders. Data arrives
 * through setModel, and getCount reads 0 until then.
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
import com.zennelio.decoration.model.MyEvalutionModel;
import com.zennelio.decoration.util.DateUtil;
import com.zennelio.decorationcm.R;

import net.tsz.afinal.FinalBitmap;

public class MyEvalutionAdapter extends BaseAdapter {

  private Context mContext = null;

  private LayoutInflater mInflater;

  private MyEvalutionModel model;

  private FinalBitmap mFinalBitmap;

  public MyEvalutionAdapter(Context context) {
    super();
    this.mContext = context;
    mInflater = LayoutInflater.from(mContext);

    // A single FinalBitmap is kept for all rows; its placeholders are set inside getView instead
    // of here.
    mFinalBitmap = FinalBitmap.create(mContext);
  }

  public MyEvalutionModel getModel() {
    return model;
  }

  public void setModel(MyEvalutionModel model) {
    this.model = model;
  }

  @Override
  public int getCount() {
    // With no model set the list has no rows, so getView never dereferences a null model.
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
    final MyEvalutionModel.MyEvalutionDetailModel detailModel =
        model.getmList().get(position);

    ViewHolder viewHolder = new ViewHolder();
    // A new holder is used only for a fresh view; for a recycled view it is replaced by the one
    // stored in the view's tag.
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.my_evalution_builder_detail_item, null);

      viewHolder.mPicture = (ImageView) convertView.findViewById(R.id.project_listview_item_picture);
      viewHolder.mProjectId = (TextView) convertView.findViewById(R.id.project_listview_item_id_tv);
      viewHolder.mName = (TextView) convertView.findViewById(R.id.project_listview_item_name_tv);
      viewHolder.mPhone = (TextView) convertView.findViewById(R.id.phone_listview_item_tv);
      viewHolder.mAddress = (TextView) convertView.findViewById(R.id.project_listview_item_address_tv);
      viewHolder.mStartDate = (TextView) convertView.findViewById(R.id.start_listview_item_date_tv);
      viewHolder.mProjectName = (TextView) convertView.findViewById(R.id.project_listview_item_name_tv);


      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    String StartTime = null;
    // The project date is parsed with the pattern yyyy-MM-dd HH:mm and reformatted with the year,
    // month and day characters between the numbers, dropping the time. A date string in another
    // layout depends on how DateUtil handles a parse it cannot match.
    StartTime = DateUtil.getDateFormat(DateUtil.getDateFormat(detailModel.getmProjectDate(), "yyyy-MM-dd HH:mm"), "yyyy年MM月dd日");

    viewHolder.mProjectId.setText(detailModel.getmProjectId());
    // The labels are fixed text joined to the model values, so a null value would show as the word
    // null after the label.
    viewHolder.mAddress.setText("地        址 : " + detailModel.getmAddress());
    viewHolder.mName.setText(detailModel.getmName());
    viewHolder.mStartDate.setText("开工日期 : " + StartTime);
    viewHolder.mProjectName.setText(detailModel.getmProjectName());
    viewHolder.mPhone.setText("业主电话 : " + detailModel.getmPhone());


    // Placeholders are set again on every bind before display, so each load uses the loading image
    // while fetching and the fallback image if it fails.
    mFinalBitmap.configLoadfailImage(DecorationEMApplication
        .getBitmapByRourceId(R.drawable.defulat_square_bg));
    mFinalBitmap.configLoadingImage(DecorationEMApplication
        .getBitmapByRourceId(R.drawable.image_loading));
    // FinalBitmap loads the picture into the row's ImageView, which is reused across rows as the
    // list scrolls.
    mFinalBitmap.display(viewHolder.mPicture, detailModel.getmPicture());


    return convertView;
  }

  private class ViewHolder {
    private ImageView mPicture;
    private TextView mProjectId;
    private TextView mName;
    private TextView mPhone;
    private TextView mAddress;
    private TextView mStartDate;
    private TextView mProjectName;
  }

}
