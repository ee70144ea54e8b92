/*
 * Default AsyncTaskHandler that ignores start and progress and dismisses dialog, if it is showing,
 * on finish, failure or cancellation. Subclasses assign dialog and override the callbacks they
 * need.
 */
package so.laji.android.dev.tasks.impl;

import android.app.Dialog;
import android.content.Context;

import so.laji.android.dev.tasks.AsyncTaskHandler;

/**
 * @Description: 后台任务执行的接口实现
 */
public class TaskHandlerImpl<Params, Progress, Result> implements
		AsyncTaskHandler<Params, Progress, Result> {

	@SuppressWarnings("unused")
	private Context context;
	/**
	 * Null by default, in which case the callbacks do nothing. Subclasses set it to have it closed
	 * when the task ends.
	 */
	protected Dialog dialog;

	public TaskHandlerImpl(Context context) {
		this.context = context;
	}

	@Override
	public void onTaskStart() {
	}

	@Override
	public void onTaskFailed(Result result, Exception e) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onTaskProgress(Progress... progress) {
	}

	@Override
	public void onTaskFinish(Result result) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onTaskCancelled() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
