/*
 * Stand-in for the JMessage IM SDK (cn.jpush.im), which is not on a public registry:
 * its (obfuscated) copy of Bolts' Task: a(Callable) = callInBackground, a(Continuation[, Executor]) = continueWith.
 */
package cn.jpush.im.android.bolts;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步任务: 结果就绪后依次运行其后续步骤
 */
public class Task<TResult> {

	public static final ExecutorService BACKGROUND_EXECUTOR = Executors.newCachedThreadPool();

	/** 在主线程运行 */
	public static final Executor UI_THREAD_EXECUTOR = new Executor() {
		@Override
		public void execute(Runnable command) {
			new Handler(Looper.getMainLooper()).post(command);
		}
	};

	/**
	 * Runs every command inline on the calling thread with no depth limit, unlike Bolts' immediate
	 * executor, which runs inline only up to a fixed recursion depth and then passes the command
	 * to its background executor.
	 */
	private static final Executor IMMEDIATE_EXECUTOR = new Executor() {
		@Override
		public void execute(Runnable command) {
			command.run();
		}
	};

	private boolean complete;
	private TResult result;
	private Exception error;
	private final List<Runnable> continuations = new ArrayList<Runnable>();

	/** callInBackground */
	public static <T> Task<T> a(Callable<T> callable) {
		return call(callable, BACKGROUND_EXECUTOR);
	}

	public static <T> Task<T> call(final Callable<T> callable, Executor executor) {
		final Task<T> task = new Task<T>();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					task.finish(callable.call(), null);
				} catch (Exception e) {
					task.finish(null, e);
				}
			}
		});
		return task;
	}

	/** continueWith, 在完成当前任务的线程运行 */
	public <R> Task<R> a(Continuation<TResult, R> continuation) {
		return a(continuation, IMMEDIATE_EXECUTOR);
	}

	/** continueWith */
	public <R> Task<R> a(final Continuation<TResult, R> continuation, final Executor executor) {
		final Task<R> next = new Task<R>();
		Runnable step = new Runnable() {
			@Override
			public void run() {
				executor.execute(new Runnable() {
					@Override
					public void run() {
						try {
							next.finish(continuation.then(Task.this), null);
						} catch (Exception e) {
							next.finish(null, e);
						}
					}
				});
			}
		};
		synchronized (this) {
			if (!complete) {
				continuations.add(step);
				return next;
			}
		}
		step.run();
		return next;
	}

	public synchronized TResult getResult() {
		return result;
	}

	public synchronized Exception getError() {
		return error;
	}

	private void finish(TResult result, Exception error) {
		List<Runnable> steps;
		synchronized (this) {
			this.complete = true;
			this.result = result;
			this.error = error;
			steps = new ArrayList<Runnable>(continuations);
			continuations.clear();
		}
		for (Runnable step : steps) {
			step.run();
		}
	}
}
