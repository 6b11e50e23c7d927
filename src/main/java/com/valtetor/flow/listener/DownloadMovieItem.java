/*
 * Mutable bean for one download entry, with a getter/setter pair for each field so that
 * FinalDBChen can map it to columns. String fields become TEXT columns, and int and long fields
 * become INTEGER columns. downloadFile also has a pair, but DownloadFile is not a type FinalDBChen
 * stores, so it is skipped and lives only in memory. percentage, progressCount and currentProgress
 * hold progress; downloadState and fileSize hold status.
 */
package com.valtetor.flow.listener;

/**
 * 下载任务（热门应用列表的一项），由FinalDBChen保存在download4.db
 */
public class DownloadMovieItem {
	private String movieName;// 应用名称
	private String downloadUrl;// 下载地址
	private String filePath;// 保存路径
	private String fileSize;// 总大小（格式化文本），null表示未开始下载
	private String icon;// 图标地址
	private String content;// 简介
	private String setCount;// 详情
	private String packageurl;// 包名
	private int version;// 服务器上的版本号
	private int downloadState;// 下载状态（见MyOnClick的常量）
	private String percentage;// 下载百分比，如"57%"
	/**
	 * Byte counts are long to match the long values that DownloadFile passes to onLoading;
	 * FinalDBChen stores them as INTEGER.
	 */
	private long progressCount;// 总字节数
	private long currentProgress;// 已下载字节数
	private DownloadFile downloadFile;// 正在进行的下载，不保存到数据库

	public String getMovieName() {
		return movieName;
	}

	public void setMovieName(String movieName) {
		this.movieName = movieName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSetCount() {
		return setCount;
	}

	public void setSetCount(String setCount) {
		this.setCount = setCount;
	}

	public String getPackageurl() {
		return packageurl;
	}

	public void setPackageurl(String packageurl) {
		this.packageurl = packageurl;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public String getPercentage() {
		return percentage;
	}

	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}

	public long getProgressCount() {
		return progressCount;
	}

	public void setProgressCount(long progressCount) {
		this.progressCount = progressCount;
	}

	public long getCurrentProgress() {
		return currentProgress;
	}

	public void setCurrentProgress(long currentProgress) {
		this.currentProgress = currentProgress;
	}

	public DownloadFile getDownloadFile() {
		return downloadFile;
	}

	/**
	 * Never persisted: items that FinalDBChen reads back from the database have this field null.
	 */
	public void setDownloadFile(DownloadFile downloadFile) {
		this.downloadFile = downloadFile;
	}
}
