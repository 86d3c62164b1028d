// Stand-in for the AndBase library (com.ab.*): page change callback.
package com.ab.view.listener;

public interface AbOnChangeListener {

	void onChange(int position);
}
