/*
 * Stand-in for the JMessage IM SDK (cn.jpush.im), which is not on a public registry:
 * its copy of Bolts' Continuation (the step run after a Task).
 */
package cn.jpush.im.android.bolts;

public interface Continuation<TTaskResult, TContinuationResult> {

	TContinuationResult then(Task<TTaskResult> task) throws Exception;
}
