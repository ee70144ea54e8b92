/*
 * Adds an AsyncTaskHandler to BaseAsyncTask and forwards start, progress, completion and
 * cancellation to it after the base class's own steps. The handler is attached only through
 * execute(handler, params), which stores it before the task starts so that onPreExecute can call
 * onTaskStart.
 */
package so.laji.android.dev.tasks;

import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executors;

/**
 * @Description: 封装Handler
 */
public abstract class BaseHandlerAsyncTask<Params, Progress, Result> extends
		BaseAsyncTask<Params, Progress, Result> {
	private AsyncTaskHandler<Params, Progress, Result> taskHandler;
	protected RefreshType refreshType = RefreshType.NormalRefresh;

	public AsyncTask<Params, Progress, Result> execute(
			AsyncTaskHandler<Params, Progress, Result> handler, Params... params) {
		taskHandler = handler;
		// Above Honeycomb each call gets a new cached thread pool, so this task runs in parallel
		// instead of on the default serial executor.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			return super.executeOnExecutor(Executors.newCachedThreadPool(),
					params);
		} else
			return super.execute(params);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (this.taskHandler != null)
			this.taskHandler.onTaskStart();
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		// A subclass that set exception during the run reports failure along with whatever result
		// it returned; otherwise finish is reported.
		if (this.exception != null && this.taskHandler != null) {
			this.taskHandler.onTaskFailed(result, exception);
		} else if (this.taskHandler != null) {
			this.taskHandler.onTaskFinish(result);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (this.taskHandler != null)
			this.taskHandler.onTaskCancelled();
	}

	@Override
	protected void onProgressUpdate(Progress... values) {
		super.onProgressUpdate(values);
		if (this.taskHandler != null)
			this.taskHandler.onTaskProgress(values);
	}

	public void setRefreshType(RefreshType refreshType) {
		this.refreshType = refreshType;
	}
}
