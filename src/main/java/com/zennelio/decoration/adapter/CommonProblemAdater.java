/*
 * Shows question and answer pairs from two parallel string arrays, one pair per row, with the same
 * index used in both arrays. Only the row at position 6 also shows an extra image.
 */
package com.zennelio.decoration.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennelio.decorationcm.R;

import net.tsz.afinal.FinalBitmap;

public class CommonProblemAdater extends BaseAdapter {

  private Context mContext = null;

  private String[] mProblemList;

  private String[] mAnswerList;

  private LayoutInflater mInflater;

  private FinalBitmap mFinalBitmap;

  public CommonProblemAdater(Context context, String[] problemList, String[] answerList) {
    super();
    this.mContext = context;
    mProblemList = problemList;
    mAnswerList = answerList;
    mInflater = LayoutInflater.from(mContext);

  }

  @Override
  public int getCount() {
    // The row count comes only from the question array, so the answer array must be at least as
    // long or binding a row throws.
    return mProblemList != null ? mProblemList.length : 0;
  }

  @Override
  public Object getItem(int position) {
    return mProblemList[position];
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    ViewHolder viewHolder = new ViewHolder();
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.common_problem_listview_item, null);

      viewHolder.mTitleInfo = (TextView) convertView.findViewById(R.id.problem_tv);
      viewHolder.mAnswer = (TextView) convertView.findViewById(R.id.answer_tv);
      viewHolder.mTianmao = (ImageView) convertView.findViewById(R.id.tianmao_image);
      ;
      convertView.setTag(viewHolder);

    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    viewHolder.mTitleInfo.setText(mProblemList[position]);
    viewHolder.mAnswer.setText(mAnswerList[position]);

    // Both branches are needed because rows are recycled: a view that was at position 6 keeps a
    // visible image unless it is hidden again. GONE also removes its space from the layout.
    if (position == 6) {
      viewHolder.mTianmao.setVisibility(View.VISIBLE);
    } else {
      viewHolder.mTianmao.setVisibility(View.GONE);
    }

    return convertView;
  }

  private class ViewHolder {
    private TextView mTitleInfo;
    private TextView mAnswer;

    private ImageView mTianmao;
  }

}
