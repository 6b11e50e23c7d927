package com.valtetor.flow.update;

public interface UpdateListener {
	/**检查更新结果返回
	 * @param code 检查结果码
	 */
	public void onUpdateReturned(int code);
	
	/**
	 * 点击更新后的回调 
	 */
	public void onUpdateConfirm();
	
	/**
	 *如果不升级，那么就不处理升级 
	 */
	public void onUpdateCanceled();
}
