/*
 * Single-method callback that receives an int argument named view.
 */
package com.valtetor.flow.view;

//界面发生改变时的接口回调
public interface OnViewChangeListener {
	public void OnViewChange(int view);
}
