/*
 * Loads splash-screen and home activity pictures from a version endpoint as JSON arrays. getPicvs
 * posts an empty form and maps each entry to a PicV. getActPic fetches its list through
 * getUrlContent and maps each entry to a HomeAct. Neither method returns null; each returns an
 * empty list when nothing could be read.
 */
package com.valtetor.flow.net;

import com.valtetor.flow.pojo.HomeAct;
import com.valtetor.flow.pojo.PicV;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪屏页
 */
public class WelcomeDao extends HttpUtils{
	/**
	 * 获取闪屏页图
	 */
	public List<PicV> getPicvs(){
		// Any exception below is swallowed, so entries parsed before a bad element stay in the
		// returned list.
		List<PicV> picVs = new ArrayList<PicV>();
	
		String url = "http://203.0.113.10/ynjk/banben.do?action=hd2";
		HttpPost mPost = new HttpPost(url);
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		String result = sendPost(mPost,pairs);
		
		try {
			JSONArray array = new JSONArray(result);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				PicV picV = new PicV();
				picV.version = obj.optInt("version");
				// The reply's pic field fills url, and the reply's url field fills click.
				picV.url = obj.optString("pic");
				picV.click = obj.optString("url");
				picVs.add(picV);
			}
			
		} catch (Exception e) {
		}
		System.out.println("picVs:"+picVs.size());
		return picVs;
	}
	
	public ArrayList<HomeAct> getActPic() {
		String url = "http://203.0.113.10/ynjk/banben.do?action=actPic";
		// Unlike getPicvs, this does not send a POST; it uses the inherited getUrlContent with
		// 5000 as its second argument.
		String result = getUrlContent(url,5000);
		ArrayList<HomeAct> actPics = new ArrayList<HomeAct>();
		try {
			JSONArray obj = new JSONArray(result);
			if (obj != null && obj.length() > 0) {
				for (int i = 0; i < obj.length(); i++) {
					JSONObject jsonObject = obj.getJSONObject(i);
					HomeAct actPic = new HomeAct();
					// Here pic fills imgurl and url stays url, unlike the PicV mapping above. On a
					// JSON error the stack trace is printed and any entries already added are
					// returned.
					actPic.imgurl = jsonObject.optString("pic");
					actPic.title = jsonObject.optString("title");
					actPic.url = jsonObject.optString("url");
					actPic.version = jsonObject.optInt("version");
					actPics.add(actPic);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return actPics;
	}
	
}
