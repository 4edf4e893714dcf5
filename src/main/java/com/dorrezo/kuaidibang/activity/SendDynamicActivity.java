/*
 * Composes a post of text and up to nine album photos and sends it. The picked images live in the
 * static Bimp.tempSelectBitmap, which is cleared on create. Each pick is shown as an 80 dp
 * thumbnail in ll_photos, and its file path is read back at send time. upload builds one multipart
 * request on a background thread with the stored login token. Back on the main thread, a JSON body
 * whose code is "1" counts as success: it broadcasts the refresh action and closes the screen.
 * Anything else shows a failure toast.
 */
package com.dorrezo.kuaidibang.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.dorrezo.kuaidibang.BaseApplication;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.comm.StreamTools;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.model.ImageItem;
import com.dorrezo.kuaidibang.net.URLS;
import com.dorrezo.kuaidibang.utils.Bimp;
import com.dorrezo.kuaidibang.utils.UnitTransformUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布动态: text and photos from the album (Bimp.tempSelectBitmap), posted as one multipart request
 * to URLS.FINDDYNAMICRELEASE. A success tells the dynamic lists to reload and closes the screen.
 */
public class SendDynamicActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code that onActivityResult matches to recognise the album pick.
	 */
	private static final int REQUESTCODE_PICK = 2;
	/**
	 * Cap on the selection, checked before the picker opens.
	 */
	private static final int MAX_PHOTOS = 9;
	/**
	 * Action broadcast after a successful post so the listening lists reload.
	 */
	private static final String BROADCAST_ACTION_HOMEFRAGMENT_DYNAMIC_REFRESH = "HomeFragmentdynamic.refresh";

	private Context mContext;
	private String token;
	private EditText et_content;
	private LinearLayout ll_photos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_dynamic);
		mContext = this;
		// Read once on create from the "express" preferences; it is null when no token was saved.
		token = getSharedPreferences("express", Context.MODE_PRIVATE).getString("token", null);
		et_content = (EditText) findViewById(R.id.et_content);
		ll_photos = (LinearLayout) findViewById(R.id.ll_photos);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_send).setOnClickListener(this);
		findViewById(R.id.bt_add_photo).setOnClickListener(this);
		// The selection is static: a new dynamic starts without the photos of the last one.
		Bimp.tempSelectBitmap.clear();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_add_photo:
			// With >=, a click at eight photos still opens the picker, and a click at nine is
			// refused.
			if (Bimp.tempSelectBitmap.size() >= MAX_PHOTOS) {
				ToastUtil.doToast(mContext, "最多选择" + MAX_PHOTOS + "张图片", false);
			} else {
				Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
				// The pick is limited to image types from the external media store.
				intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intentFromGallery, REQUESTCODE_PICK);
			}
			break;
		case R.id.tv_send:
			String content = et_content.getText().toString().trim();
			// Either text or at least one photo is enough; whitespace-only text with no photos is
			// refused.
			if (content.length() == 0 && Bimp.tempSelectBitmap.isEmpty()) {
				ToastUtil.doToast(mContext, "动态内容不能为空", false);
			} else {
				upload(content);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick brings null data and is ignored, as is a result without a uri.
		if (requestCode == REQUESTCODE_PICK && data != null && data.getData() != null) {
			ImageItem item = new ImageItem();
			item.imagePath = pathOf(data.getData());
			try {
				ImageView iv = new ImageView(mContext);
				iv.setImageBitmap(Bimp.revitionImageSize(item.imagePath));
				int size = UnitTransformUtil.dip2px(mContext, 80);
				ll_photos.addView(iv, new LinearLayout.LayoutParams(size, size));
				// The item joins the selection only after its thumbnail loaded; an IOException
				// leaves the selection unchanged, so the count and the thumbnails shown stay in
				// step.
				Bimp.tempSelectBitmap.add(item);
			} catch (IOException e) {
				ToastUtil.doToast(mContext, "图片读取失败", false);
			}
		}
	}

	/** The file of an album picture: the media store's path, or the path of a file uri. */
	private String pathOf(Uri uri) {
		// The uri's own path is the fallback, used when the query gives no cursor or no row.
		String path = uri.getPath();
		// The media store's DATA column holds the picture's file path.
		Cursor cursor = getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/** Posts the text and the selected photos as one multipart request, as the head image is uploaded. */
	private void upload(final String content) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				// The loading dialog opens before the request and is dismissed in onPostExecute,
				// whatever the outcome.
				dlgLoad.loading();
			}

			@Override
			protected String doInBackground(Void... unused) {
				try {
					HttpClient client = new DefaultHttpClient();
					HttpPost post = new HttpPost(URLS.FINDDYNAMICRELEASE);
					MultipartEntity multipartEntity = new MultipartEntity();
					multipartEntity.addPart("token", new StringBody(token));
					// The content part is given an explicit UTF-8 charset so Chinese text keeps
					// its characters.
					multipartEntity.addPart("content", new StringBody(content, Charset.forName("UTF-8")));
					for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
						// Photos become parts named by selection order, so three photos are sent
						// as image0, image1 and image2.
						multipartEntity.addPart("image" + i, new FileBody(new File(Bimp.tempSelectBitmap.get(i).imagePath)));
					}
					post.setEntity(multipartEntity);
					HttpResponse response = client.execute(post);
					// Only HTTP 200 yields a body; anything else, or an exception, is a failed post.
					if (response.getStatusLine().getStatusCode() == 200) {
						// BufferedHttpEntity reads the whole body into memory before it is turned
						// into a string.
						return StreamTools.streamToString(new BufferedHttpEntity(response.getEntity()).getContent());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				dlgLoad.dismissDialog();
				try {
					// A null result, a body whose code is not "1" and a body that is not JSON all
					// fall through to the failure toast.
					if (result != null && "1".equals(new JSONObject(result).optString("code"))) {
						ToastUtil.doToast(mContext, "发布成功", false);
						BaseApplication.getApp().sendBroadCast(mContext, BROADCAST_ACTION_HOMEFRAGMENT_DYNAMIC_REFRESH);
						finish();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ToastUtil.doToast(mContext, "发布失败", false);
			}
		}.execute();
	}
}
