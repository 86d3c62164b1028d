// Stand-in for the afinal4listview library: builds the swipe menu of a row.
package com.example.afinal4listview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
