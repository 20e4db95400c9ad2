/*
 * Null-tolerant list checks: a null list has size 0 and counts as empty.
 */
package cn.alrano.m.utils;

import java.util.List;

/**
 * 列表工具，null 视为空列表
 */
public class ListUtils {

	public static int getSize(List<?> list) {
		return list == null ? 0 : list.size();
	}

	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}
}
