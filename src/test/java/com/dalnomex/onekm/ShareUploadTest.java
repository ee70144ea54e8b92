/*
 * Checks upload, share and notifications against the app launched by Start. Uploads go to a
 * Loopback server that answers according to the multipart part it receives. The share reads its
 * thumbnail from a second Loopback server. The notification test calls NotificationUtil directly
 * and inspects the PendingIntents that Robolectric recorded.
 */
package com.dalnomex.onekm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dalnomex.onekm.config.Config;
import com.dalnomex.onekm.main.activitys.MainWebViewActivity;
import com.dalnomex.onekm.utils.NotificationUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.util.ReflectionHelpers;

/** File upload, WeChat share and notifications. */
@RunWith(RobolectricTestRunner.class)
public class ShareUploadTest {

	Start host = new Start();

	@Before
	public void setUp() throws Exception {
		host.launch();
	}

	@Test
	public void fileUpload() throws Exception {
		// The list urls under localhost:8192/tmp name these files, so they are written under
		// WEB_ROOT_PATH/tmp before the calls.
		new File(Config.WEB_ROOT_PATH, "tmp").mkdirs();
		Files.write(new File(Config.WEB_ROOT_PATH, "tmp/1.jpg").toPath(), "one".getBytes());
		Files.write(new File(Config.WEB_ROOT_PATH, "tmp/2.mp4").toPath(), "two".getBytes());
		String upload = Loopback.serve((exchange, body) -> {
			String text = new String(body, StandardCharsets.UTF_8);
			// A part named 1.jpg whose body holds one gets a reply with an apostrophe and a
			// newline; any other part gets got 2.
			Loopback.reply(exchange, 200, (text.contains("name=\"file\"; filename=\"1.jpg\"") && text.contains("one") ? "it's 1\n" : "got 2").getBytes());
		});
		String call = "fileUpload {\"upload_url\":\"" + upload + "/up\",\"callback_obj_name\":\"up\",\"list\":[\"http://localhost:8192/tmp/1.jpg\"";
		// A single reply is passed through as content, with its newline escaped for JSON and its
		// backslash and quote escaped again for the JavaScript string.
		assertEquals("load javascript:up.fileUpload('{\"result\":\"true\",\"content\":\"it\\'s 1\\\\n\"}')\n", host.exec(call + "]}"));
		// Two files give content as a JSON array string of both replies in list order, so every
		// escape nests one level deeper.
		assertEquals("load javascript:up.fileUpload('{\"result\":\"true\",\"content\":\"[\\\\\"it\\'s 1\\\\\\\\n\\\\\",\\\\\"got 2\\\\\"]\"}')\n",
				host.exec(call + ",\"http://localhost:8192/tmp/2.mp4\"]}"));
		// An upload url where the request fails yields result false rather than an exception.
		assertEquals("load javascript:up.fileUpload('{\"result\":\"false\"}')\n",
				host.exec(call.replace(upload, "http://127.0.0.1:9") + "]}"));
	}

	@Test
	public void weChatShare() throws Exception {
		byte[] png = Files.readAllBytes(new File("src/main/res/drawable/ic_launcher.png").toPath());
		String pictures = Loopback.serve((exchange, body) -> Loopback.reply(exchange, 200, png));
		String share = "umengShare {\"title\":\"T\",\"content\":\"C\",\"url\":\"http://a.example/s\",\"pic_url\":\"";
		// Until the target app's package is installed via @install, the share only shows a tip and
		// starts nothing.
		assertEquals("tip 没有安装微信哟\n", host.exec(share + pictures + "/p.png\",\"type\":\"1\"}"));
		host.exec("@install com.tencent.mm");
		String out = host.exec(share + pictures + "/p.png\",\"type\":\"1\"}");
		// type 1 gives scene 0; transaction is webpage followed by digits, and thumbData is
		// checked only as a byte count.
		assertTrue(out, out.matches("start com.tencent.mm.sdk.openapi.SEND appId=YOUR_WX_APP_ID description=C scene=0 thumbData=\\d+ bytes title=T transaction=webpage\\d+ url=http://a.example/s\n"));
		// type 2 gives scene 1, and a pic_url that cannot be fetched still yields a thumbnail, so
		// a failed download does not stop the share.
		out = host.exec(share + "http://127.0.0.1:9/none.png\",\"type\":\"2\"}");
		assertTrue(out, out.matches("start com.tencent.mm.sdk.openapi.SEND .* scene=1 thumbData=\\d+ bytes .*\n"));
	}

	@Test
	public void notifications() {
		NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationUtil.sendNotification(host.app, "O1", "C", 1001L);
		NotificationUtil.sendNotification(host.app, "O2", "C", 1002L);
		NotificationUtil.sendBroadcastNotification(host.app, "B", "C", 8L);
		assertEquals(3, shadowOf(nm).getAllNotifications().size());
		// getNotification looks up by notify id: id 1 must hold the broadcast notification, whose
		// tap sends BringToFront with its sid.
		ShadowPendingIntent bringToFront = shadowOf(shadowOf(nm).getNotification(1).contentIntent);
		assertTrue(bringToFront.isBroadcastIntent());
		assertEquals("com.dalnomex.onekm.action.BringToFront", bringToFront.getSavedIntent().getAction());
		assertEquals(8L, bringToFront.getSavedIntent().getLongExtra("sid", 0));

		for (long sid = 1001; sid <= 1002; sid++) {
			String title = "O" + (sid - 1000);
			// The order notifications are found by title because their ids are not asserted here.
			Notification order = shadowOf(nm).getAllNotifications().stream()
					.filter(n -> title.equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
			ShadowPendingIntent open = shadowOf(order.contentIntent);
			assertTrue(open.isActivityIntent());
			assertEquals(MainWebViewActivity.class.getName(), open.getSavedIntent().getComponent().getClassName());
			assertEquals(sid, open.getSavedIntent().getLongExtra("sid", 0));
		}
		ReflectionHelpers.setStaticField(NotificationUtil.class, "count", 2); // a new process, order 1001 still shown
		NotificationUtil.sendNotification(host.app, "O3", "C", 1003L);
		// After the counter is set to 2, O3 must sit under notify id 2 with its own sid.
		assertEquals(1003L, shadowOf(shadowOf(nm).getNotification(2).contentIntent).getSavedIntent().getLongExtra("sid", 0));
	}
}
