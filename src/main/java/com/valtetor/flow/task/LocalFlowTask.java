/*
 * Checks the stored number's data usage from inside a Service, may raise usage warnings, and
 * refreshes an ongoing display. onPreExecute takes the shared LocationClient from the
 * LocationApplication. doInBackground, while the LBS flag is false, starts a location request that
 * shows a notice when the address lacks 云南. It then loads FlowDetail data from FlowDao's cache, or
 * otherwise from AccountManager's cached JSON, and totals it with setFlow. onPostExecute uses
 * those totals and Remind3gSharePreference flags, keyed by day or by threshold plus month, to
 * choose a warning.
 */
package com.valtetor.flow.task;

import android.app.Service;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.valtetor.flow.application.LocationApplication;
import com.valtetor.flow.manage.AccountManager;
import com.valtetor.flow.net.AccountDao;
import com.valtetor.flow.net.FlowDao;
import com.valtetor.flow.pojo.FlowDetail;
import com.valtetor.flow.spf.OwnSharePreference;
import com.valtetor.flow.spf.Remind3gSharePreference;
import com.valtetor.flow.util.JsonUtil;
import com.valtetor.flow.util.PhoneState;
import com.valtetor.flow.util.UIController;
import com.valtetor.flow.util.UnitConvUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 本地的异步任务
 */
public class LocalFlowTask extends AsyncTask<String, String, String> {
	private String imsi = "";
	private String realimsi = "";
	private String phonenum = "";

	private AccountDao accountDao;
	private FlowDao flowDao;

	private Context context;

	private LocationClient mLocationClient;

	private OwnSharePreference osp;
	private Remind3gSharePreference rsp;

	private List<FlowDetail> flowDetails = null;

	/**
	 * used and i_total cover all packages, the normal pair the ordinary ones and the special pair
	 * those matched by name in setFlow.
	 */
	private int i_total = 0;
	private int used = 0;
	private int normalTotal = 0;
	private int normalUsed = 0;
	private int specialTotal = 0;
	private int specialUsed = 0;

	/**
	 * dayFormat builds the per-day key for the overspend reminder, and monthFormat the per-month
	 * part of the threshold reminder key.
	 */
	SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
	SimpleDateFormat monthFormat = new SimpleDateFormat("yyyyMM");

	AccountManager accountManager = null;

	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "gcj02";

	public LocalFlowTask(Context context) {
		this.context = context;

		accountDao = new AccountDao();
		flowDao = new FlowDao();

		osp = new OwnSharePreference(context);
		rsp = new Remind3gSharePreference(context);

		accountManager = new AccountManager(context);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		imsi = osp.getIMSI();

		// The context must be a Service whose Application is a LocationApplication, or these casts
		// throw ClassCastException.
		Service service = (Service) context;
		LocationApplication application = (LocationApplication) service.getApplication();
		mLocationClient = application.mLocationClient;

		// When the stored IMSI is "-2", the device IMSI is stored instead, so doInBackground
		// compares two reads of the device IMSI.
		if (imsi.equals("-2")) {
			imsi = PhoneState.getIMSI(context);
			osp.setIMSI(imsi);
		}
	}

	/**
	 * 初始化坐标信息
	 */
	private void initLocation() {
		tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
		tempcoor = "gcj02";
		// 设置定位参数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);
		option.setCoorType(tempcoor);
		// Asks for a fix every 5000 ms with address lookup enabled, so the listener can read
		// getAddrStr.
		int span = 5000;
		option.setScanSpan(span);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}

	@Override
	protected String doInBackground(String... params) {
		realimsi = PhoneState.getIMSI(context);

		// The listener sets the LBS flag and stops the client on its first fix, so the location
		// check runs only until the flag is set.
		if (!osp.getLBS()) {
			// 获取定位资讯
			initLocation();
			mLocationClient.start();
			mLocationClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					String addr = location.getAddrStr();
					// An empty address shows no notice but still sets the flag and stops the
					// client.
					if (!TextUtils.isEmpty(addr) && !addr.contains("云南")) {
						UIController.showLBS(context, "尊敬用户您当前位置不在云南省内，建议您订购全国流量包。");
					}
					osp.setLBS(true);

					mLocationClient.stop();
				}
			});
		}

		// 配对本地的手机卡是否与缓存的一致,配对,获取使用量
		if (realimsi.equals(imsi)) {
			// Without an IMSI match phonenum stays "" and the task fails below.
			phonenum = osp.getPhone();
		}

		if (phonenum == null || phonenum.length() <= 10) {
			return "fail";
		}

		// 从缓存获取流量
		flowDetails = flowDao.getFlowDetailsCached(phonenum, context);
		// When the FlowDao cache is empty, the JSON cached by AccountManager is parsed instead;
		// any exception while reading or parsing ends in "fail".
		if (flowDetails == null || flowDetails.size() <= 0) {
			String result = "";
			try {
				result = accountManager.getCacheFlowJson(phonenum);

				JsonUtil jsonUtil = new JsonUtil();

				flowDetails = jsonUtil.parseFlowDetails(result);

				if (flowDetails == null || flowDetails.size() <= 0) {
					return "fail";
				} else {
					setFlow(flowDetails);//计算流量
					return "success";
				}
			} catch (Exception e) {
				return "fail";
			}
		} else {
			setFlow(flowDetails);//计算流量

			return "success";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// doInBackground returns only "fail" or "success", so result is non-null here. The check
		// i_total > 0 guards the division below, and when it fails nothing, not even
		// refreshOnGoging, runs.
		if (rsp.getOpenMainNotification() && result.contains("success")
				&& i_total > 0) {
			// Integer percentage, e.g. used 750 of i_total 1000 gives 75, and 1200 of 1000 gives
			// 120.
			int progress = used * 100 / i_total;// 获取流量百分比

			String time = dayFormat.format(new Date());//获取时间格式yyyyMMdd
			// The overspend warning at 100% or more wins over the threshold warning, and today's
			// yyyyMMdd key is recorded when it is shown.
			if (progress >= 100 && rsp.getTimeRemind(time)
					&& rsp.getClickTimeRemind()) {
				/* 已超支预警 */
				rsp.setTimeRemind(time);// 设置预警
				rsp.setHomeLoad(true);

				UIController.showWaring(
						context,
						"您的流量已超支，请点击查看详情。",
						UnitConvUtil.delFloat(used),// 使用量
						UnitConvUtil.delFloat(i_total),// 流量包总量
						progress);
			} else {
				String month = monthFormat.format(new Date());//获取时间格式yyyyMM

				// The threshold must be strictly exceeded: with a threshold of 80, a progress of
				// 81 warns and 80 does not. The key's click flag is then cleared so the same
				// threshold and month are gated.
				if (progress > rsp.getRemind_3g()
						&& rsp.getClickRemind(rsp.getRemind_3g() + month)) {
					/*用量超过预警值*/
					rsp.setClickRemind(rsp.getRemind_3g() + month, false);
					rsp.setHomeLoad(true);

					UIController.showWaring(context,
							"您的预警值" + rsp.getRemind_3g() + "%已达到，请点击查看详情。",
							UnitConvUtil.delFloat(used),// 使用量
							UnitConvUtil.delFloat(i_total),// 流量包总量
							progress);
				}
			}

			// The ongoing display gets the normal and special pairs separately rather than the
			// combined totals.
			UIController.refreshOnGoging(context, normalUsed, normalTotal, specialUsed,
					specialTotal);
		}
	}

	/**
	 * 计算流量包的总量与已使用量，并分别统计普通流量与闲时、夜游、定向流量的总量与已使用量
	 * 
	 * @param flowdetails
	 */
	public void setFlow(List<FlowDetail> flowdetails) {
		// All six sums restart at zero, so repeated calls never add onto earlier totals; a null or
		// empty list leaves them at zero.
		i_total = 0;
		used = 0;
		normalTotal = 0;
		normalUsed = 0;
		specialTotal = 0;
		specialUsed = 0;

		if (flowdetails == null || flowdetails.size() <= 0) {
			return;
		}

		int len = flowdetails.size();
		for (int i = 0; i < len; i++) {
			FlowDetail flowDetail = flowdetails.get(i);
			long Balance_Amount = flowDetail.Balance_Amount;
			long Ratable_Amount = flowDetail.Ratable_Amount;
			// Used is the rated amount minus the balance, e.g. Ratable 1000 and Balance 250 add
			// 750 to used and 1000 to i_total.
			used += (Ratable_Amount - Balance_Amount);
			i_total += Ratable_Amount;

			// Every package lands in exactly one branch, so the normal and special sums together
			// always equal used and i_total.
			if (flowDetail.Product_OFF_Name.contains("闲时")
					|| flowDetail.Product_OFF_Name.contains("夜游")
					|| flowDetail.Product_OFF_Name.contains("定向流量")) {
				specialUsed += (Ratable_Amount - Balance_Amount);
				specialTotal += Ratable_Amount;
			} else {
				normalUsed += (Ratable_Amount - Balance_Amount);
				normalTotal += Ratable_Amount;
			}
		}
	}
}
