/*
 * Holds replies as a two-level list. Each group entry is a reply with an id, author name, time,
 * content and avatar string, and owns a child list of follow-up replies. Each follow-up carries
 * its own id, name, reply text, time and avatar string. Callers walk groupModelList and then each
 * group's childModelList. Lists start empty and setters store references directly, so two models
 * given the same list share its changes.
 */
package com.zennelio.decoration.model;

import java.util.ArrayList;
import java.util.List;

public class ReplaysListModel extends BaseModel {

	private List<ReplaysListGroupModel> groupModelList = new ArrayList<ReplaysListGroupModel>();

	public List<ReplaysListGroupModel> getGroupModelList() {
		return groupModelList;
	}

	public void setGroupModelList(List<ReplaysListGroupModel> groupModelList) {
		this.groupModelList = groupModelList;
	}

	/**
	 * Declared static, so a group entry can be created on its own without an enclosing
	 * ReplaysListModel instance.
	 */
	public static class ReplaysListGroupModel {
		private String id;
		private String replyerName;
		private String replyTime;
		private String content;
		private String headImgUrl;

		/**
		 * Each group starts with its own empty list, so groups share a child list only when a
		 * caller sets the same reference on both.
		 */
		private List<ReplaysListChildModel> childModelList = new ArrayList<ReplaysListChildModel>();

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

		public String getHeadImgUrl() {
			return headImgUrl;
		}

		public void setHeadImgUrl(String headImgUrl) {
			this.headImgUrl = headImgUrl;
		}

		public List<ReplaysListChildModel> getChildModelList() {
			return childModelList;
		}

		public void setChildModelList(List<ReplaysListChildModel> childModelList) {
			this.childModelList = childModelList;
		}

		/**
		 * Also static, so a child entry needs no enclosing group object; its only link to a group
		 * is membership in that group's childModelList.
		 */
		public static class ReplaysListChildModel {

			private String headImgUrl;
			private String thirdID;
			private String thirdName;
			private String thirdReply;
			private String thirdTime;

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

			public String getHeadImgUrl() {
				return headImgUrl;
			}

			public void setHeadImgUrl(String headImgUrl) {
				this.headImgUrl = headImgUrl;
			}

			public String getThirdTime() {
				return thirdTime;
			}

			public void setThirdTime(String thirdTime) {
				this.thirdTime = thirdTime;
			}

		}
	}

}
