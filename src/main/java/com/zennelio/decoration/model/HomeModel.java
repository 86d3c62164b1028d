/*
 * Holds a count kept as a String and a list of picture strings, each exposed through a plain
 * getter and setter.
 */
package com.zennelio.decoration.model;

import java.util.ArrayList;
import java.util.List;

public class HomeModel extends BaseModel {
	private String todayWorksNum;
	/**
	 * Package-private rather than private, so classes in this package can reach it without the
	 * accessors; it starts as an empty list.
	 */
	List<String> homePicList = new ArrayList<String>();

	public List<String> getHomePicList() {
		return homePicList;
	}

	public String getTodayWorksNum() {
		return todayWorksNum;
	}

	public void setTodayWorksNum(String todayWorksNum) {
		this.todayWorksNum = todayWorksNum;
	}

	public void setHomePicList(List<String> homePicList) {
		this.homePicList = homePicList;
	}

}
