/*
 * Receives notice when a task begins, gives information and ends.
 */
package com.vn.daltenor.iinterface;

public interface IProgressWatcher {
	void onTaskBegins();
	void onInfo(String info);
	void onTaskEnds();
}
