/*
 * Posts recommendation data to the rmdPeople endpoint and returns each reply as raw text for the
 * caller to parse. recommend sends the user's phone, the recommended phone and the crm value with
 * no action parameter. queryRecommends adds action=query and sends only the user's phone.
 */
package com.valtetor.flow.net;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class RmdDao extends HttpUtils{
	public String recommend(String userphone,String rmdphone,String crm){
		String url = "http://203.0.113.10/ynjk/rmdPeople.do";
		HttpPost mPost = new HttpPost(url);
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("userphone",userphone));
		pairs.add(new BasicNameValuePair("rmdphone",rmdphone));
		pairs.add(new BasicNameValuePair("crm",crm));
		String result = sendPost(mPost, pairs);
		
		return result;
	}
	
	public String queryRecommends(String userphone){
		String url = "http://203.0.113.10/ynjk/rmdPeople.do?action=query";
		HttpPost mPost = new HttpPost(url);
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("userphone",userphone));
		String result = sendPost(mPost, pairs);
		
		return result;
	}
}
