/*
 * Second step of a real-name application. Tapping one of three image views sets the target file
 * name and view, then offers gallery or camera. The chosen picture goes through the system crop
 * activity at 320x320, is saved as a JPEG under path and shown in the tapped view. Submitting
 * posts head.jpg, head1.jpg and haibao.jpg together with the ApplyData fields as a multipart form,
 * sending the application's cookie. imagename and touxiang carry the current slot across the
 * activity results and are kept in the saved instance state.
 */
package com.dalretec.free;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalretec.free.data.ApplyData;
import com.dalretec.free.dialog.MyAlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadStarIDCardActivity extends AppCompatActivity implements
		View.OnClickListener {
	/**
	 * Replaced in onCreate by the R.string.smrz2 resource.
	 */
	private String title = "实名认证2/2";
	private ImageView mBackBtn;
	private TextView mSubmitBtn;
	private TextView mTitleTxt;
	private ApplyData applyData;
	/**
	 * Result code set before finishing after a successful upload.
	 */
	public static final int FINISH = 0x34f;
	private Bitmap head;// 头像Bitmap
	/**
	 * Static, so it is computed once when the class loads; the crop output is saved here and
	 * uploadMultiFile reads from here.
	 */
	private static String path = Environment.getExternalStorageDirectory() + "/ychat/";// sd路径

	private ImageView sfzzmImg,sfzBmImg,mHaibaoImg;

	/**
	 * Name of the file for the slot being filled: the camera writes it to the storage root, and
	 * setPicToView saves the crop under path.
	 */
	private String imagename = "head.jpg";
	/**
	 * View that receives the cropped bitmap when request 3 returns.
	 */
	private ImageView touxiang;
	/**
	 * Set to null in onDestroy, so network callbacks that arrive later skip posting UI work.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_star_idcard);
		title = getString(R.string.smrz2);
		sfzzmImg = (ImageView) findViewById(R.id.frontal_photo_iv);
		mHaibaoImg = (ImageView) findViewById(R.id.haibao_photo_iv);
		mBackBtn = (ImageView) findViewById(R.id.back);
		mTitleTxt = (TextView) findViewById(R.id.title);
		sfzzmImg.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		mSubmitBtn = findViewById(R.id.next_step_tv);
		mSubmitBtn.setOnClickListener(this);
		sfzBmImg = (ImageView) findViewById(R.id.reverse_photo_iv);
		sfzBmImg.setOnClickListener(this);
		mHaibaoImg.setOnClickListener(this);
		mTitleTxt.setText(title);
		// Restores the slot being filled when the activity is recreated while the picker, camera
		// or cropper is in front.
		if (savedInstanceState != null) {
			imagename = savedInstanceState.getString("imagename");
			touxiang = (ImageView) findViewById(savedInstanceState.getInt("touxiang"));
		}
		Bundle bundle = getIntent().getExtras();
		Object obj = bundle.getSerializable("info");
		// applyData is only set when the "info" extra is an ApplyData; uploadMultiFile reads its
		// fields.
		if (null != obj) {
			if (obj instanceof ApplyData) {
				applyData = (ApplyData) obj;
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		// Each image slot records its file name and target view before the dialog opens, because
		// the picture only comes back later through onActivityResult.
		case R.id.frontal_photo_iv:// 证件正面
			imagename = "head.jpg";
			touxiang = sfzzmImg;
			showTypeDialog();
			break;
		case R.id.reverse_photo_iv:// 证件反面
			imagename = "head1.jpg";
			touxiang = sfzBmImg;
			showTypeDialog();
			break;
		case R.id.haibao_photo_iv:// 海报
			imagename = "haibao.jpg";
			touxiang = mHaibaoImg;
			showTypeDialog();
			break;
		case R.id.next_step_tv:
			upload();
			break;
		case R.id.back:
			finish();

		}
	}

	/**
	 * 显示选择图片来源（相册或相机）的对话框
	 */
	private void showTypeDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		View v = View.inflate(this, R.layout.dialog_select_photo, null);
		TextView tv_select_gallery = (TextView) v
				.findViewById(R.id.tv_select_gallery);
		TextView tv_select_camera = (TextView) v
				.findViewById(R.id.tv_select_camera);
		tv_select_gallery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 在相册中选取
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				// Request codes: 1 is the gallery, 2 the camera, 3 the crop (from cropPhoto).
				startActivityForResult(intent, 1);
				dialog.dismiss();
			}
		});
		tv_select_camera.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 调用照相机
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes its full image to the storage root under imagename, and
				// request 2 reads the same path back.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(), imagename)));
				startActivityForResult(intent, 2);
				dialog.dismiss();
			}
		});
		dialog.setView(v);
		dialog.show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imagename", imagename);
		if (touxiang != null) {
			outState.putInt("touxiang", touxiang.getId());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Requests 1 and 2 both feed cropPhoto. Request 3 delivers the finished bitmap, which is
		// saved and then shown.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK)
				cropPhoto(data.getData());
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				File temp = new File(Environment
						.getExternalStorageDirectory() + "/" + imagename);
				cropPhoto(Uri.fromFile(temp));
			}
			break;
		case 3:
			// The crop result is checked through data rather than resultCode. The bitmap sits
			// under "data" because cropPhoto asks for return-data.
			if (data != null) {
				Bundle extras = data.getExtras();
				head = extras.getParcelable("data");
				if (head != null) {
					setPicToView(head);
					touxiang.setImageBitmap(head);
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks for a square crop scaled to 320x320, returned as a bitmap in the result extras instead
	 * of as a file.
	 */
	public void cropPhoto(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	private void setPicToView(Bitmap mBitmap) {
		String sdStatus = Environment.getExternalStorageState();
		// Returns without saving when external storage is not mounted.
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		FileOutputStream out = null;
		File file = new File(path);
		file.mkdirs();// 创建文件夹
		// For example, the back-side slot writes path + "head1.jpg", replacing any earlier crop
		// for that slot.
		String fileName = path + imagename;

		try {
			out = new FileOutputStream(fileName);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void upload() {
		uploadMultiFile();
	}

	private void uploadMultiFile() {
		// All three fixed file names are attached every time, whatever slots were filled in this
		// session.
		final File file = new File(path, "head.jpg");
		RequestBody fileBody = RequestBody.create(
				MediaType.parse("application/octet-stream"), file);

		final File file1 = new File(path, "head1.jpg");
		RequestBody fileBody1 = RequestBody.create(
				MediaType.parse("application/octet-stream"), file1);

		final File file2 = new File(path, "haibao.jpg");
		RequestBody fileBody2 = RequestBody.create(
				MediaType.parse("application/octet-stream"), file2);

		RequestBody requestBody = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart("image1", "head.jpg", fileBody)
				.addFormDataPart("image2", "head1.jpg", fileBody1)
				.addFormDataPart("image3", "haibao.jpg", fileBody2)
				.addFormDataPart("real_name", applyData.realname)
				.addFormDataPart("bank", applyData.bank)
				.addFormDataPart("broker",applyData.agentID+"")
				.addFormDataPart("bank_location", applyData.bankCardLocation)
				.addFormDataPart("bank_id", applyData.bankCardID)
				.addFormDataPart("bank_user_name", applyData.bankCardUser)
				.addFormDataPart("tel", applyData.mobile)
				.addFormDataPart("sfz", applyData.cardID)
				.addFormDataPart("qq", "123")
				.addFormDataPart("familyid", applyData.familyid+"")
				.build();
		YChatApplication chatApplication = (YChatApplication) getApplicationContext();
		// The Cookie header comes from YChatApplication, which ties this upload to the logged-in
		// session.
		Request request = new Request.Builder()
				.url("https://web.app-host.example/index/apply/save")
				.post(requestBody)
				.addHeader("Cookie", chatApplication.getCookies())
				.build();
		// Connect and write timeouts are 10 s and 15 s; the read timeout keeps OkHttp's default.
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(10, TimeUnit.SECONDS)
				.writeTimeout(15,TimeUnit.SECONDS)
				.build();
		// OkHttp runs these callbacks off the main thread, so toasts and finish() are posted
		// through mHandler.
		okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("aa", "uploadMultiFile() e=" + e);
				final String msg = e.getMessage();
				if (mHandler != null) {
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(UploadStarIDCardActivity.this, msg, Toast.LENGTH_LONG).show();
						}
					}, 20);
				}
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				try {
					JSONObject json = new JSONObject(response.body().string());
					// A status of "0000" means success; any other status shows the server's
					// "message" text.
					boolean isSuccess = json.getString("status").equals("0000");
					if (mHandler == null) {
						return;
					}
					
							if (isSuccess) {
								mHandler.postDelayed(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(UploadStarIDCardActivity.this, getString(R.string.upload_success), Toast.LENGTH_LONG).show();
										// Returns FINISH to the caller before closing, so the
										// previous screen can react to the completed application.
										setResult(FINISH);
										finish();
									}
								}, 20);
								
							} else {
								final String msg = json.getString("message");
								mHandler.postDelayed(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(UploadStarIDCardActivity.this, msg, Toast.LENGTH_LONG).show();
									}
								}, 20);
								
							}
				} catch (JSONException e) {

				}
			}
		});

	}

	@Override
	public void onDestroy() {
		// Clears the shared dialog held by MyAlertDialog, and nulls the handler so pending upload
		// callbacks return without touching this activity.
		MyAlertDialog.disposeAlertDialog();
		mHandler = null;
		super.onDestroy();
	}
}
