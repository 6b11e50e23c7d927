/*
 * Wraps four payment-password requests to one pay endpoint, each chosen by its action query value.
 * Every method posts the phone number as phonenum, and register and update also send the new
 * password and the code. Each method logs the raw reply with a method tag through LogUtils.log and
 * returns the reply to the caller unparsed.
 */
package com.valtetor.flow.net;

import com.valtetor.flow.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class PayDao extends HttpUtils{
	public String getCode(String phonenum){
		
		// Returns the reply to the sendCode action unchanged, after it has been logged.
		String url = "http://203.0.113.10/ynjk/pay.do?action=sendCode";
		HttpPost mPost = new HttpPost(url);
		
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("phonenum",phonenum));
		
		String result = sendPost(mPost, pairs);
		LogUtils.log("getCode-"+result);
		return result;
	}
	
	public String queryPayPwd(String phonenum){
		
		String url = "http://203.0.113.10/ynjk/pay.do?action=qurPayPwd";
		HttpPost mPost = new HttpPost(url);
		
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("phonenum",phonenum));
		
		String result = sendPost(mPost, pairs);
		LogUtils.log("query-"+result);
		return result;
	}
	
	/**
	 * registPayPwd and updatePayPwd send the same three fields in the same order and differ only
	 * in the action value in the URL.
	 */
	public String registPayPwd(String phonenum,String payPwd,String code){
		
		String url = "http://203.0.113.10/ynjk/pay.do?action=registPayPwd";
		HttpPost mPost = new HttpPost(url);
		
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("phonenum",phonenum));
		pairs.add(new BasicNameValuePair("payPwd",payPwd));
		pairs.add(new BasicNameValuePair("code",code));
		
		String result = sendPost(mPost, pairs);
		LogUtils.log("registPayPwd-"+result);
		return result;
	}
	
	public String updatePayPwd(String phonenum,String payPwd,String code){
		
		String url = "http://203.0.113.10/ynjk/pay.do?action=updatePayPwd";
		HttpPost mPost = new HttpPost(url);
		
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("phonenum",phonenum));
		pairs.add(new BasicNameValuePair("payPwd",payPwd));
		pairs.add(new BasicNameValuePair("code",code));
		
		String result = sendPost(mPost, pairs);
		LogUtils.log("updatePayPwd-"+result);
		return result;
	}
	
}
