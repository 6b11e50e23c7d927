/*
 * Talks to the service endpoints for SMS codes, ordering, cancelling, order queries and the
 * current month's flow usage. orderFlow and cancleOrder turn the first object of a JSON array
 * reply into a user-facing message, while the query calls mostly return raw strings.
 * queryFlowDetails and getFlowDetailsCached wrap getFlow with AccountManager: a fresh reply that
 * parses to a non-empty list is stored under the phone number with a new timestamp.
 * getFlowDetailsCached serves stored JSON while isReQuery says it is fresh, and falls back between
 * network and cache when one side yields nothing.
 */
package com.valtetor.flow.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valtetor.flow.manage.AccountManager;
import com.valtetor.flow.pojo.EffectID;
import com.valtetor.flow.pojo.FlowDetail;
import com.valtetor.flow.util.JsonUtil;
import com.valtetor.flow.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowDao extends HttpUtils {
    /**
     * Gives six digits, a four-digit year followed by a two-digit month, used as the usage query's
     * date field.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMM");

    /**
     * 发送验证码
     * 
     * @param phonenum
     * @return
     */
    public String sendSms(String phonenum) {
        String url = "http://203.0.113.10/WSInterface/sendCode";
        HttpPost mPost = new HttpPost(url);
        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
        // The raw reply is returned; nothing here checks whether the code was sent.
        nameValuePairs.add(new BasicNameValuePair("phone", phonenum));

        String respose = sendPost(mPost, nameValuePairs);
        return respose;
    }

    /**
     * 查询用户订购的产品
     * 
     * @param phonenum 
     * @param productId 
     * @return
     */
    public String queryUserOrder(String phonenum, String productId) {
        String url = "http://203.0.113.10/WSInterfaceV2/queryservlet";
        HttpPost mPost = new HttpPost(url);
        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
        // This endpoint takes the number as mobile rather than phone.
        nameValuePairs.add(new BasicNameValuePair("mobile", phonenum));
        nameValuePairs.add(new BasicNameValuePair("productId", productId));
        String respose = sendPost(mPost, nameValuePairs);
        return respose;
    }

    /**
     * 订购
     * 
     * @param phonenum
     * @param id
     * @param code
     * @return
     */
    public String orderFlow(String phonenum, String id, String code) {
        String url = "http://203.0.113.10/WSInterfaceV2/buy2";
        LogUtils.log("phonenum:" + phonenum + "id:" + id);
        HttpPost mPost = new HttpPost(url);
        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("phone", phonenum));
        nameValuePairs.add(new BasicNameValuePair("type", id));
        nameValuePairs.add(new BasicNameValuePair("code", code));
        // channel is always the fixed value "android".
        nameValuePairs.add(new BasicNameValuePair("channel", "android"));

        String respose = sendPost(mPost, nameValuePairs);
        LogUtils.log("result:" + respose);
        String result = "";
        // A null or empty reply is returned unchanged.
        if (respose != null && respose.length() > 0) {
            try {
                // Only the first object of the array is read, and an empty array throws, which the
                // catch handles. A result of "0" becomes the fixed success message. Any other code
                // uses resultMsg, or the generic retry message when that is empty; for example,
                // [{"result":"1","resultMsg":""}] returns the retry text.
                JSONArray jsonArray = new JSONArray(respose);
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                result = jsonObject.optString("result");
                Log.i("result的返回值", result);
                if (result.equals("0")) {
                    result = "订购成功！";
                } else {
                    result = jsonObject.optString("resultMsg");
                    if (TextUtils.isEmpty(result)) {
                        result = "请求失败,稍后重试！";
                    }
                }

            } catch (Exception e) {
                // On any parse error the raw reply text is returned, so callers may receive either
                // a message or server text.
                result = respose;
                LogUtils.log(e.getMessage());
            }

        } else {
            result = respose;
        }
        return result;
    }

    /**
     * 退订
     * 
     * @param phonenum
     * @param id
     * @param code
     * @return
     */
    public String cancleOrder(String phonenum, String id, String code) {
        // Maps the reply exactly as orderFlow does, but sends no channel field and does not log
        // parse errors.
        String url = "http://203.0.113.10/WSInterfaceV2/back";
        LogUtils.log("phonenum:" + phonenum + "id:" + id);
        HttpPost mPost = new HttpPost(url);
        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("phone", phonenum));
        nameValuePairs.add(new BasicNameValuePair("type", id));
        nameValuePairs.add(new BasicNameValuePair("code", code));
        String respose = sendPost(mPost, nameValuePairs);
        LogUtils.log("result:" + respose);
        String result = "";
        if (respose != null && respose.length() > 0) {
            try {
                JSONArray jsonArray = new JSONArray(respose);
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                result = jsonObject.optString("result");
                if (result.equals("0")) {
                    result = "您的业务退订成功！";
                } else {
                    result = jsonObject.optString("resultMsg");
                    if (TextUtils.isEmpty(result)) {
                        result = "请求失败,稍后重试！";
                    }
                }

            } catch (Exception e) {
                result = respose;
            }

        } else {
            result = respose;
        }
        return result;
    }

    public List<EffectID> getEffectIDs(String phonenum) {
        String url = "http://203.0.113.10/WSInterface/query";
        // list stays null if the reply is not an array. A failure partway through keeps the
        // entries already added.
        List<EffectID> list = null;

        HttpPost mPost = new HttpPost(url);
        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("phone", phonenum));
        String respose = sendPost(mPost, nameValuePairs);
        System.out.println(respose);
        JSONArray mArray;
        try {
            mArray = new JSONArray(respose);
            list = new ArrayList<EffectID>();
            for (int i = 0; i < mArray.length(); i++) {
                JSONObject object = mArray.getJSONObject(i);
                EffectID id = new EffectID();
                id.id = object.optString("id");
                // state is filled from statusName.
                id.state = object.optString("statusName");
                list.add(id);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public String getEffectIDsToStr(String phonenum) {
        // Same request as getEffectIDs, returning the unparsed reply.
        String url = "http://203.0.113.10/WSInterface/query";
        HttpPost mPost = new HttpPost(url);
        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("phone", phonenum));
        String respose = sendPost(mPost, nameValuePairs);

        return respose;
    }

    /**
     * @param phonenum
     * @param productId 
     * @return
     */
    public String getEffectIDsToStr2(String phonenum, String productId) {
        // Same phone and product query as queryUserOrder, but against this endpoint with the
        // number sent as phone.
        String url = "http://203.0.113.10/WSInterface/queryUserOrder";
        HttpPost mPost = new HttpPost(url);
        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("phone", phonenum));
        nameValuePairs.add(new BasicNameValuePair("productId", productId));
        String respose = sendPost(mPost, nameValuePairs);

        return respose;
    }

    /**
     * 返回当月的流量统计
     * 
     * @param phonenum
     * @return
     */
    public String getFlow(String phonenum) {
        // The month comes from the device clock at call time.
        String month = simpleDateFormat.format(new Date());
        String url = "http://203.0.113.10/WSInterface/servlet/WebServiceServlet";
        HttpPost mPost = new HttpPost(url);
        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("phone", phonenum));
        nameValuePairs.add(new BasicNameValuePair("date", month));

        String respose = sendPost(mPost, nameValuePairs);

        return respose;
    }

    /**
     * 查询当月流量数据，成功时写入缓存
     * 
     * @param phonenum
     * @return
     */
    public List<FlowDetail> queryFlowDetails(String phonenum, Context mContext) {
        List<FlowDetail> mList = new ArrayList<FlowDetail>();
        AccountManager mAccountManager = new AccountManager(mContext);

        String respose = getFlow(phonenum);
        JsonUtil mJsonUtil = new JsonUtil();
        // The initial empty list is replaced by whatever parseFlowDetails returns.
        mList = mJsonUtil.parseFlowDetails(respose);
        // Nothing is stored unless the parse is non-empty. Because the timestamp is shared, this
        // also makes isReQuery report fresh for other numbers.
        if (mList != null && mList.size() > 0) {

            // 记录缓存时间
            mAccountManager.SetCZ();
            // 缓存响应结果
            mAccountManager.SetCacheFlowJson(respose, phonenum);
        }

        return mList;
    }

    /**
     * 依据缓存返回流量数据
     * 
     * @param phonenum
     * @return
     */
    public List<FlowDetail> getFlowDetailsCached(String phonenum, Context mContext) {
        String cancheresult;
        String respose;
        List<FlowDetail> mList = new ArrayList<FlowDetail>();
        AccountManager mAccountManager = new AccountManager(mContext);

        // A stale or missing timestamp goes to the network first; otherwise the stored JSON is
        // tried first.
        if (mAccountManager.isReQuery()) {
            LogUtils.log("查询流量-重新查询");
            // 重新请求查询
            respose = getFlow(phonenum);
            JsonUtil mJsonUtil = new JsonUtil();
            mList = mJsonUtil.parseFlowDetails(respose);
            if (mList != null && mList.size() > 0) {
                LogUtils.log("查询流量-重新查询成功");
                // 记录缓存时间
                mAccountManager.SetCZ();
                // 缓存响应结果
                mAccountManager.SetCacheFlowJson(respose, phonenum);
            } else {
                // 解析不成功
                cancheresult = mAccountManager.getCacheFlowJson(phonenum);
                // When the fresh reply parses to nothing, the stored JSON is used regardless of
                // its age.
                mList = mJsonUtil.parseFlowDetails(cancheresult);
            }
        } else {
            // 取缓存的响应结果
            LogUtils.log("查询流量-查询本地缓存数据");
            cancheresult = mAccountManager.getCacheFlowJson(phonenum);
            JsonUtil mJsonUtil = new JsonUtil();
            mList = mJsonUtil.parseFlowDetails(cancheresult);
            // A fresh timestamp does not prove this number was cached. If its stored JSON parses
            // to nothing, the network is queried and a good reply is stored.
            if (mList == null || mList.size() == 0) {
                LogUtils.log("查询流量-本地缓存数据无效，重新查询");
                // 缓存数据无效,重新请求
                respose = getFlow(phonenum);
                mList = mJsonUtil.parseFlowDetails(respose);
                if (mList != null && mList.size() > 0) {
                    mAccountManager.SetCZ();
                    // 缓存响应结果
                    mAccountManager.SetCacheFlowJson(respose, phonenum);
                }
            }
        }
        // The result is whatever the last parse produced, which may be empty.
        return mList;
    }

}
