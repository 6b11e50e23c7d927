package cn.osndroid.cttms.model;

/**
 * Stand-in for the cttms HTTP helper library (not served by any registry): the answer to a
 * request, its body empty when the request failed.
 */
public class HttpResponse {
	private final String responseBody;

	public HttpResponse(String responseBody) {
		this.responseBody = responseBody;
	}

	public String getResponseBody() {
		return responseBody;
	}
}
