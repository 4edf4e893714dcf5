/*
 * Scans a waybill barcode from the live camera preview. The camera is opened only once the preview
 * surface exists. Each preview frame is wrapped as a luminance image of the full preview size and
 * decoded by one shared reader. The first decoded text goes to BaseApplication.setResult. The
 * camera is then stopped and released through the same teardown that runs when the surface goes
 * away, and the screen closes. mCamera is null before the surface exists and after release, and
 * the teardown checks for that.
 */
package com.dorrezo.kuaidibang.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dorrezo.kuaidibang.BaseApplication;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * 扫描运单条码：相机预览的每一帧交给 zxing 解码，解出的号码交给 BaseApplication.setResult 后关闭
 */
@SuppressWarnings("deprecation")
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Null until surfaceCreated opens it, and null again after surfaceDestroyed releases it.
	 */
	private Camera mCamera;
	/**
	 * Kept so a successful decode can run the surface teardown itself.
	 */
	private SurfaceHolder mHolder;
	/**
	 * One reader serves every frame; decodeWithState reuses the reader's setup between calls, and
	 * the reset after each frame clears that frame's decoding state.
	 */
	private final MultiFormatReader mReader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((SurfaceView) findViewById(R.id.surface_view)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		try {
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (IOException | RuntimeException e) {
			ToastUtil.doToast(this, "无法打开相机");
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The null check makes a second teardown, after a decode already released the camera, do
		// nothing.
		if (mCamera != null) {
			// The callback is removed before stopPreview so no further frame reaches
			// onPreviewFrame for a camera being released.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The whole frame is handed over, from offset 0,0 at the full width and height, and it is
		// not mirrored (the final false).
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			BaseApplication.getApp().setResult(result.getText());
			// Releasing the camera here stops further frames from being decoded while the activity
			// finishes.
			surfaceDestroyed(mHolder);
			finish();
		} catch (NotFoundException e) {
			// no code in this frame: wait for the next one
		} finally {
			mReader.reset();
		}
	}
}
