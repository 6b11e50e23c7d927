/*
 * Top level of the package tree: a category title over a list of Flow groups; unlike Flow and
 * PkgItem it is not Serializable.
 */
package com.valtetor.flow.pojo.flpkg;

import java.util.List;

/**
 * 流量包类别
 */
public class Flowtype {
	private String typetitle;
	private List<Flow> flows;

	public String getTypetitle() {
		return typetitle;
	}

	public void setTypetitle(String typetitle) {
		this.typetitle = typetitle;
	}

	public List<Flow> getFlows() {
		return flows;
	}

	public void setFlows(List<Flow> flows) {
		this.flows = flows;
	}
}
