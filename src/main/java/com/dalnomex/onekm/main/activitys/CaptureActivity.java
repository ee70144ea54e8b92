/*
 * Full-screen camera preview that tries to read a QR code from every preview frame. The
 * SurfaceView's callbacks control the camera: it is opened and previewed once the surface exists,
 * and released when the surface goes away. Each frame reaches onPreviewFrame, where zxing decodes
 * its luminance; the first success sets the result and finishes the activity, and a frame with no
 * code is ignored.
 */
package com.dalnomex.onekm.main.activitys;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalnomex.onekm.utils.ResultCode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import so.laji.android.dev.log.Logger;
import so.laji.android.dev.utils.Tips;

/**
 * 扫二维码：识别到后以 ResultCode.SCAN_SUCCESS 返回，内容在 extra "qrcode"
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;

	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		setContentView(preview);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Any failure while opening or starting the camera, including Camera.open() returning
			// null on a device with no back camera, shows a toast and closes the activity.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			Logger.exception(e);
			Tips.tipShort(this, "打开相机失败");
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// The callback is cleared before the preview stops so no frame arrives for a released
			// camera; setting camera to null makes a second call do nothing.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frames can still arrive after finish() has been called; this check stops a second decode
		// and a second setResult.
		if (isFinishing()) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Uses the whole frame with no crop: offset 0,0, full preview width and height, and no
		// mirroring. Only the first width x height bytes are read as luminance, which is the Y
		// plane at the start of the default NV21 preview data.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			Logger.d("扫描结果: ", result.getText());
			setResult(ResultCode.SCAN_SUCCESS, new Intent().putExtra("qrcode", result.getText()));
			finish();
		} catch (ReaderException e) {
			// 这一帧里没有二维码，等下一帧
		} finally {
			// Runs after every attempt, success or failure, so no state from one frame carries
			// into the next.
			reader.reset();
		}
	}
}
