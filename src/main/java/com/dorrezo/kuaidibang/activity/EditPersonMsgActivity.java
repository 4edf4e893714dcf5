/*
 * Lets the user edit their profile and replace their head image. onCreate reads the token and
 * account name from the "express" preferences, registers the image-source receiver, fills the
 * fields from intent extras, and Save posts the trimmed field values to URLS.USEREDIT. The head
 * image goes through four steps: a CAST_NAME broadcast picks camera or gallery, the result goes to
 * the system crop screen, the cropped bitmap is saved to a file, and an AsyncTask uploads that
 * file as multipart. The receiver registered in init is paired with the unregister in onDestroy.
 */
package com.dorrezo.kuaidibang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.dorrezo.kuaidibang.BaseApplication;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.comm.StreamTools;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.net.URLS;
import com.dorrezo.kuaidibang.utils.FileUtil;
import com.dorrezo.kuaidibang.weight.NetLoadingDailog;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class EditPersonMsgActivity extends BaseActivity implements
View.OnClickListener {

	private String headImgUrl;

	private ImageView iv_head;

	private EditText et_username;

	private String nickName;

	private EditText et_number;

	private EditText et_company;

	private String company;

	private EditText et_branch;

	private String branch;

	private EditText et_contact_way;

	private String phoneNumber;

	private EditText et_age;

	private String age;

	private EditText et_hometown;

	private String hometwon;

	private Context mContext;

	/**
	 * The three request codes let onActivityResult tell a camera shot, a gallery pick and a
	 * finished crop apart.
	 */
	private static final int REQUESTCODE_TAKE = 1;

	private static final int REQUESTCODE_PICK = 2;

	private static final int PHOTO_REQUEST_CUT = 3;
	/**
	 * The camera writes to this name in the external storage root, and onActivityResult rebuilds
	 * the same path to read it back.
	 */
	private static final String PHOTO_FILE_NAME = "headImage.jpg";
	/**
	 * The action mDataBroadcastReceiver listens for; its "author" extra says which image source to
	 * open.
	 */
	private static final String CAST_NAME = "com.dorrezo.kuaidibangaction.broadcast";

	private boolean isBack = false;

	private String token;
	private String phone;
	private NetLoadingDailog dlgLoad;
	/**
	 * Sent after a successful save, so any screen listening for this action can reload the
	 * profile.
	 */
	private static final String BROADCAST_ACTION_REFRESH = "CenterFragment.refresh";// 刷新界面广播

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor_personal);
		mContext = this;

		// The token goes with every save and upload request; username is shown only in the
		// read-only number field. Both are null when the keys are absent.
		SharedPreferences sharedPref = getSharedPreferences("express", Context.MODE_PRIVATE);
		token = sharedPref.getString("token", null);
		phone = sharedPref.getString("username", null);
		isBack = false;
		init();
		initData();
	}

	/** 初始化控件 */
	private void init() {
		dlgLoad = new NetLoadingDailog(mContext);
		// 注册广播接收者
		IntentFilter filter = new IntentFilter();
		filter.addAction(CAST_NAME);
		// This registration must stay paired with unregisterReceiver in onDestroy, which throws if
		// the receiver was never registered.
		registerReceiver(mDataBroadcastReceiver, filter);

		// Any extra the caller leaves out is null here, and setText(null) on these fields shows an
		// empty box.
		headImgUrl = getIntent().getStringExtra("headImgUrl");
		nickName = getIntent().getStringExtra("nickName");
		company = getIntent().getStringExtra("company");
		branch = getIntent().getStringExtra("branch");
		phoneNumber = getIntent().getStringExtra("phoneNumber");
		age = getIntent().getStringExtra("age");
		hometwon = getIntent().getStringExtra("hometwon");

		iv_head = (ImageView) findViewById(R.id.iv_head);
		et_username = (EditText) findViewById(R.id.et_username);
		et_number = (EditText) findViewById(R.id.et_number);
		et_company = (EditText) findViewById(R.id.et_company);
		et_branch = (EditText) findViewById(R.id.et_branch);
		et_contact_way = (EditText) findViewById(R.id.et_contact_way);
		et_age = (EditText) findViewById(R.id.et_age);
		et_hometown = (EditText) findViewById(R.id.et_hometown);

		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_save).setOnClickListener(this);
		findViewById(R.id.iv_head).setOnClickListener(this);

	}

	private void initData() {
		BaseApplication.getApp().displayHeader(iv_head,headImgUrl);
		et_username.setText(nickName);
		// The account name is shown with a "cannot be changed" suffix and is never read back on
		// save, so this field is display only.
		et_number.setText(phone + "(不可更改)");
		et_company.setText(company);
		et_branch.setText(branch);
		et_contact_way.setText(phoneNumber);
		et_age.setText(age);
		et_hometown.setText(hometwon);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;

			case R.id.iv_head:
				// The source choice is handled by mDataBroadcastReceiver when a CAST_NAME
				// broadcast arrives.
				BaseApplication.getApp().selectUploadImageDialog(mContext);
				break;
			case R.id.tv_save:
				// The views are copied into the fields first because getSaveInfo reads the fields,
				// not the views.
				nickName = et_username.getText().toString().trim();
				company = et_company.getText().toString().trim();
				branch = et_branch.getText().toString().trim();
				phoneNumber = et_contact_way.getText().toString().trim();
				age = et_age.getText().toString().trim();
				hometwon = et_hometown.getText().toString().trim();
				getSaveInfo(); // 保存页面信息 到服务端
				break;
			default:
				break;
		}
	}

	// 编辑信息
	private void getSaveInfo() {
		showCustomDialog("正在保存，请稍后...");
		Map<String, Object> params = new HashMap<>();
		params.put("token", token);
		params.put("nickname", nickName);
		params.put("pingpai", company);
		params.put("wangdian", branch);
		params.put("phone", phoneNumber);
		params.put("shenri_year", age);
		params.put("jiguan", hometwon);
		// On a network error the dialog closes without a toast. On a response, only code "1"
		// toasts success and sends the refresh broadcast. Other codes close the dialog with no
		// message, and malformed JSON toasts a failure.
		BDVolleyHttp.postString(URLS.USEREDIT, params, new BDListener<String>() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissCustomDialog();
			}

			@Override
			public void onResponse(String response) {
				dismissCustomDialog();
				try {
					JSONObject obj = new JSONObject(response);
					String code = obj.optString("code");
					if (code != null && "1".equals(code)) {
						ToastUtil.doToast(mContext, "保存成功", false);
						BaseApplication.getApp().sendBroadCast(mContext, BROADCAST_ACTION_REFRESH);// 发送广播刷新界面
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.doToast(mContext, "保存失败", false);
				}

			}
		});

	}

	/*
	 * 从相册获取图片 或 拍照 需要这边上传服务器 然后更新本地图片
	 */
	BroadcastReceiver mDataBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// An "author" of CAST_UPLOAD_IMAGE_FROM_ALBUM opens the gallery (0),
			// CAST_UPLOAD_IMAGE_FROM_TAKE_PHOTO opens the camera (1), and any other value does
			// nothing.
			if (intent.getAction().equals(CAST_NAME)) {
				// 得到广播中的数据
				String author = intent.getStringExtra("author");
				if (author.equals("CAST_UPLOAD_IMAGE_FROM_ALBUM")) {
					selectUploadImageMethod(0);
				} else if (author.equals("CAST_UPLOAD_IMAGE_FROM_TAKE_PHOTO")) {
					selectUploadImageMethod(1);
				}
			}
		}
	};
	/**
	 * Assigned only after a camera capture that was not cancelled.
	 */
	private File tempFile;

	/**
	 * 选择本地图片还是照相
	 *
	 * @param tag
	 */
	private void selectUploadImageMethod(int tag) {
		//tag=1,表示从相机，tag=0表示相册
		if (tag == 1) {
			// EXTRA_OUTPUT makes the camera write the full image to PHOTO_FILE_NAME. The result
			// intent then need not carry the picture, so the file path is rebuilt afterwards.
			Intent intentFromCapture = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
			startActivityForResult(intentFromCapture,
					REQUESTCODE_TAKE);
		} else if (tag == 0) {
			// The gallery returns the chosen image's URI in data.getData(), which onActivityResult
			// hands to crop.
			Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
			intentFromGallery.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intentFromGallery, REQUESTCODE_PICK);
		}
	}

	/*
	 * 获取刚刚选择的本地图片URL,通过URL拿到这个图片的Bitmap
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 如果是直接从相册获取
		if (requestCode == REQUESTCODE_PICK) {
			// data is null when the user backs out of the picker, and then nothing is cropped.
			if (data != null) {
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == REQUESTCODE_TAKE) {
			// 从摄像头拍照获取图片
			if (BaseApplication.getApp().hasSdcard()) {
				// A cancelled capture is not cropped.
				if (resultCode != RESULT_CANCELED) {
					tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
					Uri uri = Uri.fromFile(tempFile);
					crop(uri);
				}
			} else {
				ToastUtil.doToast(mContext, "未找到存储卡，无法存储照片",false);
			}

		} else if (requestCode == PHOTO_REQUEST_CUT) {
			// A null result means the crop was abandoned. Otherwise the bitmap is in the "data"
			// extra.
			if (data != null) {
				setPicToView(data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// This is the 250x250 bitmap that crop asked for with return-data. The unrounded
			// original is written to head.jpg and uploaded, and the rounded copy is shown only
			// once the upload succeeds.
			Bitmap bitmap = extras.getParcelable("data");
			Bitmap headBitmap = BaseApplication.getApp().toRoundBitmap(bitmap);
			//将图片保存到本地
			String urlpath = FileUtil.saveFile(mContext, "head.jpg", bitmap);
			//上传到服务器，
			upload(headBitmap,urlpath);
		}
	}

	/**
	 * 裁剪图片
	 * @param uri
	 */
	@SuppressWarnings("deprecation")
	private void crop(Uri uri) {
		// The aspect 1:1 and output 250x250 extras ask for a square result. return-data true asks
		// for the bitmap in the result extras, which setPicToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * 上传照片
	 * @param bitmap
	 */
	private void upload(final Bitmap bitmap,final String path) {
		// 上传成功后才更新头像，否则吐司提示失败
		new AsyncTask<Bitmap,Void,String>(){


			@Override
			protected void onPreExecute() {
				// The loading dialog shows on the UI thread before the request starts and is
				// dismissed in onPostExecute whatever the outcome.
				dlgLoad.loading();

			}

			@Override
			protected String doInBackground(Bitmap... bitmap) {
				// The varargs bitmap is ignored. The request uses the captured path and token.
				HttpClient client;
				try {
					File targetFile = new File(path);
					String targetURL = URLS.USERHEADIMGEDIT;
					FileBody targetFileFileBody = new FileBody(targetFile);

					client = new DefaultHttpClient();
					HttpPost post = new HttpPost(targetURL);
					MultipartEntity multipartEntity = new MultipartEntity();


					// The form has two parts: "token" as text and "photo" as the saved head.jpg
					// file.
					multipartEntity.addPart("token",new StringBody(token));
					multipartEntity.addPart("photo", targetFileFileBody);
					post.setEntity(multipartEntity);

					//多线程后台接受请求结果
					HttpResponse response = client.execute(post);
					HttpEntity entity = response.getEntity();
					// Buffering reads the whole response body into memory so it can be read after
					// the status check.
					BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
					// Only status 200 returns a body, and the local file is deleted before the
					// body is read. Other statuses and any exception return null, which
					// onPostExecute reports as a failed upload.
					if (response.getStatusLine().getStatusCode() == 200) {
						String result = null;
						if (bufferedHttpEntity != null) {
							InputStream is = bufferedHttpEntity.getContent();
							targetFile.delete();
							result = StreamTools.streamToString(is);
						}
						return result;
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				return null;


			}

			@Override
			protected void onPostExecute(String s) {
				dlgLoad.dismissDialog();
				if (!TextUtils.isEmpty(s)){
					JSONObject object;
					try {
						object = new JSONObject(s);
						// Only code "1" swaps in the rounded bitmap. An empty result, another code
						// or unparsable JSON all show the failure toast.
						if (object != null && "1".equals(object.getString("code"))){
							iv_head.setImageBitmap(bitmap);
							ToastUtil.doToast(mContext,"图片上传成功",false);
						}else{
							ToastUtil.doToast(mContext,"图片上传失败",false);
						}
					}catch (JSONException e){
						e.printStackTrace();
						ToastUtil.doToast(mContext,"图片上传失败",false);
					}
				}else {
					ToastUtil.doToast(mContext,"图片上传失败",false);
				}
			}
		}.execute(bitmap);
	}

	@Override
	protected void onDestroy() {
		// This matches the registerReceiver in init.
		unregisterReceiver(mDataBroadcastReceiver);
		super.onDestroy();
	}
}
