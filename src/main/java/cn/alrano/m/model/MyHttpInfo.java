/*
 * Mutable envelope for one interface reply; callers read the status flag and message, and must
 * parse the data string again themselves because it holds text, not objects.
 */
package cn.alrano.m.model;

/**
 * 接口返回的统一结构：status、data（常为嵌套的JSON文本）、msg
 */
public class MyHttpInfo {

	private boolean status;
	private String data;
	private String msg;

	public MyHttpInfo() {
	}

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
