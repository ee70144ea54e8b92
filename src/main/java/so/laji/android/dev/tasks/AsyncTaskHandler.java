/*
 * Callbacks for a background task's start, progress and cancellation, and for its end as either
 * finish or failure with its exception.
 */
package so.laji.android.dev.tasks;

/**
 * @Description: 后台任务执行的接口
 */
public interface AsyncTaskHandler<Params, Progress, Result> {

	public void onTaskStart();

	public void onTaskFinish(Result result);

	public void onTaskFailed(Result result, Exception e);

	public void onTaskProgress(Progress... progress);

	public void onTaskCancelled();

}
