package com.tx.tongxun.view;

/**
 * 日历的回调：点选日期、长按日期、翻到另一个月（月份为1～12）、日历视图建好。
 * 就是 Caldroid 库的 CaldroidListener，这里只是放到本包的名字下。
 */
public abstract class CaldroidListener extends com.roomorama.caldroid.CaldroidListener {
}
