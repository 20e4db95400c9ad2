/*
 * Splits a raw result string into its three fields with one regular expression. Keys that are
 * present are filled and the rest stay null; every field stays null for a null input.
 */
package cn.alrano.m.zfb;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果，解析 "resultStatus={9000};result={...};memo={...}"（顺序不限）。
 * resultStatus：9000 成功，8000 处理中，其它失败
 */
public class PayResult {

	/**
	 * The lazy value ends only at a closing brace followed by ";" and a known key, or by the end
	 * of input, so braces inside a value are kept: in "result={a{b}};memo={}" result is "a{b}".
	 * DOTALL lets values span lines.
	 */
	private static final Pattern ITEM = Pattern.compile(
			"(resultStatus|result|memo)=\\{(.*?)\\}(?=;(?:resultStatus|result|memo)=|$)", Pattern.DOTALL);

	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		Matcher m = ITEM.matcher(rawResult.trim());
		while (m.find()) {
			// A key that appears twice keeps its last value.
			if ("resultStatus".equals(m.group(1))) {
				resultStatus = m.group(2);
			} else if ("result".equals(m.group(1))) {
				result = m.group(2);
			} else {
				memo = m.group(2);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}
}
