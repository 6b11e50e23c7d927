/*
 * Sends two kinds of activity request to the same endpoint, told apart only by the type field.
 * Both methods return the reply text unparsed.
 */
package com.valtetor.flow.net;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class ShakeDao extends HttpUtils {
	public String shake(String phonenum){
		String url = "http://203.0.113.10/WSInterfaceV2/activity";
		HttpPost mPost = new HttpPost(url);
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("phone",phonenum));
		pairs.add(new BasicNameValuePair("type","y"));
		
		String result = sendPost(mPost, pairs);
		return result;
	}
	
	/**
	 * getPrize sends type c with the phone and the seq value the caller passes in, while shake
	 * sends type y and no seq.
	 */
	public String getPrize(String phonenum,String seq){
		String url = "http://203.0.113.10/WSInterfaceV2/activity";
		HttpPost mPost = new HttpPost(url);
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("phone",phonenum));
		pairs.add(new BasicNameValuePair("type","c"));
		pairs.add(new BasicNameValuePair("seq",seq));
		
		String result = sendPost(mPost, pairs);
		return result;
	}
}
