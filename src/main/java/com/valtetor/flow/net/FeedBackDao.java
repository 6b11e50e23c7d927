/*
 * Submits a user's feedback text and fetches the feedback history for a phone number from the view
 * endpoint, where the action in the query string picks add or list. The list reply is expected to
 * be a JSON array whose objects map field by field onto FeedBack.
 */
package com.valtetor.flow.net;

import com.valtetor.flow.pojo.FeedBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackDao extends HttpUtils {
	/**
	 * 提交反馈信息
	 * 
	 * @param phonenum
	 * @param msg
	 * @return
	 */
	public String postMsg(String phonenum, String msg) {
		String url = "http://203.0.113.10/ynjk/view.do?action=add";
		HttpPost mPost = new HttpPost(url);
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("phonenum", phonenum));
		nameValuePairs.add(new BasicNameValuePair("issue", msg));
		// answer is sent empty with a new issue.
		nameValuePairs.add(new BasicNameValuePair("answer", ""));	
		String result = sendPost(mPost, nameValuePairs);
		System.out.println(result);
		return result;
	}

	public List<FeedBack> getFeedBacks(String phonenum) {
		List<FeedBack> list = new ArrayList<FeedBack>();
		String url = "http://203.0.113.10/ynjk/view.do?action=list";
		
		HttpPost mPost = new HttpPost(url);
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("phonenum", phonenum));
		String jsonStr = sendPost(mPost, nameValuePairs);
		
		System.out.println(jsonStr);
		try {
			// A JSONException sets list to null, so callers can tell a failed reply from an empty
			// array, which yields an empty list.
			JSONArray mArray = new JSONArray(jsonStr);
			if (mArray != null && mArray.length() > 0) {
				for (int i = 0; i < mArray.length(); i++) {
					FeedBack mFeedBack = new FeedBack();
					JSONObject mJsonObject = mArray.getJSONObject(i);
					// optInt gives 0 when id is missing or not numeric; the other fields default
					// to empty strings.
					mFeedBack.id = mJsonObject.optInt("id");
					mFeedBack.answer = mJsonObject.optString("answer");
					mFeedBack.antime = mJsonObject.optString("antime");
					mFeedBack.issue = mJsonObject.optString("issue");
					mFeedBack.istime = mJsonObject.optString("istime");
					mFeedBack.num = mJsonObject.optString("num");
					list.add(mFeedBack);
				}
			}
		} catch (JSONException e) {
			list = null;
		}
		return list;
	}
}
