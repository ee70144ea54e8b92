package com.dalnomex.onekm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dalnomex.onekm.config.Config;
import com.dalnomex.onekm.main.activitys.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: plays the Android host and the web page under Robolectric. It launches the app's
 * launcher activity (App from the manifest), prints the url and headers that the WebView loaded,
 * then runs the file named by -Dcalls, one line at a time:
 * <pre>
 * method {json}   or   method    call the page's bridge, rf_android, as its JavaScript does
 *                              (its methods marked &#64;JavascriptInterface)
 * &#64;result CODE FILE           answer the last activity started for a result, as a camera or
 *                              gallery app would: FILE to its EXTRA_OUTPUT and as its data uri
 * &#64;scan TEXT                  run that CaptureActivity and show its camera a QR code of TEXT
 * &#64;install PACKAGE            install an app, such as WeChat (com.tencent.mm)
 * &#64;location LAT LNG           a location fix
 * </pre>
 * After each line it runs the app's background work and main looper, and prints what the call
 * returned, the url the WebView then loaded, each activity started and each tip shown.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	Application app = RuntimeEnvironment.getApplication();
	ActivityController<? extends Activity> controller;
	Activity activity;
	WebView webView;
	IntentForResult forResult;
	private String lastUrl;
	private boolean finished;
	private int toasts;

	@Test
	public void run() throws Exception {
		launch();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			if (!line.trim().isEmpty()) {
				System.out.println("> " + line);
				exec(line);
			}
		}
	}

	/** Launches the launcher activity. */
	public String launch() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	public String open(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		controller = Robolectric.buildActivity(type, intent).setup();
		activity = controller.get();
		webView = activity.findViewById(R.id.webview);
		return print("open " + shadowOf(webView).getLastLoadedUrl() + " " + shadowOf(webView).getLastAdditionalHttpHeaders())
				+ settle();
	}

	/** Runs one line of the calls file and returns what it printed. */
	public String exec(String line) throws Exception {
		String[] words = line.trim().split(" ", 2);
		String out = "";
		if (words[0].equals("@result")) {
			String[] args = words[1].split(" ", 2);
			Uri output = forResult.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			if (output != null && Integer.parseInt(args[0]) == Activity.RESULT_OK) {
				Files.copy(Paths.get(args[1]), Paths.get(output.getPath()), StandardCopyOption.REPLACE_EXISTING);
			}
			Intent data = new Intent().setData(Uri.fromFile(new File(args[1])));
			shadowOf(activity).receiveResult(forResult.intent, Integer.parseInt(args[0]), data);
		} else if (words[0].equals("@scan")) {
			scan(words[1]);
		} else if (words[0].equals("@install")) {
			PackageInfo info = new PackageInfo();
			info.packageName = words[1];
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = words[1];
			shadowOf(app.getPackageManager()).installPackage(info);
		} else if (words[0].equals("@location")) {
			String[] args = words[1].split(" ");
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(Double.parseDouble(args[0]));
			location.setLongitude(Double.parseDouble(args[1]));
			location.setTime(System.currentTimeMillis());
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		} else {
			Object bridge = shadowOf(webView).getJavascriptInterface(Config.WEB_VIEW_SCRIPT);
			for (Method method : bridge.getClass().getMethods()) {
				if (method.getName().equals(words[0]) && method.getParameterCount() == words.length - 1
						&& method.isAnnotationPresent(JavascriptInterface.class)) {
					Object result = method.invoke(bridge, (Object[]) Arrays.copyOfRange(words, 1, words.length));
					if (method.getReturnType() != void.class) {
						out = print("return " + result);
					}
				}
			}
		}
		return out + settle();
	}

	/** Runs CaptureActivity for the last request and shows its camera a QR code of text. */
	private void scan(String text) throws Exception {
		Activity capture = Robolectric.buildActivity(CaptureActivity.class, forResult.intent).setup().get();
		SurfaceView preview = (SurfaceView) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				nv21[y * size.width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(nv21);
		shadowOf(activity).receiveResult(forResult.intent, shadowOf(capture).getResultCode(),
				shadowOf(capture).getResultIntent());
	}

	/** Runs the main looper, then prints the url loaded, the activities started and the tips shown. */
	String settle() {
		shadowOf(Looper.getMainLooper()).idle();
		String out = "";
		String url = shadowOf(webView).getLastLoadedUrl();
		if (url != null && !url.equals(lastUrl) && url.startsWith("javascript:")) {
			out += print("load " + url);
		}
		lastUrl = url;
		for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null;) {
			StringBuilder line = new StringBuilder("start ").append(
					started.getComponent() != null ? started.getComponent().getShortClassName() : started.getAction());
			Bundle extras = started.getExtras();
			for (String key : extras == null ? new TreeSet<String>() : new TreeSet<>(extras.keySet())) {
				Object value = extras.get(key);
				line.append(' ').append(key).append('=').append(value instanceof byte[] ? ((byte[]) value).length + " bytes" : value);
			}
			out += print(line.toString());
		}
		for (IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null;) {
			forResult = started;
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			out += print("tip " + ShadowToast.getTextOfLatestToast());
		}
		if (activity.isFinishing() && !finished) {
			finished = true;
			out += print("finish " + activity.getClass().getSimpleName());
		}
		return out;
	}

	/** Android's media store, as far as camera intents reach it: a scan hands the file back as is. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static String print(String line) {
		System.out.println(line);
		return line + "\n";
	}
}
