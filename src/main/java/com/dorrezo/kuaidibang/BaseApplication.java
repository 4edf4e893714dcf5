/*
 * Sets up app-wide services when the process starts: the Volley wrapper, the image loader and the
 * display options for round avatars. It also keeps a static reference so any code can reach the
 * instance. It holds state that screens hand to each other (chosen company, company code, last
 * scanned number) and opens the query-history database on first use. It also offers small helpers:
 * the "express" preferences file, screen-width sizing, in-app broadcasts, the image-source dialog
 * and a circular bitmap crop.
 */
package com.dorrezo.kuaidibang;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.db.MyDb;
import com.dorrezo.kuaidibang.model.VersionInfo;
import com.dorrezo.kuaidibang.net.URLS;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.obsarix.volley.BDVolleyHttp;

public class BaseApplication extends Application {

	/** Action of every in-app broadcast; receivers read the extra "author". */
	public static final String BROADCAST_ACTION = "com.dorrezo.kuaidibangaction.broadcast";

	/**
	 * Set in onCreate, so getApp returns null until the Application has been created.
	 */
	private static BaseApplication sApp;

	private String company;
	private String com;
	private String result;
	private MyDb myDb;
	private DisplayImageOptions headerOptions;

	@Override
	public void onCreate() {
		super.onCreate();
		sApp = this;
		BDVolleyHttp.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// A 1000 px corner radius turns any square image up to 2000 px wide into a circle.
		headerOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(1000)).build();
	}

	public static BaseApplication getApp() {
		return sApp;
	}

	/** The version info; its first call starts the check against the server. */
	public VersionInfo getVersionInfo() {
		return VersionInfo.instance(this, true);
	}

	/** Screen width in px times factor. */
	public int getWidth(float factor) {
		// For example, 1080 px × 0.95 gives 1026.
		return (int) (getResources().getDisplayMetrics().widthPixels * factor);
	}

	public SharedPreferences getShared() {
		// The same file that the activities use for the token and the login data.
		return getSharedPreferences("express", Context.MODE_PRIVATE);
	}

	/** Loads an avatar from an absolute url into view, round. */
	public void displayHeader(ImageView view, String url) {
		ImageLoader.getInstance().displayImage(url, view, headerOptions);
	}

	public void sendBroadCast(Context context, String author) {
		Intent intent = new Intent(BROADCAST_ACTION);
		intent.putExtra("author", author);
		context.sendBroadcast(intent);
	}

	/**
	 * Album / take-photo chooser. The choice goes out as the broadcast author
	 * "CAST_UPLOAD_IMAGE_FROM_ALBUM" or "CAST_UPLOAD_IMAGE_FROM_TAKE_PHOTO".
	 */
	public void selectUploadImageDialog(final Context context) {
		final Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setContentView(View.inflate(context, R.layout.dlg_upload_image, null),
				new ViewGroup.LayoutParams(getWidth(.95f), ViewGroup.LayoutParams.WRAP_CONTENT));
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every button closes the dialog. The cancel button matches neither id, so it
				// sends nothing.
				dialog.dismiss();
				if (v.getId() == R.id.btn_album) {
					sendBroadCast(context, "CAST_UPLOAD_IMAGE_FROM_ALBUM");
				} else if (v.getId() == R.id.btn_take_photo) {
					sendBroadCast(context, "CAST_UPLOAD_IMAGE_FROM_TAKE_PHOTO");
				}
			}
		};
		dialog.findViewById(R.id.btn_album).setOnClickListener(listener);
		dialog.findViewById(R.id.btn_take_photo).setOnClickListener(listener);
		dialog.findViewById(R.id.btn_canncel).setOnClickListener(listener);
		dialog.show();
	}

	public boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** A circular crop of the bitmap's centre square. */
	public Bitmap toRoundBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// A new square bitmap; the input bitmap is left as it is.
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps the source pixels only where the circle has already been painted, which
		// gives the round mask.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// For a 400×300 bitmap, size is 300, left is 50 and top is 0, so the middle 300×300 square
		// is copied.
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return out;
	}

	/** Express company name picked in ShowCompanyListActivity. */
	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	/** Express company code. */
	public String getCom() {
		return com;
	}

	public void setCom(String com) {
		this.com = com;
	}

	/** The app's database (URLS.DB_NAME): the express query history. */
	public MyDb getMyDb() {
		// Opened on the first call and reused afterwards.
		if (myDb == null) {
			myDb = MyDb.create(this, URLS.DB_NAME, false);
		}
		return myDb;
	}

	/** Last scanned waybill number. */
	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
