/*
 * Builds the account-side requests: registration, SMS-code login, usage reporting, balance lookup,
 * two feature switches and flow package lists. Most of these fill a form for the inherited
 * sendPost and return the raw reply, but queryBalance and getpkg parse JSON into objects. Calls
 * that need the user's number read it from OwnSharePreference, and device identifiers come from
 * TelephonyManager. getpkg alone keeps its own ten-minute cache in the "pkgf" preferences, with
 * one response string per package type but a single timestamp for all types.
 */
package com.valtetor.flow.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.valtetor.flow.pojo.LLyh;
import com.valtetor.flow.pojo.flpkg.Flow;
import com.valtetor.flow.pojo.flpkg.Flowtype;
import com.valtetor.flow.pojo.flpkg.PkgItem;
import com.valtetor.flow.spf.OwnSharePreference;
import com.valtetor.flow.util.LogUtils;
import com.valtetor.flow.util.MainfestUtil;
import com.valtetor.flow.util.PhoneState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountDao extends HttpUtils {

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

	/**
	 * 玩机器账户的注册
	 * 
	 * @param phonenum
	 * @return
	 */
	public String regist(String phonenum, String imsi, Context mContext) {
		//本机信息
		TelephonyManager   tm = (TelephonyManager)mContext.getSystemService("phone");  
		// 移动设备的id 
		String meid=tm.getDeviceId();
		
		String url="http://203.0.113.10/ynjk/regist.do";
		//获取请求头
		HttpPost mPost= new HttpPost(url);
		
		// 1.获取渠道和 版本
		MainfestUtil mainfestUtil=new MainfestUtil(mContext);		
		// Fields are sent as form pairs; version and channel come from the manifest through
		// MainfestUtil.
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		//参数
		nameValuePairs.add(new BasicNameValuePair("phonenum", phonenum));
		nameValuePairs.add(new BasicNameValuePair("imsi", imsi));
		nameValuePairs.add(new BasicNameValuePair("meid", meid));
		// deviceId carries the model name, while the TelephonyManager device id travels as meid.
		nameValuePairs.add(new BasicNameValuePair("deviceId", Build.MODEL));
		nameValuePairs.add(new BasicNameValuePair("bbid", mainfestUtil.getVersionName()));
		nameValuePairs.add(new BasicNameValuePair("channel", mainfestUtil.getApplicationMetaData("BaiduMobAd_CHANNEL")));   
	
		// The reply is logged and returned unparsed; the caller interprets it.
		String resultJSON=sendPost(mPost, nameValuePairs);
		
		LogUtils.log("登录帐号-"+resultJSON);
		return resultJSON;
	}

	/**
	 * 用户的信息统计
	 * 
	 * @return
	 */
	public String open(Context mContext) {
		String url = "http://203.0.113.10/ynjk/user";

		String imsi = (PhoneState.getIMSI(mContext));
		
		OwnSharePreference mOwnSharePreference = new OwnSharePreference(mContext);
		String phonenum = mOwnSharePreference.getPhone();
		
		// 本机信息
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService("phone");
		// 移动设备的id
		String meid = tm.getDeviceId();
		
		HttpPost mPost= new HttpPost(url);
		
		// 1.获取渠道和 版本
		MainfestUtil mainfestUtil=new MainfestUtil(mContext);		
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		//参数
		nameValuePairs.add(new BasicNameValuePair("action", "open"));
		nameValuePairs.add(new BasicNameValuePair("phonenum", phonenum));
		nameValuePairs.add(new BasicNameValuePair("imsi", imsi));
		nameValuePairs.add(new BasicNameValuePair("meid", meid));
		nameValuePairs.add(new BasicNameValuePair("device", Build.MODEL));		
		nameValuePairs.add(new BasicNameValuePair("channel", mainfestUtil.getApplicationMetaData("BaiduMobAd_CHANNEL")));   
		nameValuePairs.add(new BasicNameValuePair("version", mainfestUtil.getVersionName()));
	
		return sendPost(mPost, nameValuePairs);
	}

	/**
	 * 返回余额查询
	 * 
	 * @return
	 */
	public LLyh queryBalance(Context mContext) {
		String url = "http://203.0.113.10/ynjk/view.do";
		LLyh mLLyh = null;
		OwnSharePreference mOwnSharePreference = new OwnSharePreference(mContext);
		String phonenum = mOwnSharePreference.getPhone();

		HttpPost mPost = new HttpPost(url);
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("action", "cc"));
		nameValuePairs.add(new BasicNameValuePair("phonenum", phonenum));
		String respose = sendPost(mPost, nameValuePairs);

		try {
			// String.valueOf turns a null reply into the text "null", which fails to parse as an
			// object. That failure lands in the catch, so the method returns null rather than
			// throwing.
			JSONObject mJsonObject = new JSONObject(String.valueOf(respose));
			// mLLyh is created only after parsing succeeds, so a null result marks any failure;
			// missing keys become empty strings through optString.
			mLLyh = new LLyh();
			mLLyh.setAvaiFlows(mJsonObject.optString("avaiFlows"));
			mLLyh.setIfResult(mJsonObject.optString("ifResult"));
			mLLyh.setReceipts(mJsonObject.optString("receipts"));
			mLLyh.setIfResultInfo(mJsonObject.optString("ifResultInfo"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mLLyh;
	}

	/**
	 * 获取流量包，结果缓存 10 分钟
	 * 
	 * @return
	 */
	public List<Flowtype> getpkg(Context context, int urlnum) {
		String urlStr = "";
		List<Flowtype> mList = null;	
		urlStr = "http://203.0.113.10/ynjk/user?action=get&type=" + urlnum;
		
		// Private preferences file holding the package cache.
		SharedPreferences sf = context.getSharedPreferences("pkgf",0);
		// addtime is shared by every urlnum. If type 1 is saved at t and type 2 at t plus 9
		// minutes, type 1 counts as fresh until t plus 19 minutes.
		long pkg_cache_addtime = sf.getLong("addtime", 0);
		// "-1" marks a cache miss, both here and as the getString default.
		String pkg_res = "-1";

		final int CACHE_TIME = 10 * 60 * 1000;
		long now = System.currentTimeMillis();
		// The cache is stale when never written or at least 600000 ms old; the empty branch leaves
		// pkg_res at "-1".
		if(pkg_cache_addtime == 0 || now-pkg_cache_addtime>=CACHE_TIME){
			//缓存无效
		}else{
			pkg_res = sf.getString("res"+urlnum, "-1");
		}
		boolean isReRequest=false;
		String jsonstr ;
		if(pkg_res.equals("-1")){
			//请求重新加载
			isReRequest=true;
			// The 50000 argument is passed straight through to the inherited getUrlContent.
			jsonstr= getUrlContent(urlStr, 50000);
		}else{
			jsonstr=pkg_res;
		}
		
		JSONArray mJsonArray;
		try {
			// The reply must be an array of types, each holding a flows array, each holding an
			// items array. flows and items are read as strings and re-parsed, so a missing key
			// yields "" and throws JSONException. That exception stops parsing but keeps any types
			// already added to mList.
			mJsonArray = new JSONArray(String.valueOf(jsonstr));
			mList = new ArrayList<Flowtype>();
			for (int i = 0; i < mJsonArray.length(); i++) {
				JSONObject mJsonObject = mJsonArray.getJSONObject(i);
				Flowtype mFlowtype = new Flowtype();
				mFlowtype.setTypetitle(mJsonObject.optString("typetitle"));
				List<Flow> mList2 = new ArrayList<Flow>();
				JSONArray mArray = new JSONArray(mJsonObject.optString("flows"));
				for (int j = 0; j < mArray.length(); j++) {
					JSONObject mJsonObject2 = mArray.getJSONObject(j);
					Flow mFlow = new Flow();
					mFlow.setDetail(mJsonObject2.optString("detail"));
					mFlow.setTitle(mJsonObject2.optString("title"));
					List<PkgItem> mList3 = new ArrayList<PkgItem>();
					JSONArray mArray2 = new JSONArray(mJsonObject2.optString("items"));
					for (int k = 0; k < mArray2.length(); k++) {
						JSONObject mJsonObject3 = mArray2.getJSONObject(k);
						PkgItem mPkgItem = new PkgItem();
						mPkgItem.setIcon(mJsonObject3.optString("icon"));
						mPkgItem.setBtnbg(mJsonObject3.optString("btnbg"));
						mPkgItem.setPkgcare(mJsonObject3.optString("pkgcare"));
						mPkgItem.setPkgcolor(mJsonObject3.optString("pkgcolor"));
						mPkgItem.setPkgconfirm(mJsonObject3.optString("pkgconfirm"));
						mPkgItem.setPkgexplain(mJsonObject3.optString("pkgexplain"));
						mPkgItem.setSmscode(mJsonObject3.optString("smscode"));
						mPkgItem.setPkgname(mJsonObject3.optString("pkgname"));

						mList3.add(mPkgItem);
					}
					mFlow.setItems(mList3);
					mList2.add(mFlow);
				}
				mFlowtype.setFlows(mList2);
				mList.add(mFlowtype);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		
		// Only a non-empty list from a fresh request is saved. A cache hit is not re-saved, so it
		// does not extend its own timestamp.
		if(mList!=null&&mList.size()>0){
			//请求数据有效
			if(isReRequest){
				//存储数据
				SharedPreferences.Editor mEditor=sf.edit();
				mEditor.putString("res"+urlnum, jsonstr);
				mEditor.putLong("addtime", System.currentTimeMillis());		
				// commit writes synchronously before the list is returned.
				mEditor.commit();
			}
			
		}
		
		return mList;
	}
	
	/**
	 * 是否开启计费
	 * @return
	 */
	public String isOpenJf(){
		// The action appears both in the query string and as a form field; the raw switch reply is
		// returned.
		String url = "http://203.0.113.10/ynjk/banben.do?action=isJf";
		
		HttpPost mPost = new HttpPost(url);
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("action", "isJf"));

		return sendPost(mPost, nameValuePairs);

	}
	
	/**
	 * 本版内是否开通爆款日包
	 * @return
	 */
	public String isOpenDay(){
		// Returns the day-package switch reply without parsing.
		String url = "http://203.0.113.10/ynjk/banben.do?action=isday";
		
		HttpPost mPost = new HttpPost(url);
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("action", "isJf"));
		

		return sendPost(mPost, nameValuePairs);

	}
	

	/**
	 * 获取验证码
	 * 
	 * @param phonenum
	 * @return
	 */
	public String getCode(String phonenum) {
		// The code requested here is the one login later sends as yzm.
		String url = "http://203.0.113.10/ynjk/sendMsg.do";
		HttpPost mPost = new HttpPost(url);
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("phonenum", phonenum));
		String respose = sendPost(mPost, nameValuePairs);
		LogUtils.log("getCode-" + respose);
		return respose;
	}

	/**
	 * @param phonenum
	 * @param yzm
	 * @return
	 */
	public String login(String phonenum, String yzm) {
		// Pairs the phone number with the SMS code; the server reply is logged and returned as is.
		String url = "http://203.0.113.10/ynjk/login.do";

		HttpPost mPost = new HttpPost(url);

		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("phonenum", phonenum));
		nameValuePairs.add(new BasicNameValuePair("yzm", yzm));
		String respose = sendPost(mPost, nameValuePairs);
		LogUtils.log("验证码方式登录" + respose);
		return respose;
	}

}
