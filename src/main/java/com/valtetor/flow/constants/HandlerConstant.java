/*
 * Integer codes used as Message.what values for handlers across the app. Most come in success and
 * fail pairs. Every value in the class is distinct: 1 to 26 run without gaps, and two more start
 * at 101.
 */
package com.valtetor.flow.constants;

/**
 * 消息传递常量
 */
public class HandlerConstant
{
	/**
	 * 获取手机号成功
	 */
	public static final int QUERY_PHONENUM_SUCCESS = 1;
	/**
	 * 获取手机号失败
	 */
	public static final int QUERY_PHONENUM_FAIL = 2;
	/**
	 * 获取余额流量成功
	 */
	public static final int QUERY_FLOW_SUCCESS = 3;
	/**
	 * 获取余额流量失败
	 */
	public static final int QUERY_FLOW_FAIL = 4;
	/**
	 * 下单成功
	 */
	public static final int ORDER_FLOW_SUCCESS = 5;
	/**
	 * 下单失败,手机号不符合要求
	 */
	public static final int ORDER_FLOW_FAIL_NOTPHONE = 6;
	/**
	 * 下单失败,其他原因
	 */
	public static final int ORDER_FLOW_FAIL_OTHER = 7;
	/**
	 * 刷新冲值订单成功
	 */
	public static final int REFRESH_FLOW_SUCCESS = 8;
	/**
	 * 刷新冲值订单失败
	 */
	public static final int REFRESH_FLOW_FAIL = 9;
	/**
	 * 通过短信发送验证码
	 */
	public static final int SEND_CODE_BY_SMSM = 10;
	
	/**
	 * 获取短信验证码成功
	 */
	public static final int GET_CODE_SUCCESS = 11;
	/**
	 * 获取短信验证码失败
	 */
	public static final int GET_CODE_FAIL = 12;
	/**
	 * 登陆成功
	 */
	public static final int LOGIN_SUCCESS = 13;
	/**
	 * 登陆失败
	 */
	public static final int LOGIN_FAIL = 14;
	/**
	 * 倒计时失败，服务器问题
	 */
	public static final int FAIL_TIME = 15;
	/**
	 * 倒计时结束
	 */
	public static final int FAIL_TIME_END = 16;
	
	/**
	 * 退出app
	 */
	public static final int EXIT_APP = 17;

	/**
	 * 取消刷新动画
	 */
	public static final int CANCLE_REFRESH=18;

	/**
	 * Stands alone between the refresh codes and the eff_id codes, with no matching success value.
	 */
	public static final int NO_NETWORK = 19;
	
	/**
	 * 查询eff_id成功
	 */
	public static final int QUERY_EFFID_SUCCESS=20;
	/**
	 * 查询eff_id失败
	 */
	public static final int QUERY_EFFID_FAIL=21;
	
	/**
	 * 失败,没有eff_id
	 */
	public static final int QUERY_EFFID_NODATE = 22;

	public static final int QD_SUCCESS = 23;

	public static final int QD_FAIL = 24;

	public static final int GETQD_LIST_SUCCESS = 25;

	public static final int GETQD_LIST_FAIL = 26;
	
	/**
	 * Numbered from 101, well clear of the 1–26 run, so they cannot collide with the codes above.
	 */
	public static final int SEND_CL_BY_SMSM=101;//查流量
	public static final int SEND_CLY_BY_SMSM=102;//查余额

}
