/*
 * Base task that times each run from onPreExecute to onPostExecute and, if the run was not
 * cancelled, logs the elapsed milliseconds under taskName(). Both completion and cancellation
 * dismiss dialog when it is showing. Subclasses supply dialog and exception.
 */
package so.laji.android.dev.tasks;

import android.app.Dialog;
import android.os.AsyncTask;

import so.laji.android.dev.log.Logger;

public abstract class BaseAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

	protected Dialog dialog;
	protected Exception exception;
	private long beginTime = 0L;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		beginTime = System.currentTimeMillis();
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (!isCancelled()) {
			// With beginTime 1000 and a current time of 1250, this logs taskName() followed by
			// 250ms.
			Logger.d(taskName(), " 执行时间：",
					(System.currentTimeMillis() - beginTime), "ms");
			beginTime = 0L;
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		Logger.d(taskName(), "---关闭!");
	}

	protected abstract String taskName();

}
