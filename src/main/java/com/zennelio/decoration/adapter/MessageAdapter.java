/*
 * Binds stored MessageVO records to message rows showing title, type, receive time and an unread
 * marker. In editing mode each row also shows a selection image drawn from the record's selected
 * flag, and getSelectedNum counts how many records are selected. The list passed to setListData is
 * kept by reference, so callers change selection on those same objects and then refresh the list
 * view.
 */
package com.zennelio.decoration.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennelio.decoration.db.MessageVO;
import com.zennelio.decoration.util.DateUtil;
import com.zennelio.decorationcm.R;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

  private Context mContext = null;

  private List<MessageVO> listData = new ArrayList<MessageVO>();

  /**
   * Read on each getView call; after setEditing, rows already on screen keep their look until they
   * are bound again.
   */
  private boolean isEditing = false;

  private LayoutInflater mInflater;

  public MessageAdapter(Context context, boolean isEditing) {
    super();
    this.mContext = context;

    mInflater = LayoutInflater.from(mContext);
    this.isEditing = isEditing;

  }

  public boolean isEditing() {
    return isEditing;
  }

  public void setEditing(boolean isEditing) {
    this.isEditing = isEditing;
  }

  public List<MessageVO> getListData() {
    return listData;
  }

  public void setListData(List<MessageVO> listData) {
    this.listData = listData;
  }

  @Override
  public int getCount() {
    // A null list from setListData gives an empty list view; getSelectedNum, however, iterates
    // listData directly.
    return listData != null ? listData.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    return listData.get(position);
  }

  @Override
  public long getItemId(int arg0) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final MessageVO messageVO = listData.get(position);

    ViewHold viewCache = null;
    // The holder is created only when a view is inflated; recycled views already carry one in
    // their tag, which is read back below in both cases.
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.notice_listview_item, null);
      viewCache = new ViewHold();
      viewCache.mInfo = (TextView) convertView.findViewById(R.id.notice_tv);
      viewCache.mMessageReceiveTime =
          (TextView) convertView.findViewById(R.id.message_receive_time);
      viewCache.mMessageTitle = (TextView) convertView.findViewById(R.id.message_title);
      viewCache.mPicture = (ImageView) convertView.findViewById(R.id.mPicture);
      viewCache.mSelectImage = (ImageView) convertView.findViewById(R.id.select_image);

      convertView.setTag(viewCache);
    }

    final ViewHold viewHold = (ViewHold) convertView.getTag();
    viewHold.mInfo.setText(messageVO.getTitleContent());
    viewHold.mMessageTitle.setText(messageVO.getTypeDesc());
    // The creation time is parsed with the pattern yyyy-MM-dd HH:mm:ss and reformatted as
    // yyyy-MM-dd. If that equals what DateUtil.getDateFormat gives for the bare pattern, only the
    // time of day is shown (e.g. 09:30:00); otherwise only the yyyy-MM-dd day.
    if (DateUtil.getDateFormat("yyyy-MM-dd").equals(
        DateUtil.getDateFormat(
            DateUtil.getDateFormat(messageVO.getCreateDatetime(), "yyyy-MM-dd HH:mm:ss"),
            "yyyy-MM-dd"))) {
      viewHold.mMessageReceiveTime.setText(DateUtil.getDateFormat(
          DateUtil.getDateFormat(messageVO.getCreateDatetime(), "yyyy-MM-dd HH:mm:ss"), "HH:mm:ss"));
    } else {
      viewHold.mMessageReceiveTime.setText(DateUtil.getDateFormat(
          DateUtil.getDateFormat(messageVO.getCreateDatetime(), "yyyy-MM-dd HH:mm:ss"),
          "yyyy-MM-dd"));
    }

    // Only isRead == 1 hides the marker; any other value, including 0, shows it.
    if (messageVO.getIsRead() == 1) {
      viewHold.mPicture.setVisibility(View.INVISIBLE);
    } else {
      viewHold.mPicture.setVisibility(View.VISIBLE);
    }

    // Outside editing mode the selection image is removed and the row is explicitly unselected,
    // because a recycled view may still hold the selected state from editing.
    if (isEditing) {
      viewHold.mSelectImage.setVisibility(View.VISIBLE);
      if (messageVO.isSelected()) {
        viewHold.mSelectImage.setBackgroundResource(R.drawable.bg_message_selected);
        convertView.setSelected(true);
      } else {
        viewHold.mSelectImage.setBackgroundResource(R.drawable.bg_message_unselect);
        convertView.setSelected(false);
      }
    } else {
      viewHold.mSelectImage.setVisibility(View.GONE);
      convertView.setSelected(false);
    }
    return convertView;
  }

  private static class ViewHold {
    private TextView mInfo;
    private TextView mMessageTitle;
    private TextView mMessageReceiveTime;
    private ImageView mPicture;
    private ImageView mSelectImage;
  }

  /**
   * Counts every selected record in the list, not just those visible, by a full pass over
   * listData.
   */
  public int getSelectedNum() {
    int selectedNum = 0;
    for (MessageVO messageVO : listData) {
      if (messageVO.isSelected()) {
        selectedNum++;
      }
    }
    return selectedNum;
  }

}
