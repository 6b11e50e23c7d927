package cn.osndroid.cttms.model;

/**
 * Stand-in for the cttms HTTP helper library (not served by any registry): a request to send
 * with HttpUtils.
 */
public class HttpRequest {
	private final String url;

	public HttpRequest(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
