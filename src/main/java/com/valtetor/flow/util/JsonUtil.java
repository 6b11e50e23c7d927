/*
 * Turns a query response string into a list of FlowDetail, one entry for each ratable item whose
 * UnitType_Id is "3". Both Product_OFF_info and Respond-Ratable-Query may hold either an array or
 * a single object. The code tells them apart by splitting on a key name: more than two pieces
 * means the key occurs at least twice, so the text is parsed as an array. Any exception clears the
 * list, so the caller gets either every entry or none.
 */
package com.valtetor.flow.util;

import com.valtetor.flow.pojo.FlowDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	public List<FlowDetail> parseFlowDetails(String str_JSON) {
		List<FlowDetail> arrayList = new ArrayList<FlowDetail>();
		try {
			// Responses without this marker text yield an empty list.
			if (str_JSON.contains("查询成功")) {
				JSONObject json = new JSONObject(str_JSON);
				String str = json.optString("Product_OFF_info");
				String[] arra = str.split("Product_OFF_Name");
				// Example: "[{Product_OFF_Name…},{Product_OFF_Name…}]" splits into three pieces
				// and is parsed as an array; a single object splits into two.
				if (arra.length > 2) {
					JSONArray jsonArry = new JSONArray(str);
					for (int i = 0; i < jsonArry.length(); i++) {
						JSONObject object = jsonArry.getJSONObject(i);
						FlowDetail flowDetail = new FlowDetail();
						String Product_OFF_Name = object
								.optString("Product_OFF_Name");
						flowDetail.Product_OFF_Name = Product_OFF_Name;
						String str_Flow = object
								.optString("Respond-Ratable-Query");

						parseRatableQuery(str_Flow, flowDetail, arrayList);
					}
				} else {
					JSONObject object = new JSONObject(str);
					FlowDetail flowDetail = new FlowDetail();
					String Product_OFF_Name = object
							.optString("Product_OFF_Name");
					flowDetail.Product_OFF_Name = Product_OFF_Name;
					String str_Flow = object
							.optString("Respond-Ratable-Query");
					parseRatableQuery(str_Flow, flowDetail, arrayList);
				}
			}
		} catch (Exception e) {
			// Entries already added are discarded, so partial results are never returned.
			arrayList.clear();
		}
		return arrayList;
	}

	private void parseRatableQuery(String str_Flow,FlowDetail flowDetail,List<FlowDetail> flowDetails) throws JSONException {

		String[] arra = str_Flow.split("Owner-Type");
		if (arra.length >2) {
			JSONArray jsonArry = new JSONArray(str_Flow);
			// j numbers the kept items from 1 in array order; skipped items do not advance it, and
			// the single-object branch leaves state unset.
			int j = 1;
			for (int i = 0; i < jsonArry.length(); i++) {
				FlowDetail flowDetail_temp = new FlowDetail();
				// Each array item gets a new FlowDetail that copies the product name; the
				// passed-in object is not added in this branch.
				flowDetail_temp.Product_OFF_Name = flowDetail.Product_OFF_Name;
				
				JSONObject object = jsonArry.getJSONObject(i);
				String UnitType_Id = object.optString("UnitType_Id");
				if ("3".equals(UnitType_Id)) {
					flowDetail_temp.Ratable_Resource_name = object.optString("Ratable-Resource-name");
					// Long.valueOf throws on empty or non-numeric text, and parseFlowDetails
					// catches that and clears the whole list.
					flowDetail_temp.Ratable_Amount = Long.valueOf(object.optString("Ratable_Amount"));
					flowDetail_temp.Balance_Amount = Long.valueOf(object.optString("Balance-Amount"));
					flowDetail_temp.state = j;
					j++;
				}else {
					continue;
				}
				flowDetails.add(flowDetail_temp);
			}
		} else {
			JSONObject object = new JSONObject(str_Flow);
			String UnitType_Id = object.optString("UnitType_Id");
			if ("3".equals(UnitType_Id)) {
				flowDetail.Ratable_Resource_name = object.optString("Ratable-Resource-name");
				flowDetail.Ratable_Amount = Long.valueOf(object.optString("Ratable_Amount"));
				flowDetail.Balance_Amount = Long.valueOf(object.optString("Balance-Amount"));
				// In the single-object branch the passed-in object itself is filled and added.
				flowDetails.add(flowDetail);
			}
		}
	}

}
