/*
 * Sends sign-in requests and reads the sign-in history for a phone number. signIn posts to the qd2
 * action, prints the reply and returns it raw. getQdList posts to the getQdList action and parses
 * the JSON reply into a QdList holding a count and a list of Time entries.
 */
package com.valtetor.flow.net;

import com.valtetor.flow.pojo.QdList;
import com.valtetor.flow.pojo.Time;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QianDao extends HttpUtils{
	
	public String signIn(String phonenum){
		String url = "http://203.0.113.10/ynjk/qianDao.do?action=qd2";
		HttpPost mPost = new HttpPost(url);
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("phonenum",phonenum));
		String result = sendPost(mPost, pairs);
		System.out.println(result);
		return result;
	}
	
	public QdList getQdList(String phonenum){
		String url = "http://203.0.113.10/ynjk/qianDao.do?action=getQdList";
		HttpPost mPost = new HttpPost(url);
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("phonenum",phonenum));
		String result = sendPost(mPost, pairs);
		QdList qdList;
		try {
			// Returns null whenever the reply does not parse, and num defaults to 0 when it is
			// absent.
			JSONObject jsonObject = new JSONObject(result);
			qdList = new QdList();
			int num = jsonObject.optInt("num");
			qdList.num = num;
			
			List<Time> times = new ArrayList<Time>();
			// qds is read as a string and parsed again. A reply without qds gives an empty string,
			// which throws and makes the whole result null instead of an empty list.
			JSONArray obj = new JSONArray(jsonObject.optString("qds"));
			if(obj!=null&&obj.length()>0){
				for(int i=0;i<obj.length();i++){
					Time time = new Time();
					time.time=obj.getJSONObject(i).optString("time");

					times.add(time);
				}
			}
			qdList.times = times;
			
		} catch (JSONException e) {
			qdList = null;
		}
		return qdList;
	}
}
