/*
 * Robolectric tests for the shared framework: HttpUtils against a local HTTP server, Logger's file
 * output, and how BaseHandlerAsyncTask reports to a TaskHandlerImpl. server() starts a fresh
 * server for a test, with paths that succeed, fail with 404, drop a connection or cut a body
 * short. The HTTP tests check the returned text, the null or empty results for error statuses, and
 * that error replies give their connections back.
 */
package com.dalnomex.onekm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.dalnomex.onekm.config.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import so.laji.android.dev.httpclient.HttpResult;
import so.laji.android.dev.httpclient.HttpUtils;
import so.laji.android.dev.log.Logger;
import so.laji.android.dev.tasks.BaseHandlerAsyncTask;
import so.laji.android.dev.tasks.impl.TaskHandlerImpl;

/** The framework's HTTP client, logger and tasks. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** /ok echoes header X-A and the body, gzipped when asked, 304 for etag e1; /flaky drops its first connection; /cut drops its
	 * body; others 404. */
	String server() throws IOException {
		// Counts requests to /flaky so that only the first one goes unanswered.
		AtomicInteger flaky = new AtomicInteger();
		return Loopback.serve((exchange, body) -> {
			String path = exchange.getRequestURI().getPath();
			// getImg on /flaky is expected to return the body anyway, so it has to try again after
			// this.
			if (path.equals("/flaky") && flaky.getAndIncrement() == 0) {
				return;
			}
			if (path.equals("/cut")) {
				// Promises 100 bytes and sends none, so reading the body fails.
				exchange.sendResponseHeaders(200, 100);
				return;
			}
			// Any path sent with etag e1 gets an empty 304, before a body is built.
			if ("e1".equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
				Loopback.reply(exchange, 304, new byte[0]);
				return;
			}
			// The leading é reads back correctly only if the client decodes the reply as UTF-8;
			// after it come the X-A header, or null if absent, a newline and the request body.
			byte[] reply = ("é" + exchange.getRequestHeaders().getFirst("X-A") + "\n" + new String(body, StandardCharsets.UTF_8))
					.getBytes(StandardCharsets.UTF_8);
			// The reply is compressed only when the request asks with exactly "gzip", so the
			// client must decompress it in that case.
			if ("gzip".equals(exchange.getRequestHeaders().getFirst("Accept-Encoding"))) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
					gzip.write(reply);
				}
				exchange.getResponseHeaders().add("Content-Encoding", "gzip");
				reply = zipped.toByteArray();
			}
			// Unknown paths still get a body, but with status 404.
			Loopback.reply(exchange, path.equals("/ok") || path.equals("/flaky") ? 200 : 404, reply);
		});
	}

	@Test
	public void getRequests() throws Exception {
		String url = server();
		List<BasicNameValuePair> headers = Arrays.asList(new BasicNameValuePair("X-A", "1"));
		// Returns an HttpResult for a 200 and null for a 404, and sends the header as X-A=1.
		assertEquals("é1\n", HttpUtils.get(url + "/ok", headers).getContent());
		assertNull(HttpUtils.get(url + "/no", headers));
		assertEquals("é1\n", HttpUtils.getContent(url + "/ok", headers));
		assertEquals("énull\n", HttpUtils.getContent(url + "/ok"));
		assertNull(HttpUtils.getContent(url + "/no"));
		// A cut-off body ends in an exception rather than a partial result.
		assertThrows(Exception.class, () -> HttpUtils.get(url + "/cut", headers));
		// getImg returns the raw bytes even though the first connection was dropped.
		assertArrayEquals("énull\n".getBytes(StandardCharsets.UTF_8), HttpUtils.getImg(url + "/flaky"));
	}

	/** Error replies give their connections back to the shared client's pool of two, or the third call finds none. */
	@Test
	public void formPosts() throws Exception {
		String url = server();
		List<BasicNameValuePair> form = Arrays.asList(new BasicNameValuePair("a", "1 2"));
		HttpResult result = HttpUtils.post(url + "/ok", form);
		assertTrue(result.isModified());
		// Form values are URL-encoded, so the space in "1 2" arrives as +.
		assertEquals("énull\na=1+2", result.getContent());
		// This overload takes a timeout and an etag; etag e1 gives a 304, which is reported as
		// modified false.
		assertFalse(HttpUtils.post(url + "/ok", 1000, form, "e1").isModified());
		// Six 404 replies in a row: with two pooled connections, a later call could not get one
		// unless each error response is released.
		for (int i = 0; i < 3; i++) {
			assertNull(HttpUtils.post(url + "/no", form));
			assertNull(HttpUtils.post(url + "/no", form, null));
		}
		List<BasicNameValuePair> gzip = Arrays.asList(new BasicNameValuePair("Accept-Encoding", "gzip"));
		// With an Accept-Encoding gzip header the String overload returns the decompressed text.
		assertEquals("énull\na=1+2", HttpUtils.post(url + "/ok", form, gzip));
		// A 304 through this overload gives null.
		assertNull(HttpUtils.post(url + "/ok", form, Arrays.asList(new BasicNameValuePair("If-None-Match", "e1"))));
	}

	@Test
	public void filePosts() throws Exception {
		String url = server();
		File file = folder.newFile("f.txt");
		Files.write(file.toPath(), "content".getBytes());
		// The text part n, with 值 intact, comes before the file part named file, which keeps the
		// name f.txt.
		String reply = HttpUtils.postFile(file, url + "/ok", Arrays.<NameValuePair>asList(new BasicNameValuePair("n", "值")));
		assertTrue(reply, reply.matches("(?s)énull\n.*name=\"n\".*值.*name=\"file\"; filename=\"f.txt\".*content.*"));
		// A null file still sends a multipart body with a boundary but no named parts.
		reply = HttpUtils.postFile(null, url + "/ok");
		assertTrue(reply, reply.startsWith("énull\n--") && !reply.contains("name="));
		for (int i = 0; i < 2; i++) {
			// postForFile returns an empty string on a 404, not null.
			assertEquals("", HttpUtils.postForFile(url + "/no", new ArrayList<NameValuePair>()));
		}
		// Pairs named upload are sent as file parts read from their paths, and a path with no file
		// is left out; other pairs become text parts after the files.
		reply = HttpUtils.postForFile(url + "/ok", Arrays.<NameValuePair>asList(new BasicNameValuePair("upload", file.getPath()),
				new BasicNameValuePair("upload", "/no/such/file"), new BasicNameValuePair("n", "值")));
		assertTrue(reply, reply.matches("(?s)énull\n[^\n]*\n[^\n]*name=\"upload\"; filename=\"f.txt\".*content.*name=\"n\".*值.*"));
		assertFalse(reply.contains("such"));
		// Inner blank lines are kept, but the final newline is dropped.
		assertEquals("a\n\nb", HttpUtils.convertStreamToString(new ByteArrayInputStream("a\n\nb\n".getBytes())));
	}

	@Test
	public void loggerWritesItsFileInDebugBuilds() throws Exception {
		Start host = new Start();
		// The app is marked debuggable before launch, the state in which Logger writes to its
		// file.
		host.app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		host.launch();
		File log = folder.newFile("log.txt");
		// Each entry starts with the caller's class:method(line), and d joins its arguments
		// without nulls, so ("a", null, 3) logs a3.
		Logger.setLogPath(log.getPath());
		Logger.d("a", null, 3);
		Logger.e("failed", new IOException("cause"));
		Logger.exception(new IOException("boom"));
		// Clearing the flag and running Config.init again turns file logging off, so the next line
		// must not appear in the file.
		host.app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
		Config.init(host.activity);
		Logger.d("not written");
		Logger.setLogPath(null);
		String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		// The file starts with a newline; e and exception each add the exception and its stack
		// trace after their entry.
		assertTrue(text, text.matches("(?s)\nFrameworkTest:loggerWritesItsFileInDebugBuilds\\(\\d+\\) a3\n"
				+ "FrameworkTest:loggerWritesItsFileInDebugBuilds\\(\\d+\\) failed\njava.io.IOException: cause\n\tat .*\njava.io.IOException: boom.*"));
		assertFalse(text.contains("not written"));
	}

	@Test
	public void tasksReportToTheirHandler() throws Exception {
		Start host = new Start();
		host.launch();
		List<String> events = new ArrayList<>();
		// Records every callback as text so the whole sequence can be compared at the end.
		TaskHandlerImpl<String, Integer, String> handler = new TaskHandlerImpl<String, Integer, String>(null) {
			public void onTaskStart() {
				events.add("start");
			}

			public void onTaskProgress(Integer... progress) {
				events.add("progress " + progress[0]);
			}

			public void onTaskFinish(String result) {
				events.add("finish " + result);
			}

			public void onTaskFailed(String result, Exception e) {
				events.add("failed " + result + " " + e.getMessage());
			}

			public void onTaskCancelled() {
				events.add("cancelled");
			}
		};
		for (String param : new String[] { "ok", "bad", "cancel" }) {
			Dialog shown = new Dialog(host.activity);
			shown.show();
			// Each task is given a dialog that is showing, and the test expects it to be dismissed
			// whatever the outcome.
			new BaseHandlerAsyncTask<String, Integer, String>() {
				{
					dialog = shown;
				}

				protected String doInBackground(String... params) {
					publishProgress(50);
					// A non-null exception turns the normal end into onTaskFailed, which gets both
					// the result and the exception.
					exception = params[0].equals("bad") ? new IOException("x") : null;
					if (params[0].equals("cancel")) {
						// cancel(false) lets doInBackground finish, but the end is reported as
						// onTaskCancelled instead of a finish.
						cancel(false);
					}
					return params[0];
				}

				protected String taskName() {
					return "test";
				}
			}.execute(handler, param);
			// Runs the queued main-thread work so that the start, progress and end callbacks are
			// delivered before the checks.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(param, shown.isShowing());
		}
		// Every run reports start and progress 50, then ends differently: finish, failed with
		// message x, or cancelled.
		assertEquals(Arrays.asList("start", "progress 50", "finish ok", "start", "progress 50", "failed bad x", "start", "progress 50",
				"cancelled"), events);
	}
}
