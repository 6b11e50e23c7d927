/*
 * Holds four string fields, avaiFlows, ifResult, receipts and ifResultInfo, each with a plain
 * getter and setter; nothing is parsed or checked here, so even numeric values stay text, and each
 * starts as null.
 */
package com.valtetor.flow.pojo;

/**
 * 流量银行账户
 */
public class LLyh {
	private String avaiFlows;
	private String ifResult;
	private String receipts;
	private String ifResultInfo;

	public String getAvaiFlows() {
		return avaiFlows;
	}

	public void setAvaiFlows(String avaiFlows) {
		this.avaiFlows = avaiFlows;
	}

	public String getIfResult() {
		return ifResult;
	}

	public void setIfResult(String ifResult) {
		this.ifResult = ifResult;
	}

	public String getReceipts() {
		return receipts;
	}

	public void setReceipts(String receipts) {
		this.receipts = receipts;
	}

	public String getIfResultInfo() {
		return ifResultInfo;
	}

	public void setIfResultInfo(String ifResultInfo) {
		this.ifResultInfo = ifResultInfo;
	}
}
