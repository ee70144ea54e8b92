/*
 * Callbacks for a photo crop: it supplies parameters and an Activity, and receives the result uri,
 * a cancel or a failure.
 */
package so.laji.android.dev.camera;

import android.app.Activity;
import android.net.Uri;

public interface CropHandler {

	/**
	 * record uri PATH FOR crop result
	 */
	void onPhotoCropped(Uri uri, int requestCode, int resultCode);

	void onCropCancel();

	void onCropFailed(String message);

	CropParams getCropParams();

	Activity getContext();
}
