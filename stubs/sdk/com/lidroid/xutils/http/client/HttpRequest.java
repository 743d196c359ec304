// Working replacement for xUtils 2's HttpRequest: only its method names (VoteServer sends GET).
package com.lidroid.xutils.http.client;

public class HttpRequest {

	/**
	 * Only GET, whereas xUtils' HttpMethod also has POST, PUT, DELETE and more.
	 */
	public enum HttpMethod {
		GET
	}
}
