/*
 * Lays out a project's work nodes on a fixed 10 by 8 grid of square cells. The constructor loads
 * stored cell placements from tab_node_cell in POSITION order and pairs the i-th row with the i-th
 * node model. getView gives each grid position its line and column. A cell that matches a stored
 * placement is coloured by its node's status code and tagged with that node model; other cells are
 * hidden. When nothing is stored, cells are drawn by their checked flag instead.
 */
package com.zennelio.decoration.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.util.AbViewUtil;
import com.zennelio.decoration.db.NodeCellDao;
import com.zennelio.decoration.db.NodeCellVO;
import com.zennelio.decoration.model.NodesModel;
import com.zennelio.decorationcm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目节点视图适配器
 */
public class WorkNodeAdapter extends BaseAdapter {

	/**
	 * These two constants fix the grid at 80 cells, and getCount always returns their product.
	 */
	public static final int columnNum  = 8;
	public static final int lineNum  = 10;
	private Context mContext;
	private List<NodeCellVO> dataList = new ArrayList<NodeCellVO>();
	private List<NodesModel.NodesChildModel> nodeModelList;
	public List<NodeCellVO> NodeVoList;
	
	public List<NodesModel.NodesChildModel> getNodeModelList() {
		return nodeModelList;
	}

	public void setNodeModelList(List<NodesModel.NodesChildModel> nodeModelList) {
		this.nodeModelList = nodeModelList;
	}


	public List<NodeCellVO> getNodeList() {
		return dataList;
	}

	public void setNodeList(List<NodeCellVO> nodeList) {
		this.dataList = nodeList;
	}

	public WorkNodeAdapter(Context context,List<NodesModel.NodesChildModel> nodeModelList){
		this.mContext = context;
		this.nodeModelList = nodeModelList;
		// One placeholder per cell, so getItem and getView can index any of the 80 positions.
		for(int i =0 ;i < lineNum * columnNum ;i++){
			dataList.add(new NodeCellVO());
		}
		
		NodeCellDao dao = new NodeCellDao(context);
		dao.startWritableDatabase(false);
		NodeVoList = dao.rawQuery("SELECT * from tab_node_cell ORDER BY POSITION " , null, NodeCellVO.class);
		 // The pairing is by order only, so nodeModelList must have at least as many entries as
		 // the stored rows.
		 for(int i =0;i <NodeVoList.size();i++ ){
			NodeVoList.get(i).setNodesChildModel(nodeModelList.get(i));
		}
		dao.closeDatabase(false);
	}
	
	@Override
	public int getCount() {
		return lineNum* columnNum;
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View ItmeView = convertView;
		
		if (ItmeView == null) {
			ItmeView = LayoutInflater.from(mContext).inflate(R.layout.work_node_grid_item, null);
		}
		
		TextView moduleText = (TextView) ItmeView.findViewById(R.id.module_lable);
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// Cell side is the screen width less 5dp on each side, split across eight columns. If 5dp
		// converts to 15 px on a 1080 px screen, this gives (1080 - 30) / 8 = 131 px. The same
		// value is used for the height to keep cells square.
		int w=(wm.getDefaultDisplay().getWidth()-AbViewUtil.dip2px(mContext,5)*2)/8;
		int h=(wm.getDefaultDisplay().getWidth()-AbViewUtil.dip2px(mContext,5)*2)/8;
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(w, h);
		ItmeView.setLayoutParams(params); 
		
		NodeCellVO vo = dataList.get(position);
		vo.setLINENUM(position/columnNum);
		vo.setCOLUMNNUM(position%columnNum);

		if(NodeVoList != null && NodeVoList.size() > 0){
			// Matching relies on NodeCellVO's equals, which List.contains and indexOf use.
			if(NodeVoList.contains(vo)){
				int index = NodeVoList.indexOf(vo);
				ItmeView.setVisibility(View.VISIBLE);
				NodeCellVO nodeCellVO = NodeVoList.get(index);
				NodesModel.NodesChildModel model = nodeCellVO.getNodesChildModel();
					//节点状态：0 待施工，1、2 施工中，3 已验收，4 已延误
					if("0".equals(model.getCode())){
						ItmeView.setBackgroundResource(R.drawable.sel_node_item_no_start);
					}else if("1".equals(model.getCode())||"2".equals(model.getCode())){
						ItmeView.setBackgroundResource(R.drawable.sel_node_item_starting);
					}else if("3".equals(model.getCode())){
						ItmeView.setBackgroundResource(R.drawable.sel_node_item_already);
					}else if("4".equals(model.getCode())){
						ItmeView.setBackgroundResource(R.drawable.sel_node_item_delay);
					}
					// The grid position and stored node position are written into the model, so
					// code reading the view's tag can locate the node.
					model.setPosition(position);
					model.setNodePosition(nodeCellVO.getPOSITION());
					ItmeView.setTag(model);
					moduleText.setText(String.valueOf(nodeCellVO.getPOSITION()));
					
			}else{
				ItmeView.setVisibility(View.INVISIBLE);
			}
		}else{
			if(vo.isChecked()){
				ItmeView.setBackgroundResource(R.drawable.sel_node_item_already);
			}else{
				ItmeView.setBackgroundResource(R.drawable.sel_node_item_no_start);
			}
		}
		
		return ItmeView;
	}
	
	class ViewHolder
	{
		RelativeLayout root;
		RelativeLayout parent;
		TextView text;
		TextView notify;
		ImageView icon;
	}
	
}
