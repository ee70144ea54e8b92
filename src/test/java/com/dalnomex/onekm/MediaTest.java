/*
 * Drives the camera, album, video and QR-scan bridge calls through Start and answers each started
 * activity with a generated 1280×960 PNG via @result. The app reports a url on the local server at
 * localhost:8192/tmp, and served fetches it. The fetched bytes are then compared with the PNG or
 * decoded to read their width.
 */
package com.dalnomex.onekm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Camera, album, video and QR scan, and the local server that hands the page its files. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	Start host = new Start();
	File photo;

	@Before
	public void setUp() throws Exception {
		host.launch();
		photo = folder.newFile("photo.png");
		// The image is 1280 wide so that the uncropped paths, which must come back 640 wide,
		// differ from the untouched file.
		ImageIO.write(new BufferedImage(1280, 960, BufferedImage.TYPE_INT_RGB), "png", photo);
	}

	/** Checks the callback and returns the bytes that the local server serves at its url. */
	byte[] served(String out, String method, String key) throws Exception {
		// matches() needs the whole output to be exactly one load line, so any extra start or tip
		// line from settle fails the check; group 1 is the served url.
		Matcher m = Pattern.compile("load javascript:cb\\." + method + "\\('\\{\"result\":\"true\",\"" + key
				+ "\":\"(http://localhost:8192/tmp/\\d+\\.(jpg|mp4))\"}'\\)\n").matcher(out);
		assertTrue(out, m.matches());
		return new URL(m.group(1)).openStream().readAllBytes();
	}

	int servedWidth(String out, String method) throws Exception {
		return ImageIO.read(new ByteArrayInputStream(served(out, method, "photo_url"))).getWidth();
	}

	@Test
	public void camera() throws Exception {
		host.exec("cameraOpen {\"is_cut\":\"true\",\"callback_obj_name\":\"cb\"}");
		assertArrayEquals(Files.readAllBytes(photo.toPath()),
				served(host.exec("@result -1 " + photo), "cameraOpen", "photo_url"));

		host.exec("cameraOpen {\"is_cut\":\"false\",\"callback_obj_name\":\"cb\"}");
		// With is_cut false the served image is scaled down: 1280 in gives 640 out.
		assertEquals(640, servedWidth(host.exec("@result -1 " + photo), "cameraOpen"));

		host.exec("cameraOpen {\"is_cut\":\"true\",\"callback_obj_name\":\"cb\"}");
		// Code 0 is RESULT_CANCELED, so @result skips the copy and the app shows only a tip, with
		// no callback.
		assertEquals("tip 取消了\n", host.exec("@result 0 " + photo));

		host.exec("cameraOpen {\"is_cut\":\"true\",\"callback_obj_name\":\"cb\"}");
		// Deleting the EXTRA_OUTPUT file before an OK result that has no data makes the app call
		// back with result false.
		Uri output = host.forResult.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		new File(output.getPath()).delete();
		shadowOf(host.activity).receiveResult(host.forResult.intent, Activity.RESULT_OK, null);
		assertEquals("load javascript:cb.cameraOpen('{\"result\":\"false\"}')\n", host.settle());
	}

	@Test
	public void album() throws Exception {
		// settle prints extras in sorted key order, hence aspectX, aspectY, crop, then output.
		assertTrue(host.exec("albumOpen {\"is_cut\":\"true\",\"width\":\"200\",\"height\":\"100\",\"callback_obj_name\":\"cb\"}")
				.contains("start android.intent.action.GET_CONTENT aspectX=200 aspectY=100 crop=true output=file:"));
		assertArrayEquals(Files.readAllBytes(photo.toPath()),
				served(host.exec("@result -1 " + photo), "albumOpen", "photo_url"));

		host.exec("albumOpen {\"is_cut\":\"false\",\"callback_obj_name\":\"cb\"}");
		assertEquals(640, servedWidth(host.exec("@result -1 " + photo), "albumOpen"));
		// The picked file must still exist after its scaled copy has been served.
		assertTrue("the picked photo stays", photo.exists());

		host.exec("albumOpen {\"is_cut\":\"false\",\"callback_obj_name\":\"cb\"}");
		// An OK result with null data gives a tip and no callback.
		shadowOf(host.activity).receiveResult(host.forResult.intent, Activity.RESULT_OK, null);
		assertEquals("tip 没有取到图片\n", host.settle());
	}

	@Test
	public void video() throws Exception {
		assertTrue(host.exec("videoRecord {\"second\":15,\"callback_obj_name\":\"cb\"}")
				.startsWith("start android.media.action.VIDEO_CAPTURE android.intent.extra.durationLimit=15 "));
		assertArrayEquals(Files.readAllBytes(photo.toPath()),
				served(host.exec("@result -1 " + photo), "videoRecord", "video_url"));
	}

	@Test
	public void scanQrcode() throws Exception {
		// settle prints getShortClassName, which is relative to the package, hence the leading
		// dot.
		assertEquals("start .main.activitys.CaptureActivity\n", host.exec("scanQrcode {\"callback_obj_name\":\"qr\"}"));
		// The QR code's text comes back whole, with its apostrophe escaped as \' inside the
		// single-quoted JavaScript argument.
		assertEquals("load javascript:qr.scanQrcode('{\"qrcode\":\"扫码 it\\'s 1km\"}')\n", host.exec("@scan 扫码 it's 1km"));
	}
}
