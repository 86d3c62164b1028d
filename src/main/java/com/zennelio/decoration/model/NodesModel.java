/*
 * Holds the reply envelope and the node list. Nodes are Serializable like BaseModel, and ArrayList
 * is too, so the whole model can pass through a Bundle.
 */
package com.zennelio.decoration.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The construction nodes of one project, in server order.
 */
public class NodesModel extends BaseModel {

	/**
	 * Starts empty and has no setter; parsers append to the list returned by getmList.
	 */
	private List<NodesChildModel> mList = new ArrayList<NodesChildModel>();

	public List<NodesChildModel> getmList() {
		return mList;
	}

	/**
	 * One node. The Strings come from the server; position and nodePosition are set by
	 * WorkNodeAdapter when the node is bound to its grid cell.
	 */
	public static class NodesChildModel implements Serializable {
		/**
		 * A fixed version id keeps earlier serialized nodes readable after fields are added.
		 */
		private static final long serialVersionUID = 1L;
		private String id;
		private String name;
		private String state;
		private String code;
		private String delay;
		private String needPay;
		private String isPay;
		/**
		 * Both ints are 0 until they are set; the server strings do not carry them.
		 */
		private int position;
		private int nodePosition;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setState(String state) {
			this.state = state;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public void setDelay(String delay) {
			this.delay = delay;
		}

		public String getNeedPay() {
			return needPay;
		}

		public void setNeedPay(String needPay) {
			this.needPay = needPay;
		}

		public String getIsPay() {
			return isPay;
		}

		public void setIsPay(String isPay) {
			this.isPay = isPay;
		}

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public int getNodePosition() {
			return nodePosition;
		}

		public void setNodePosition(int nodePosition) {
			this.nodePosition = nodePosition;
		}
	}
}
