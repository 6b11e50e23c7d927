/*
 * Leaf of the Flowtype, Flow, PkgItem tree: one package's display strings and its smscode, each
 * set separately and null until set. It is Serializable along with Flow, so a whole group can go
 * through Java serialization. Every field is a String, and any new field must also be serializable
 * for that to keep working.
 */
package com.valtetor.flow.pojo.flpkg;

import java.io.Serializable;

/**
 * 流量包：图标、颜色、说明和订购短信
 */
public class PkgItem implements Serializable {
	private String icon;
	private String btnbg;
	private String pkgcare;
	private String pkgcolor;
	private String pkgconfirm;
	private String pkgexplain;
	private String smscode;
	private String pkgname;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setBtnbg(String btnbg) {
		this.btnbg = btnbg;
	}

	public String getPkgcare() {
		return pkgcare;
	}

	public void setPkgcare(String pkgcare) {
		this.pkgcare = pkgcare;
	}

	public String getPkgcolor() {
		return pkgcolor;
	}

	public void setPkgcolor(String pkgcolor) {
		this.pkgcolor = pkgcolor;
	}

	public String getPkgconfirm() {
		return pkgconfirm;
	}

	public void setPkgconfirm(String pkgconfirm) {
		this.pkgconfirm = pkgconfirm;
	}

	public String getPkgexplain() {
		return pkgexplain;
	}

	public void setPkgexplain(String pkgexplain) {
		this.pkgexplain = pkgexplain;
	}

	public String getSmscode() {
		return smscode;
	}

	public void setSmscode(String smscode) {
		this.smscode = smscode;
	}

	public String getPkgname() {
		return pkgname;
	}

	public void setPkgname(String pkgname) {
		this.pkgname = pkgname;
	}
}
