package net.tsz.afinal.http;

/**
 * Stand-in for the afinal library's HTTP callback (not served by any registry): the callback
 * that a download reports to; the download itself is the app's own listener.DownloadFile.
 */
public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
