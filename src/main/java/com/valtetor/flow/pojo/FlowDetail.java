/*
 * Usage entry; both amounts are longs, and state is an int.
 */
package com.valtetor.flow.pojo;

/**
 * 流量明细：套餐名、流量名称、总量和剩余（K）
 */
public class FlowDetail {
	public String Product_OFF_Name;
	public String Ratable_Resource_name;
	public long Ratable_Amount;
	public long Balance_Amount;
	public int state;
}
