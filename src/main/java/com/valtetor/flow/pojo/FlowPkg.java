/*
 * Serializable package record; state starts as "" rather than null, unlike its other strings.
 */
package com.valtetor.flow.pojo;

import java.io.Serializable;

/**
 * 流量包
 */
public class FlowPkg implements Serializable {
	public int lb;
	public String pkgid;
	public int dgid;
	public String package_content;
	public String content;
	public String xq;
	public int price;
	public int isOrder;
	public int jcb_num;
	public String state = "";
}
