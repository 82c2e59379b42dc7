package ble.gatt;

import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;

import java.util.ArrayDeque;
import java.util.Queue;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

/**
 * Runs GATT tasks one at a time on the handler's thread. A task returning false keeps the queue
 * busy until completeCurrent() is called from its callback.
 */
public final class HandlerCallbackQueue implements CallbackQueue{
	private boolean busy=false;
	private volatile Handler handler;
	private final Queue<Function0<Boolean>> tasks;

	public HandlerCallbackQueue(Handler sink)
	{
		handler = sink;
		tasks = new ArrayDeque<Function0<Boolean>>();
	}
	@Override
	public void shutdown()
	{
		final Handler sink = handler;
		// Cleared first, so later posts are skipped.
		handler = null;
		if(sink!=null)
		{
			Looper looper = sink.getLooper();
			if(looper!=null)
			{
				looper.quit();
			}
		}
	}
	@Override
	public void enqueue(Function0<Boolean> callback)
	{
		boolean doOnce;
		synchronized (tasks)
		{
			tasks.add(callback);
			// Only the add that makes the queue non-empty posts a drain; later tasks wait for
			// completeCurrent() to drain them.
			doOnce = tasks.size()==1;
		}
		if(doOnce)
		{
			final Handler sink = handler;
			if(sink!=null)
			{
				sink.post(new Runnable(){
					@Override
					public void run(){
						drainQueue();
					}
				});
			}
		}
	}
	@Override
	public void postDelayed(long timeout, final Function0<Unit> callback)
	{
		final Handler sink = handler;
		if(sink!=null)
		{
			sink.postDelayed(new Runnable(){
				@Override
				public void run() {
					callback.invoke();
				}
			},timeout);
		}
	}

	@Override
	public void completeCurrent()
	{
		final Handler sink = handler;
		if(sink!=null)
		{
			// Must run on the handler's looper thread, because busy is not synchronized.
			if(!Intrinsics.areEqual(Thread.currentThread(),sink.getLooper().getThread()))
			{
				throw new AssertionError();
			}
			busy=false;
			drainQueue();
		}
	}
	private void drainQueue()
	{
		if(busy)
		{
			return;
		}
		final Function0<Boolean> task;
		synchronized (tasks)
		{
			task = tasks.poll();
		}
		if(task==null)
		{
			return;
		}
		boolean done = task.invoke();
		if(done)
		{
			final Handler sink = handler;
			if(sink!=null)
			{
				sink.post(new Runnable(){
					@Override
					public void run(){
						drainQueue();
					}
				});
			}
		}
		busy = !done;
	}
}
