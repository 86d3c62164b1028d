/*
 * Models an evaluation as a three-level tree. The top object holds an id, comment text, three
 * integer ratings, a flag string and a picture list. Each EvaluationChildModel is a reply with an
 * avatar string, author name, time and content. Each EvaluationThirdModel is a further reply held
 * under one child. Each of the three classes implements Serializable, and every list starts empty
 * and is replaced by reference through its setter.
 */
package com.zennelio.decoration.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EvaluationGroupModel extends BaseModel implements Serializable {
	private String id;
	private String comment;
	private int serviceAttitudeRate;
	private int workScheduleRate;
	/**
	 * The capital B keeps this field distinct from the setter's lowercase parameter, which is why
	 * setBuildSatisfactionRate can assign it without this.
	 */
	private int BuildSatisfactionRate;
	/**
	 * Held as a String; no values are checked or converted here.
	 */
	private String isEvaluation;
	private List<String> mPicList = new ArrayList<String>();
	/**
	 * Each child entry carries its own list of third-level replies, so the full thread for one
	 * evaluation is reached by walking mChildList and then each child's getReplyValue.
	 */
	private List<EvaluationChildModel> mChildList = new ArrayList<EvaluationChildModel>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getServiceAttitudeRate() {
		return serviceAttitudeRate;
	}

	public void setServiceAttitudeRate(int serviceAttitudeRate) {
		this.serviceAttitudeRate = serviceAttitudeRate;
	}

	public int getWorkScheduleRate() {
		return workScheduleRate;
	}

	public void setWorkScheduleRate(int workScheduleRate) {
		this.workScheduleRate = workScheduleRate;
	}

	public int getBuildSatisfactionRate() {
		return BuildSatisfactionRate;
	}

	public void setBuildSatisfactionRate(int buildSatisfactionRate) {
		BuildSatisfactionRate = buildSatisfactionRate;
	}

	public String getIsEvaluation() {
		return isEvaluation;
	}

	public void setIsEvaluation(String isEvaluation) {
		this.isEvaluation = isEvaluation;
	}

	public List<String> getmPicList() {
		return mPicList;
	}

	public void setmPicList(List<String> mPicList) {
		this.mPicList = mPicList;
	}

	public List<EvaluationChildModel> getmChildList() {
		return mChildList;
	}

	public void setmChildList(List<EvaluationChildModel> mChildList) {
		this.mChildList = mChildList;
	}

	public static class EvaluationChildModel implements Serializable {
		private String id;
		private String headImgUrl;
		private String replyerName;
		private String replyTime;
		private String content;
		/**
		 * Exposed through getReplyValue and setReplyValue rather than accessors named after the
		 * field, so bean-style tools that go by accessor names see a property called replyValue.
		 */
		private List<EvaluationThirdModel> thirdModel = new ArrayList<EvaluationThirdModel>();

		public String getHeadImgUrl() {
			return headImgUrl;
		}

		public void setHeadImgUrl(String headImgUrl) {
			this.headImgUrl = headImgUrl;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getReplyerName() {
			return replyerName;
		}

		public void setReplyerName(String replyerName) {
			this.replyerName = replyerName;
		}

		public String getReplyTime() {
			return replyTime;
		}

		public void setReplyTime(String replyTime) {
			this.replyTime = replyTime;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		

		public List<EvaluationThirdModel> getReplyValue() {
			return thirdModel;
		}

		public void setReplyValue(List<EvaluationThirdModel> replyValue) {
			this.thirdModel = replyValue;
		}



		/**
		 * Innermost level of the tree; its id, name and reply text are plain Strings, and it holds
		 * no further list.
		 */
		public static class EvaluationThirdModel implements Serializable
		{
			private String thirdID;
			private String thirdName;
			private String thirdReply;
			public String getThirdID() {
			return thirdID;
		}
			public void setThirdID(String thirdID) {
				this.thirdID = thirdID;
			}
			public String getThirdName() {
				return thirdName;
			}
			public void setThirdName(String thirdName) {
				this.thirdName = thirdName;
			}
			public String getThirdReply() {
				return thirdReply;
			}
			public void setThirdReply(String thirdReply) {
				this.thirdReply = thirdReply;
			}
			
		}
		}

	

}
