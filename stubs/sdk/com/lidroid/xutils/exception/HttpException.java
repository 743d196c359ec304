// Working replacement for xUtils 2's HttpException: why a request failed (VoteServer's onFailure).
package com.lidroid.xutils.exception;

/**
 * Unlike xUtils' HttpException, this has no exception code, so the HTTP status is only in the
 * message.
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
