/*
 * Broadcast action strings. Each joins the package prefix to a suffix, so sender and receiver must
 * use the same constant.
 */
package com.valtetor.flow.constants;

/**
 * 系统消息广播Action名称常量
 */

public class ReciverConstant {
	
	public ReciverConstant() {		
	}
	
	/**收支明细更新*/
	public static final String REFRESH_FLOW_ORDER = "com.valtetor.flow." + "newfloworderactivity";

	/**充值成功，刷新流量余额*/
	public static final String JH_SUCCESS_ORDER = "com.valtetor.flow." + "jhsuccess";

	/**登陆成功,存入手机号码**/
	public static final String LOGIN_ACTION = "com.valtetor.flow." + "login";
}
