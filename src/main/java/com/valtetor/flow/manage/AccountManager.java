/*
 * Caches flow query JSON in preferences, one entry per phone number, together with one shared
 * timestamp, and decides from that timestamp whether the cache has expired. After a good query,
 * callers write the time with SetCZ and the JSON with SetCacheFlowJson. Before reading with
 * getCacheFlowJson, they check isReQuery.
 */
package com.valtetor.flow.manage;

import android.content.Context;

import com.valtetor.flow.spf.OwnSharePreference;
import com.valtetor.flow.util.LogUtils;

/**
 *                  缓存流量查询结果，按手机号存储 Json
 */
public class AccountManager {

	/**
	 * One minute in milliseconds, used to turn a millisecond difference into whole minutes.
	 */
	private static final int MINUTE = 60*1000;
	/**
	 * Cache lifetime in minutes, compared against the elapsed whole minutes.
	 */
	private static final int EFFECTIVETIME = 15;
	
	private Context mContext;

	public AccountManager(Context mContext) {
		super();
		this.mContext = mContext;
	}

	/**
	 * 记录流量数据的缓存时间
	 */
	public void SetCZ() {
		// setcz_mflow takes no phone number, so this single timestamp covers the cached JSON of
		// every number.
		OwnSharePreference mOwnSharePreference = new OwnSharePreference(mContext);
		mOwnSharePreference.setcz_mflow(System.currentTimeMillis());
	}

	public void SetCacheFlowJson(String json, String phonenum) {
		OwnSharePreference mOwnSharePreference = new OwnSharePreference(mContext);
		mOwnSharePreference.setMineFlow(json, phonenum);
	}

	public String getCacheFlowJson(String phonenum) {
		OwnSharePreference mOwnSharePreference = new OwnSharePreference(mContext);
		return mOwnSharePreference.getMineFlow(phonenum);
	}

	/**
	 * 判断流量详细缓存数据是否已超出有效时间，需要重新查询
	 * 
	 * @return
	 */
	public boolean isReQuery() {
		boolean isRe = true;
		OwnSharePreference mOwnSharePreference = new OwnSharePreference(mContext);
		long start = mOwnSharePreference.getcz_mflow();
		long curtime = System.currentTimeMillis();
		// Integer division truncates, so 15 minutes 59 seconds counts as 15.
		long time_difference = (curtime - start) / MINUTE;

		// The logged remainder turns negative once the cache has expired.
		LogUtils.log("检测本地缓存剩余有效时间" + (EFFECTIVETIME - time_difference) + "分钟");
		
		// A start of zero or less always forces a re-query. Otherwise elapsed minutes up to 15
		// inclusive keep the cache, so the real window is just under 16 minutes.
		if (start > 0 && (time_difference <= EFFECTIVETIME)) {
			isRe = false;
		}
		return isRe;
	}
}
