/*
 * Holds a list of selectable project entries, each with a project id, a project name and a checked
 * flag. Callers read or replace the whole list through getmList and setmList, and toggle each
 * entry's selection on the entry itself.
 */
package com.zennelio.decoration.model;

import java.util.ArrayList;
import java.util.List;

public class AddScheduleModel extends BaseModel {

	/**
	 * Starts as an empty list, so a model that was never filled can be looped over without a null
	 * check. getmList hands back this same list, so callers who add to it change the model.
	 * setmList stores the given reference as it is, so passing null makes getmList return null.
	 */
	private List<AddScheduleDetailModel> mList = new ArrayList<AddScheduleDetailModel>();

	public List<AddScheduleDetailModel> getmList() {
		return mList;
	}

	public void setmList(List<AddScheduleDetailModel> mList) {
		this.mList = mList;
	}

	public static class AddScheduleDetailModel {
		private String project_id;
		private boolean isChecked;
		private String project_name;

		

		public String getProject_name() {
			return project_name;
		}

		public void setProject_name(String project_name) {
			this.project_name = project_name;
		}

		public boolean isChecked() {
			return isChecked;
		}

		public void setChecked(boolean isChecked) {
			this.isChecked = isChecked;
		}

		public String getProject_id() {
			return project_id;
		}

		public void setProject_id(String project_id) {
			this.project_id = project_id;
		}

	}
}
