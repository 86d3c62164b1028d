// Stand-in for the AndBase library (com.ab.*): item click callback.
package com.ab.view.listener;

public interface AbOnItemClickListener {

	void onClick(int position);
}
