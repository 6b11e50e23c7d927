/*
 * Download record: numeric id, name, source URL and local save path.
 */
package com.valtetor.flow.pojo;

/**
 * 下载的应用
 */
public class App {
	public int appId;
	public String appName;
	public String downUrl;
	public String saveFile;
}
