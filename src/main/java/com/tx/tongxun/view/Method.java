package com.tx.tongxun.view;

/**
 * 回调接口的容器，如 ActionSheet 选中某项后的回调。
 */
public class Method {

	/**
	 * 带一个参数的回调。
	 */
	public interface Action1<T> {
		void invoke(T t);
	}
}
