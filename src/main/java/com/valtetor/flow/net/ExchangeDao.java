/*
 * Sends two form POSTs to the exchange endpoint, the action in the query string choosing which.
 * One asks for an SMS code for a phone number. The other redeems an item id for that number. Both
 * log the raw reply and return it unparsed, leaving callers to interpret its text.
 */
package com.valtetor.flow.net;

import com.valtetor.flow.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class ExchangeDao extends HttpUtils {

	/**
	 * 获取验证码
	 * 
	 * @param phonenum
	 * @return
	 */
	public String getCode(String phonenum) {
		String url = "http://203.0.113.10/ynjk/exchange.do?action=sendsms";
		HttpPost mPost = new HttpPost(url);
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("phonenum", phonenum));
		String respose = sendPost(mPost, nameValuePairs);

		LogUtils.log("getCode-" + respose);
		return respose;
	}

	/**
	 * 兑换
	 * 
	 * @param phonenum
	 * @param id
	 * @return
	 */
	public String exchange(String phonenum, String id) {
		String url = "http://203.0.113.10/ynjk/exchange.do?action=exchange";
		HttpPost mPost = new HttpPost(url);
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("phonenum", phonenum));
		// id identifies the item to redeem; it is sent as given.
		nameValuePairs.add(new BasicNameValuePair("id", id));

		String respose = sendPost(mPost, nameValuePairs);
		LogUtils.log("exchange-"+respose);
		return respose;
	}

}
