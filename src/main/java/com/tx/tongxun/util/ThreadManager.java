package com.tx.tongxun.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程管理类
 * <p>
 * Each name owns one single-thread pool, so the tasks sent under one name run one after another
 * in the order they were sent. getLongPool() is one shared pool with several threads for work
 * that need not wait for other tasks.
 */
public class ThreadManager {

	/** Name of the pool used by getSinglePool() without a name. */
	public static final String DEFAULT_SINGLE_POOL_NAME = "DEFAULT_SINGLE_POOL_NAME";

	private static ThreadPoolProxy mLongPool = null;

	private static final Map<String, ThreadPoolProxy> mMap = new HashMap<String, ThreadPoolProxy>();

	/** 获取多线程池 */
	public static synchronized ThreadPoolProxy getLongPool() {
		if (mLongPool == null) {
			mLongPool = new ThreadPoolProxy(5, 5, 5000L);
		}
		return mLongPool;
	}

	/** 获取默认的单线程池 */
	public static ThreadPoolProxy getSinglePool() {
		return getSinglePool(DEFAULT_SINGLE_POOL_NAME);
	}

	/** 获取名为name的单线程池，不存在时创建 */
	public static synchronized ThreadPoolProxy getSinglePool(String name) {
		ThreadPoolProxy singlePool = mMap.get(name);
		if (singlePool == null) {
			singlePool = new ThreadPoolProxy(1, 1, 5000L);
			mMap.put(name, singlePool);
		}
		return singlePool;
	}

	/**
	 * Wraps one executor. The executor is created on the first execute and again on the first
	 * execute after a shutdown, so a pool that was shut down can be used again at once.
	 */
	public static class ThreadPoolProxy {
		private ThreadPoolExecutor mPool;
		private int mCorePoolSize;
		private int mMaximumPoolSize;
		private long mKeepAliveTime;

		private ThreadPoolProxy(int corePoolSize, int maximumPoolSize, long keepAliveTime) {
			mCorePoolSize = corePoolSize;
			mMaximumPoolSize = maximumPoolSize;
			mKeepAliveTime = keepAliveTime;
		}

		/** 执行任务，任务按提交顺序排队 */
		public synchronized void execute(Runnable run) {
			if (run == null) {
				return;
			}
			if (mPool == null || mPool.isShutdown()) {
				mPool = new ThreadPoolExecutor(mCorePoolSize, mMaximumPoolSize,
						mKeepAliveTime, TimeUnit.MILLISECONDS,
						new LinkedBlockingQueue<Runnable>());
				// Idle threads end after the keep-alive time, so unused named pools hold no thread.
				mPool.allowCoreThreadTimeOut(true);
			}
			mPool.execute(run);
		}

		/** 关闭线程池：丢弃排队中的任务并中断正在执行的任务 */
		public synchronized void shutdown() {
			if (mPool != null && !mPool.isShutdown()) {
				mPool.shutdownNow();
			}
			mPool = null;
		}
	}
}
