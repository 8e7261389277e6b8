/*
 * Builds a ThreadPoolExecutor whose threads come from LowPriorityThreadFactory, choosing the work
 * queue by Android API level.
 */
package com.PrileNex.mosaicplayer;

import android.annotation.SuppressLint;
import android.os.Build;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolFactory
{
    @SuppressLint("NewApi")
    public static ThreadPoolExecutor createThreadPool(int coreSize, int maxSize, long keepAliveTime, TimeUnit timeUnit, boolean dropUnusedThreads)
    {
        ThreadPoolExecutor executor;
        // Below API 9 a BoundedBlockingDeque is used and dropUnusedThreads is ignored, since
        // allowCoreThreadTimeOut only exists from API 9 on.
        if (Build.VERSION.SDK_INT < 9)
            executor = new ThreadPoolExecutor(coreSize, maxSize, keepAliveTime, timeUnit, new BoundedBlockingDeque(), new LowPriorityThreadFactory());
        else
        {
            executor = new ThreadPoolExecutor(coreSize, maxSize, keepAliveTime, timeUnit, new PrependingDeque(), new LowPriorityThreadFactory());
            executor.allowCoreThreadTimeOut(dropUnusedThreads);
        }

        return executor;
    }
}
