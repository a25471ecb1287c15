/*
 * Holds base server URLs, each ending in a slash so that a path such as Common.aspx can be
 * appended directly. GlobalVariable uses publicIP as its serverAddress.
 */
package com.tx.tongxun.base;

public class IPTool {
	/** 公用 **/
	public static final String publicIP = "http://app.schoolchat.example/";
	/** 内部测试 **/
	public static final String interiorIP = "http://192.168.1.50:8005/";
	/** 公用 圈,图片（测试） **/
	public static final String interiopYun ="http://apptest.schoolchat.example/";
	/** 图片（平时内部测试） **/
	public static final String interiopth ="http://tchtest.schoolchat.example/";
	/** 圈，图片（内部测试） **/
	public static final String interiorH = "http://192.168.1.50:8017/";

    public static final String publicnew ="http://dev.app.schoolchat.example/";

}
