package cn.alrano.m.utils;

/**
 * 数据库相关类的标记接口
 */
public interface DbConfig {
}
