package com.app.campus.service;

/**
 * RestUtil 的请求结果: HTTP status code and response body.
 * The codes are Integer objects, so HTTP_RESPONSE_RESULT_200.equals(..) can be called on them.
 */
public class HttpRes {

	/**
	 * Compare with HTTP_RESPONSE_RESULT_200.equals(code), not ==, because boxed values outside
	 * -128..127 are separate objects.
	 */
	public static final Integer HTTP_RESPONSE_RESULT_200 = 200;
	public static final Integer HTTP_RESPONSE_RESULT_401 = 401;
	public static final Integer HTTP_RESPONSE_RESULT_500 = 500;

	private Integer resultCode;
	private String result;

	public Integer getResultCode() {
		return resultCode;
	}

	public void setResultCode(Integer resultCode) {
		this.resultCode = resultCode;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	@Override
	public String toString() {
		// Prints the whole body, which can be long.
		return "HttpRes{" +
				"resultCode=" + resultCode +
				", result=" + result +
				'}';
	}
}
