/*
 * Feeds a list view with one row per detail entry of a CommonProblemModel, and each row shows only
 * that entry's title text. The model is supplied from outside through setModel, and until then the
 * list reports zero rows. Rows inflated from the item layout are reused by caching their TextView
 * in a holder stored as the view's tag.
 */
package com.zennelio.decoration.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennelio.decoration.model.CommonProblemModel;
import com.zennelio.decorationcm.R;

import net.tsz.afinal.FinalBitmap;

public class WorkSheduleAdapter extends BaseAdapter {
    private Context mContext = null;
    private LayoutInflater mInflater;
    private FinalBitmap mFinalBitmap;
    private CommonProblemModel model;

    public CommonProblemModel getModel() {
        return model;
    }

    public void setModel(CommonProblemModel model) {
        this.model = model;
    }

    public WorkSheduleAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // A null model yields an empty list. getItem and getView assume a non-null model, since
        // they are only reached for positions below this count.
        return model != null ? model.getmList().size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return model.getmList().get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup arg2) {
        // A fresh holder is made on each call, but it is replaced whenever a recycled view
        // supplies its own tagged holder.
        ViewHolder holder = new ViewHolder();
        CommonProblemModel.CommonProblemDetailModel detailModel = model.getmList().get(position);
        if (convertView == null) {
            // The row is inflated with a null parent, so the list does not apply layout params to
            // the layout's root view.
            convertView = mInflater.inflate(R.layout.work_schedule_listview_item, null);
            holder.mTitleInfo = (TextView) convertView.findViewById(R.id.problem_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Text is set for both new and recycled rows, so a reused row never keeps the title of its
        // earlier position.
        holder.mTitleInfo.setText(detailModel.getmTitleInfo());
        return convertView;
    }

    private class ViewHolder {
        private TextView mTitleInfo;
    }
}
