/*
 * Sends debug-only messages to Android's Log under a tag naming the calling file, method and line,
 * and appends them to a file once setLogPath has given a path. Each level method checks
 * BaseConfig.isDebug() and passes the text plus a TYPE label to buildMessage. buildMessage reads
 * its caller's stack frame, builds the tag in a pooled StringBuilder and picks the Log call by
 * label. Errors raised inside logging go to exception.
 */
package so.laji.android.dev.log;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.NoSuchElementException;

import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.StackObjectPool;
import org.apache.log.StringBuilderFactory;

import so.laji.android.dev.BaseConfig;

/**
 * @Description: 日志管理类
 */
public class Logger {

	/**
	 * Level labels: buildMessage matches the label it gets against these, so index 0 goes to
	 * Log.d, 1 to Log.i, 2 to Log.e, 3 to Log.v and 4 to Log.w.
	 */
	private static String[] TYPE = { "DEBUG", "INFO", "ERROR", "VERBOSE",
			"WARN" };

	private static final String ERROR = "--WARNING--EXCEPTION--";

	private static String logPath = null;

	private static StringBuilderFactory factory = new StringBuilderFactory();
	/**
	 * Shared pool keeping up to 10 idle StringBuilders, borrowed by buildMessage and the varargs
	 * methods and handed back in their finally blocks.
	 */
	private static ObjectPool<StringBuilder> pool = new StackObjectPool<StringBuilder>(
			factory, 10);

	public static void i(Object msg) {
		if (BaseConfig.isDebug() && msg != null) {
			try {
				Logger.buildMessage(msg.toString(), Logger.TYPE[1]);
			} catch (Exception e) {
				Logger.exception(e);
			}
		}
	}

	public static void w(Object msg) {
		if (BaseConfig.isDebug() && msg != null) {
			try {
				Logger.buildMessage(msg.toString(), Logger.TYPE[4]);
			} catch (Exception e) {
				Logger.exception(e);
			}
		}
	}

	public static void d(Object msg) {
		if (BaseConfig.isDebug() && msg != null)
			Logger.buildMessage(msg.toString(), TYPE[0]);
	}

	/**
	 * Appends every non-null argument with no separator, so d("id=", 5, null, "ms") logs "id=5ms".
	 */
	public static void d(Object... msgs) {
		if (BaseConfig.isDebug() && msgs != null) {
			StringBuilder msg = null;
			try {
				msg = pool.borrowObject();
				for (Object s : msgs) {
					if (s != null) {
						if (s instanceof String) {
							msg.append((String) s);
						} else
							msg.append(s);
					}
				}
				Logger.buildMessage(msg.toString(), TYPE[0]);
			} catch (Exception e) {
				Logger.exception(e);
			} finally {
				try {
					pool.returnObject(msg);
				} catch (Exception ex) {
					Logger.exception(ex);
				}
			}
		}
	}

	public static void i(Object... msgs) {
		if (BaseConfig.isDebug() && msgs != null) {
			StringBuilder msg = null;
			try {
				msg = pool.borrowObject();
				for (Object s : msgs) {
					if (s != null) {
						if (s instanceof String) {
							msg.append((String) s);
						} else
							msg.append(s);
					}
				}
				Logger.buildMessage(msg.toString(), TYPE[1]);
			} catch (Exception e) {
				Logger.exception(e);
			} finally {
				try {
					pool.returnObject(msg);
				} catch (Exception ex) {
					Logger.exception(ex);
				}
			}
		}
	}

	public static void e(String msg, Throwable t) {
		if (BaseConfig.isDebug())
			Logger.buildMessage(msg + "\n" + Log.getStackTraceString(t), TYPE[2]);
	}

	public static void e(String msg) {
		if (BaseConfig.isDebug())
			Logger.buildMessage(msg, TYPE[2]);
	}

	public static void v(String msg) {
		if (BaseConfig.isDebug())
			Logger.buildMessage(msg, TYPE[3]);
	}

	/**
	 * Logs the trace at error level between two debug banner lines under the ERROR tag. Unlike the
	 * level methods it runs whether or not debug is on.
	 */
	public static void exception(Throwable e) {
		Log.d(ERROR, "〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓");
		Log.e(ERROR, getStack(e));
		Log.d(ERROR, "〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓");
	}

	/**
	 * Prints the trace into an in-memory stream and returns it as text, or e.toString() if that
	 * fails. A null e yields null, and in debug the result is also appended to the log file.
	 */
	public static String getStack(Throwable e) {
		String stacktrace = null;
		if (e != null) {
			ByteArrayOutputStream baas = null;
			PrintStream ps = null;
			try {
				baas = new ByteArrayOutputStream();
				ps = new PrintStream(baas);
				e.printStackTrace(ps);
				stacktrace = baas.toString();
				baas.close();
				ps.close();
			} catch (Exception eex) {
				stacktrace = e.toString();
			}
		}
		if (BaseConfig.isDebug()) {
			Logger.writeFile(stacktrace);
		}
		return stacktrace;
	}

	private static void buildMessage(String msg, String type) {
		// Index 0 is this method and 1 the public level method, so 2 is the code that called
		// Logger; this holds only while each level method calls buildMessage directly.
		StackTraceElement caller = new Throwable().fillInStackTrace()
				.getStackTrace()[2];
		StringBuilder buffer = null;
		try {
			buffer = pool.borrowObject();
			buffer.append(caller.getFileName().replaceAll("\\.java", ""))
					.append(":");
			buffer.append(caller.getMethodName()).append("(")
					.append(caller.getLineNumber()).append(") ");
			if (TYPE[0].equals(type)) {
				Log.d(buffer.toString(), msg);
			} else if (TYPE[1].equals(type)) {
				Log.i(buffer.toString(), msg);
			} else if (TYPE[2].equals(type)) {
				Log.e(buffer.toString(), msg);
			} else if (TYPE[3].equals(type)) {
				Log.v(buffer.toString(), msg);
			} else if (TYPE[4].equals(type)) {
				Log.w(buffer.toString(), msg);
			}
			if (BaseConfig.isDebug()) {
				Logger.writeFile(buffer.toString() + msg);
			}
		} catch (NoSuchElementException e) {
			Logger.exception(e);
		} catch (IllegalStateException e) {
			Logger.exception(e);
		} catch (Exception e) {
			Logger.exception(e);
		} finally {
			try {
				pool.returnObject(buffer);
			} catch (Exception ex) {
				Logger.exception(ex);
			}
		}
	}

	/**
	 * Opens logPath in append mode for each message and writes it after a newline. Nothing is
	 * written until setLogPath gives a path, and I/O errors are only printed.
	 */
	private static void writeFile(String msg) {
		try {
			if (logPath != null) {
				FileWriter fw = new FileWriter(new File(logPath), true);
				try {
					fw.write("\n" + msg);
				} finally {
					fw.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns file output on for writeFile; passing null turns it off again.
	 */
	public static void setLogPath(String path) {
		logPath = path;
	}
}
