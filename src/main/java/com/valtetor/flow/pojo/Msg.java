/*
 * Query result: result and msg strings plus a list of ReducePoint records.
 */
package com.valtetor.flow.pojo;

import java.util.List;

/**
 * 积分记录的查询结果
 */
public class Msg {
	public String result;
	public String msg;
	public List<ReducePoint> object;
}
