/*
 * Bundles a what code with optional int, string, object, list, Boolean and StoryInfo arguments in
 * public fields.
 */
package cn.alrano.m.model;

import java.util.ArrayList;

/**
 * 传递信息的类
 *
 */
public class MyMessage {

    public int what;
    public int argInt1;
    public int argInt2;
    public String argStr;
    public Object obj;
    public Object tv;           //view
    public ArrayList argList;
    public Boolean argBln;
    public StoryInfo argInfo;

}
