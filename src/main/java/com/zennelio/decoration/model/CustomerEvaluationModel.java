package com.zennelio.decoration.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The customer's evaluations of a project.
 */
public class CustomerEvaluationModel extends BaseModel {

	private String number;
	private List<CustomerEvaluationChildModel> mList = new ArrayList<CustomerEvaluationChildModel>();

	public List<CustomerEvaluationChildModel> getmList() {
		return mList;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public static class CustomerEvaluationChildModel {
		private String id;
		private String attitude;
		private String satisfaction;
		private String comment;
		private String addtime;

		public void setId(String id) {
			this.id = id;
		}

		public void setAttitude(String attitude) {
			this.attitude = attitude;
		}

		public void setSatisfaction(String satisfaction) {
			this.satisfaction = satisfaction;
		}

		public void setComment(String comment) {
			this.comment = comment;
		}

		public void setAddtime(String addtime) {
			this.addtime = addtime;
		}
	}
}
