/*
 * Fetches a phone user's point data from remote HTTP endpoints and turns each reply into app
 * objects. Every query method builds a form POST, sends it through the inherited sendPost, then
 * parses the text it gets back. queryPoint reads an XML document into a Point, while queryReduce,
 * queryBuild and queryExpire read JSON into a Msg that carries a list of ReducePoint rows. The
 * only state the methods share is the date formatter that queryExpire uses.
 */
package com.valtetor.flow.net;

import com.valtetor.flow.pojo.Msg;
import com.valtetor.flow.pojo.Point;
import com.valtetor.flow.pojo.ReducePoint;
import com.valtetor.flow.util.AES;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * 积分信息抓取
 */
public class IntegralDao  extends HttpUtils{

	/**
	 * Formats the current time as the year followed by a two-digit month, which gives the
	 * six-character time parameter sent by queryExpire.
	 */
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMM");
	/**
	 * 积分查询
	 */
	public Point queryPoint(String phonenum){
		// Returns a Point with the three totals, or null when the reply cannot be read. A null
		// reply fails at getBytes, and a missing tag makes item(0) return null, so in both cases
		// the broad catch below resets point to null.
		Point point = null;
		String url = "http://203.0.113.10/ynwll/query?action=queryPoint";
		HttpPost mPost = new HttpPost(url);
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		// The phone number goes through AES.Encrypt before it is sent as field p, and queryReduce
		// and queryBuild do the same.
		pairs.add(new BasicNameValuePair("p",AES.Encrypt(phonenum)));

		String result = sendPost(mPost,pairs);

		System.out.println(result);

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// block DOCTYPE declarations (external entities) where the parser supports it
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			// If the parser rejects the DOCTYPE feature, the exception is ignored and parsing
			// still goes ahead with only entity expansion turned off.
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputStream in = new ByteArrayInputStream(result.getBytes("utf-8"));
			Document document = db.parse(in);
			document.normalize();
			point = new Point();
			// Each total is the text of the first child of the first element with that name, so an
			// element with no text child also ends in null through the catch.
			point.allPoint = document.getElementsByTagName("allPoint").item(0).getFirstChild().getNodeValue();   
			point.addPoint = document.getElementsByTagName("addPoint").item(0).getFirstChild().getNodeValue();   
			point.surplusPoint = document.getElementsByTagName("surplusPoint").item(0).getFirstChild().getNodeValue();   
		}catch (Exception e) {
			point = null;
		}

		System.out.println(point);

		return point;
	}

	/**
	 * 积分查询
	 */
	public Msg queryReduce(String phonenum){
		// The Msg is always returned. When the reply is an empty JSON array, neither result nor
		// object is set here, so the caller gets whatever a new Msg holds.
		Msg msg = new Msg();
		System.out.println(phonenum);
		String url = "http://203.0.113.10/ynwll/query?action=reduce";
		HttpPost mPost = new HttpPost(url);
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("p",AES.Encrypt(phonenum)));

		String result = sendPost(mPost,pairs);

		try {
			List<ReducePoint> points = new ArrayList<ReducePoint>();
			// String.valueOf turns a null reply into the text null, which is not a JSON array, so
			// a failed request lands in the catch with result -1 and does not throw.
			JSONArray array = new JSONArray(String.valueOf(result));
			if(array!=null&&array.length()>0){
				for (int i = 0; i < array.length(); i++) {
					ReducePoint reducePoint = new ReducePoint();
					JSONObject obj = array.getJSONObject(i);
					reducePoint.id = obj.optString("seqid");
					reducePoint.jf = obj.optString("integral");
					reducePoint.time = obj.optString("addtime");
					// The description comes from the handle field here, while queryBuild reads
					// type instead; that is the only difference in how the two methods map rows.
					reducePoint.content = obj.optString("handle");
					points.add(reducePoint);
				}
				msg.object = points;
				msg.result = "1";
			}
		}catch (JSONException e) {
			msg.msg = "请求异常！";
			msg.result = "-1";
			System.out.println(e.getMessage());
			e.printStackTrace();
		}

		return msg;
	}
	
	/**
	 * 积分查询
	 */
	public Msg queryBuild(String phonenum){
		// Sends the same request and does the same parsing as queryReduce, but against the build
		// action, and it prints the raw reply first.
		Msg msg = new Msg();
		System.out.println(phonenum);
		String url = "http://203.0.113.10/ynwll/query?action=build";
		HttpPost mPost = new HttpPost(url);
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("p",AES.Encrypt(phonenum)));

		String result = sendPost(mPost,pairs);

		System.out.println(result);

		try {
			List<ReducePoint> points = new ArrayList<ReducePoint>();
			JSONArray array = new JSONArray(String.valueOf(result));
			if(array!=null&&array.length()>0){
				for (int i = 0; i < array.length(); i++) {
					ReducePoint reducePoint = new ReducePoint();
					JSONObject obj = array.getJSONObject(i);
					reducePoint.id = obj.optString("seqid");
					reducePoint.jf = obj.optString("integral");
					reducePoint.time = obj.optString("addtime");
					reducePoint.content = obj.optString("type");
					points.add(reducePoint);
				}
				msg.object = points;
				msg.result = "1";
			}
		}catch (JSONException e) {
			msg.msg = "请求异常！";
			msg.result = "-1";
			System.out.println(e.getMessage());
			e.printStackTrace();
		}

		return msg;
	}
	
	/**
	 * 积分到期查询
	 */
	public Msg queryExpire(String phonenum){
		Msg msg = new Msg();
		System.out.println(phonenum);
		// Unlike the methods above, this endpoint takes the phone number unencrypted as phone,
		// together with the current month and a func value of expire.
		String url = "http://203.0.113.11:8080/PointManageSystem/point_user/queryUserPoint";
		HttpPost mPost = new HttpPost(url);
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("phone",phonenum));
		pairs.add(new BasicNameValuePair("time",simpleDateFormat.format(new Date())));
		pairs.add(new BasicNameValuePair("func","expire"));

		String result = sendPost(mPost,pairs);

		System.out.println(result);

		try {
			JSONObject obj = new JSONObject(result);
			String res = obj.optString("result");
			// result and msg are copied from the reply before the data is read. A JSON error later
			// in the loop still leaves them set, and the catch does not overwrite them with -1.
			msg.result = res;
			msg.msg = obj.optString("msg");
			List<ReducePoint> points = new ArrayList<ReducePoint>();
			// optString gives an empty string when result is missing, so this check is false
			// instead of failing on null, and only a result of 1 fills the list.
			if(res.equals("1")){
				JSONArray array = obj.optJSONArray("data");
				if(array!=null&&array.length()>0){
					for (int i = 0; i < array.length(); i++) {
						ReducePoint reducePoint = new ReducePoint();
						// Each data row is a positional array: index 0 is the id, 3 the points, 4
						// the time and 5 the description. Indices 1 and 2 are not read.
						JSONArray j = array.getJSONArray(i);
						reducePoint.id = j.optString(0);
						reducePoint.jf = j.optString(3);
						reducePoint.time = j.optString(4);
						reducePoint.content = j.optString(5);
						points.add(reducePoint);
					}
					msg.object = points;
				}
			}
		}catch (JSONException e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}

		return msg;
	}

}
