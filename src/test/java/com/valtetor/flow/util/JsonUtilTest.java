package com.valtetor.flow.util;

import static org.junit.Assert.assertEquals;

import com.valtetor.flow.pojo.FlowDetail;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The balance reply (E35) turned into the flow items that the home and detail screens show: the forms
 * that the replacement server does not send (a voice item among the data items, a failed query).
 */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

	@Test
	public void singleProductKeepsOnlyItsDataItems() {
		String reply = "{\"ResultMsg\":\"查询成功\",\"Product_OFF_info\":{\"Product_OFF_Name\":\"乐享4G\","
				+ "\"Respond-Ratable-Query\":[{\"Owner-Type\":\"1\",\"UnitType_Id\":\"1\",\"Ratable-Resource-name\":\"国内语音\","
				+ "\"Ratable_Amount\":\"300\",\"Balance-Amount\":\"100\"},{\"Owner-Type\":\"1\",\"UnitType_Id\":\"3\","
				+ "\"Ratable-Resource-name\":\"国内流量\",\"Ratable_Amount\":\"2097152\",\"Balance-Amount\":\"1048576\"}]}}";

		List<FlowDetail> items = new JsonUtil().parseFlowDetails(reply);

		assertEquals(1, items.size());
		FlowDetail item = items.get(0);
		assertEquals("乐享4G", item.Product_OFF_Name);
		assertEquals("国内流量", item.Ratable_Resource_name);
		assertEquals(2097152, item.Ratable_Amount);
		assertEquals(1048576, item.Balance_Amount);
		assertEquals(0, new JsonUtil().parseFlowDetails(reply.replace("查询成功", "查询失败")).size());
	}
}
