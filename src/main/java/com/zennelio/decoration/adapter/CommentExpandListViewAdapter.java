/*
 * Shows posts from a ReleaseModel as an expandable list: each group row is a post with author,
 * avatar, text, time, an image grid and a reply button, and each child row is one reply. Avatars
 * and grid images load through one FinalBitmap set up with loading and failure placeholders. A
 * reply-button tap is passed on as a Message to the Handler given at construction, carrying the
 * group position and the tapped row's view. A grid image tap starts
 * GridViewBigImagePreviewActivity with the post's image URL list and the tapped index, and hands
 * it the grid's cell views.
 */
package com.zennelio.decoration.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbViewUtil;
import com.zennelio.decoration.activity.GridViewBigImagePreviewActivity;
import com.zennelio.decoration.global.DecorationEMApplication;
import com.zennelio.decoration.model.ReleaseModel;
import com.zennelio.decoration.util.DateUtil;
import com.zennelio.decoration.view.MyGridView;
import com.zennelio.decoration.view.MyTextView;
import com.zennelio.decorationcm.R;
import com.kale.activityoptions.ActivityCompatICS;
import com.kale.activityoptions.ActivityOptionsCompatICS;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class CommentExpandListViewAdapter extends BaseExpandableListAdapter
    implements AdapterView.OnItemClickListener {

  /**
   * Receives the reply-button messages built in getGroupView; it is never null-checked, so a
   * handler must be supplied.
   */
  private Handler mHandler = null;
  private ReleaseModel model;
  private Context mContext;
  private LayoutInflater mInflater;

  private FinalBitmap mFinalBitmap;

  public CommentExpandListViewAdapter(Context c, Handler handler) {
    mHandler = handler;
    mContext = c;
    mInflater = LayoutInflater.from(c);

    // One FinalBitmap is shared by group avatars, reply avatars and the nested grid adapters, so
    // all of them show the same placeholders.
    mFinalBitmap = FinalBitmap.create(mContext);
    mFinalBitmap.configLoadfailImage(DecorationEMApplication
        .getBitmapByRourceId(R.drawable.defulat_square_bg));
    mFinalBitmap.configLoadingImage(DecorationEMApplication
        .getBitmapByRourceId(R.drawable.image_loading));
  }

  public ReleaseModel getModel() {
    return model;
  }

  public void setModel(ReleaseModel model) {
    this.model = model;
  }

  @Override
  public int getGroupCount() {
    return model != null ? model.getmList().size() : 0;
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    // A post with a null reply list has zero children, so it cannot expand into reply rows.
    return model.getmList().get(groupPosition).getmChildList() != null
        ? model.getmList().get(groupPosition).getmChildList().size()
        : 0;
  }

  @Override
  public Object getGroup(int groupPosition) {
    return model.getmList().get(groupPosition);
  }

  @Override
  public Object getChild(int groupPosition, int childPosition) {
    return model.getmList().get(groupPosition).getmChildList()
        .get(childPosition);
  }

  @Override
  public long getGroupId(int groupPosition) {
    return 0;
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    // 返回child的ID
    return 0;
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }

  @Override
  public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
      ViewGroup parent) {

    GroupViewHolder groupViewHolder;
    if (convertView == null) {
      groupViewHolder = new GroupViewHolder();
      convertView = (View) mInflater.inflate(R.layout.comment_listview_item, null);

      groupViewHolder.mGroupName = (TextView) convertView.findViewById(R.id.release_username);
      groupViewHolder.mGroupHead = (ImageView) convertView.findViewById(R.id.release_user_image);
      groupViewHolder.mGroupDesc = (TextView) convertView.findViewById(R.id.comment_desc);
      groupViewHolder.mGroupTime = (TextView) convertView.findViewById(R.id.release_time);
      groupViewHolder.mArrowTop = (ImageView) convertView.findViewById(R.id.arrow_top);
      groupViewHolder.mDividerLine = convertView.findViewById(R.id.divider_line);
      groupViewHolder.mReleaseBtn = (ImageView) convertView.findViewById(R.id.releaseBtn);

      groupViewHolder.mGroupGrid =
          (MyGridView) convertView.findViewById(R.id.release_photo_gridview);

      // Marking the row clickable lets it consume touches on its own background, while the grid
      // and reply button inside it keep their own listeners.
      convertView.setClickable(true);
      convertView.setTag(groupViewHolder);
    } else {
      groupViewHolder = (GroupViewHolder) convertView.getTag();
    }

    groupViewHolder.mGroupName.setText(model.getmList().get(groupPosition)
        .getmReleaseName());

    groupViewHolder.mGroupDesc.setText(model.getmList().get(groupPosition)
        .getmReleaseDesc());

    groupViewHolder.mGroupTime.setText(DateUtil
        .getCommonFormatDate(model.getmList().get(groupPosition)
            .getmReleaseTime()));

    // 获取的通知头像
    String url = model.getmList().get(groupPosition).getmImageUrl();
    mFinalBitmap.display(groupViewHolder.mGroupHead, url);

    // 图片九宫格
    CommentGridViewAdapter mGridAdapter =
        new CommentGridViewAdapter(mContext, groupPosition,
            model.getmList().get(groupPosition).getmImageList());
    groupViewHolder.mGroupGrid.setAdapter(mGridAdapter);

    // The arrow shows only when the post has at least one reply, so an empty or null reply list
    // hides it.
    if (model.getmList().get(groupPosition).getmChildList() != null
        && model.getmList().get(groupPosition).getmChildList().size() > 0) {
      groupViewHolder.mArrowTop.setVisibility(View.VISIBLE);
    } else {
      groupViewHolder.mArrowTop.setVisibility(View.INVISIBLE);
    }

    // The first group has no row above it, so its divider is hidden; every later row shows one.
    if (groupPosition == 0) {
      groupViewHolder.mDividerLine.setVisibility(View.INVISIBLE);
    } else {
      groupViewHolder.mDividerLine.setVisibility(View.VISIBLE);
    }

    // This adapter handles grid taps itself through onItemClick, which reads the tapped grid's own
    // adapter to find that post's images.
    groupViewHolder.mGroupGrid.setOnItemClickListener(this);


    // 发布/回复按钮
    groupViewHolder.mReleaseBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The handler must recognise this what code; arg1 names the post, and obj is the row view
        // stored in the button's tag below.
        Message msg = new Message();
        msg.what = 100008;
        msg.arg1 = groupPosition;
        msg.obj = v.getTag();
        mHandler.sendMessage(msg);
      }
    });

    // The tag is set on each bind, so at click time v.getTag() gives the row view the button
    // currently sits in, even after recycling.
    groupViewHolder.mReleaseBtn.setTag(convertView);

    return convertView;
  }

  @Override
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
      View convertView, ViewGroup parent) {

    // getChildrenCount returns 0 for a null reply list, so this lookup runs only for posts that
    // have replies.
    final ReleaseModel.ReleaseChildModel childModel =
        model.getmList().get(groupPosition).getmChildList()
            .get(childPosition);

    ViewHolder viewHolder;
    if (convertView == null) {
      viewHolder = new ViewHolder();
      convertView = mInflater.inflate(R.layout.release_listview_item, null);

      viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.head_image);
      viewHolder.mName = (TextView) convertView.findViewById(R.id.reply_name);
      viewHolder.mTime = (TextView) convertView.findViewById(R.id.reply_time);
      viewHolder.mComment = (TextView) convertView.findViewById(R.id.reply_context);

      ((MyTextView) viewHolder.mComment).offset = AbViewUtil.dip2px(mContext, 61);

      convertView.setTag(viewHolder);
      convertView.setTag(viewHolder);

    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    viewHolder.mName.setText(childModel.getmName());
    viewHolder.mTime.setText(DateUtil.getCommonFormatDate(childModel.getTime()));
    viewHolder.mComment.setText(childModel.getmDescption());

    // 获取的通知头像
    String url = childModel.getImg();
    mFinalBitmap.display(viewHolder.mImageView, url);


    return convertView;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The preview gets the full URL list and the tapped index, and the scale-up animation starts
    // from a snapshot of the tapped cell.
    Intent intent = new Intent();
    intent.setClass(mContext,
        com.zennelio.decoration.activity.GridViewBigImagePreviewActivity.class);
    Bundle bundle = new Bundle();
    bundle.putInt("image_position_key", position);
    bundle.putSerializable("image_url_list_key",
        ((CommentGridViewAdapter) parent.getAdapter()).getmImageList());
    intent.putExtras(bundle);
    // The drawing cache must be enabled before getDrawingCache so it gives the cell's current
    // pixels, which serve as the animation thumbnail.
    view.setDrawingCacheEnabled(true);
    Bitmap b = view.getDrawingCache();
    ActivityOptionsCompatICS optionsCompat =
        ActivityOptionsCompatICS.makeThumbnailScaleUpAnimation(view, b, 0, 0);
    // The context must be an Activity for this cast, so the adapter has to be built with an
    // Activity rather than an application context.
    ActivityCompatICS.startActivity((Activity) mContext, intent, optionsCompat.toBundle());

    // The grid's cell views replace what the preview activity's list held before.
    GridViewBigImagePreviewActivity.getViewsList().clear();
    GridViewBigImagePreviewActivity.getViewsList().addAll(
        ((CommentGridViewAdapter) parent.getAdapter()).getViewsList());
  }

  /**
   * Backs one post's image grid: it shows small versions of the post's images and records each
   * cell view it binds in viewsList for the preview screen.
   */
  class CommentGridViewAdapter extends BaseAdapter {

    List<View> viewsList = new ArrayList<View>();
    private Context context;
    private ArrayList<String> mImageList;

    public ArrayList<String> getmImageList() {
      return mImageList;
    }

    public void setmImageList(ArrayList<String> mImageList) {
      this.mImageList = mImageList;
    }

    /**
     * The list is kept by reference, so getmImageList hands the same list object to the preview
     * intent.
     */
    CommentGridViewAdapter(Context c, int itemPosition, ArrayList<String> mList) {
      this.context = c;
      mImageList = mList;
    }

    public List<View> getViewsList() {
      return viewsList;
    }

    public void setViewsList(List<View> viewsList) {
      this.viewsList = viewsList;
    }

    @Override
    public int getCount() {
      return mImageList != null ? mImageList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
      return mImageList.get(position);
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    private class ViewHolder {
      private ImageView img;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      ViewHolder holder = null;
      // The holder is stored under the layout's resource id as a key, so the plain tag set to the
      // position below does not overwrite it.
      if (convertView == null) {

        holder = new ViewHolder();
        convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item, null);
        holder.img = (ImageView) convertView.findViewById(R.id.gridView_item);
        convertView.setTag(R.layout.gridview_item, holder);
      } else {
        holder = (ViewHolder) convertView.getTag(R.layout.gridview_item);
      }

      String url = mImageList.get(position);
      // Inserts _small before the last dot, e.g. a/b.jpg becomes a/b_small.jpg. The URL needs a
      // dot: if there is none, lastIndexOf gives -1 and substring(0, -1) throws. The last dot of
      // the whole URL is used, so a URL with no extension but a dotted host name gets the suffix
      // inside the host.
      url = url.substring(0, url.lastIndexOf(".")) + "_small" + url.substring(url.lastIndexOf("."));

      mFinalBitmap.display(holder.img, url);

      // The plain tag holds the cell's current position and is replaced on every bind.
      convertView.setTag(position);



      // Each cell view is listed once, moved to the end on every bind, so for each position the
      // view bound last comes last.
      viewsList.remove(convertView);
      viewsList.add(convertView);

      return convertView;
    }
  }

  private class GroupViewHolder {
    private TextView mGroupName;
    private ImageView mGroupHead;
    private TextView mGroupDesc;
    private TextView mGroupTime;
    private ImageView mArrowTop;
    private View mDividerLine;
    private ImageView mReleaseBtn;
    private MyGridView mGroupGrid;
  }

  private class ViewHolder {
    private ImageView mImageView;
    private TextView mName;
    private TextView mTime;
    private TextView mComment;
  }
}
