package com.valtetor.flow.util;

import static org.junit.Assert.assertEquals;

import com.valtetor.flow.pojo.FlowDetail;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The balance reply (E35) turned into the flow items that the home and detail screens show. */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

	private static void assertItem(FlowDetail item, String product, String name, long total, long left) {
		assertEquals(product, item.Product_OFF_Name);
		assertEquals(name, item.Ratable_Resource_name);
		assertEquals(total, item.Ratable_Amount);
		assertEquals(left, item.Balance_Amount);
	}

	@Test
	public void singleProductKeepsOnlyItsDataItems() {
		String reply = "{\"ResultMsg\":\"查询成功\",\"Product_OFF_info\":{\"Product_OFF_Name\":\"乐享4G\","
				+ "\"Respond-Ratable-Query\":[{\"Owner-Type\":\"1\",\"UnitType_Id\":\"1\",\"Ratable-Resource-name\":\"国内语音\","
				+ "\"Ratable_Amount\":\"300\",\"Balance-Amount\":\"100\"},{\"Owner-Type\":\"1\",\"UnitType_Id\":\"3\","
				+ "\"Ratable-Resource-name\":\"国内流量\",\"Ratable_Amount\":\"2097152\",\"Balance-Amount\":\"1048576\"}]}}";

		List<FlowDetail> items = new JsonUtil().analyze_ByJson_ToFloat2(reply);

		assertEquals(1, items.size());
		assertItem(items.get(0), "乐享4G", "国内流量", 2097152, 1048576);
		assertEquals(0, new JsonUtil().analyze_ByJson_ToFloat2(reply.replace("查询成功", "查询失败")).size());
	}

	@Test
	public void severalProductsGiveOneItemPerDataItem() {
		String reply = "{\"ResultMsg\":\"查询成功\",\"Product_OFF_info\":[{\"Product_OFF_Name\":\"乐享4G\","
				+ "\"Respond-Ratable-Query\":[{\"Owner-Type\":\"1\",\"UnitType_Id\":\"3\",\"Ratable-Resource-name\":\"国内流量\","
				+ "\"Ratable_Amount\":\"1048576\",\"Balance-Amount\":\"524288\"},{\"Owner-Type\":\"1\",\"UnitType_Id\":\"3\","
				+ "\"Ratable-Resource-name\":\"省内流量\",\"Ratable_Amount\":\"102400\",\"Balance-Amount\":\"0\"}]},"
				+ "{\"Product_OFF_Name\":\"夜游包\",\"Respond-Ratable-Query\":{\"Owner-Type\":\"1\",\"UnitType_Id\":\"3\","
				+ "\"Ratable-Resource-name\":\"闲时流量\",\"Ratable_Amount\":\"1048576\",\"Balance-Amount\":\"1048576\"}}]}";

		List<FlowDetail> items = new JsonUtil().analyze_ByJson_ToFloat2(reply);

		assertEquals(3, items.size());
		assertItem(items.get(0), "乐享4G", "国内流量", 1048576, 524288);
		assertItem(items.get(1), "乐享4G", "省内流量", 102400, 0);
		assertItem(items.get(2), "夜游包", "闲时流量", 1048576, 1048576);
	}
}
