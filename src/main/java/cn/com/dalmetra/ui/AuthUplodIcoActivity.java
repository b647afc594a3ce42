/*
 * Collects three identity-verification photos (a selfie, then the front and back of an ID card)
 * and submits them with the user's name and card details in one form post. Tapping an image opens
 * selectWay, which starts the camera or a content picker with that view's id as the request code.
 * onActivityResult stores the chosen path in the matching slot and shows a thumbnail. The upload
 * button checks storage and all three slots, then posts; the XML response wraps JSON in a string
 * element, which xmlPaser passes to handler. On success, handler opens the detail screen and
 * finishes the whole verification flow.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.entity.UserAuth;
import cn.com.dalmetra.http.HttpClientApiV1;
import cn.com.dalmetra.utils.PictureUtil;
import cn.com.dalmetra.utils.ServerApi;
import cn.com.dalmetra.utils.UploadFileOutputStream;
import cn.p.dtn.dmtstores.ActivityUtil;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import p.cn.MD5.MD5Util;
import p.cn.constant.Constant;

/**
 * 上传三个认证图片
 *
 */
public class AuthUplodIcoActivity extends Activity {

	private ImageView uploadIco1;
	private ImageView uploadIco2;
	private ImageView uploadIco3;
	/**
	 * Item text doubles as the choice key: selectWay compares the tapped item against the first
	 * entry to decide on the camera.
	 */
	private String types[] = new String[] { "拍照上传", "本地上传" };
	/**
	 * Each slot holds the picked image path for its view; an empty string means nothing is chosen
	 * yet, which the upload button rejects.
	 */
	private String uploadIco1Path = "";
	private String uploadIco2Path = "";
	private String uploadIco3Path = "";
	private UploadOnClickListener clickListener;
	private ContentResolver contentResolver;
	private View upload;
	/**
	 * Verification details passed in by the previous screen under the userAuth extra; it supplies
	 * Name, CardType and CardNo, and its card type name is copied into the result.
	 */
	private UserAuth userAuth;
	private Dialog dialog;

	private AnimationDrawable animationDrawable;

	private UserAuth toUserAuth;

	/**
	 * Camera output path while a capture is pending, or null when the picker was used, so
	 * onActivityResult knows where the image came from.
	 */
	private String photoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("TAG", "onCreate");
		setContentView(R.layout.auth_uplod_activity);
		userAuth = (UserAuth) getIntent().getSerializableExtra("userAuth");
		contentResolver = getContentResolver();
		clickListener = new UploadOnClickListener();
		initView();

		// Set after initView, so this listener replaces the shared click listener on the upload
		// button.
		upload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure: storage, then the selfie,
				// front and back slots.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(AuthUplodIcoActivity.this,
							"SD卡不可用,请检查是否安装正确", Toast.LENGTH_SHORT).show();
					return;
				}

				if ("".equals(uploadIco1Path)) {
					Toast.makeText(AuthUplodIcoActivity.this, "请选择自拍照",
							Toast.LENGTH_SHORT).show();
					return;
				}

				if ("".equals(uploadIco2Path)) {
					Toast.makeText(AuthUplodIcoActivity.this, "请选择证件正面照",
							Toast.LENGTH_SHORT).show();
					return;
				}

				if ("".equals(uploadIco3Path)) {
					Toast.makeText(AuthUplodIcoActivity.this, "请选择证件反面照",
							Toast.LENGTH_SHORT).show();
					return;
				}

				dialog = new Dialog(AuthUplodIcoActivity.this, R.style.dialog);

				View diagView = getLayoutInflater().inflate(
						R.layout.network_delay, null);
				ImageView imageView = (ImageView) diagView
						.findViewById(R.id.net_work_icon);

				animationDrawable = (AnimationDrawable) imageView
						.getBackground();

				// Form fields; UserCode and Mobile both take the same value from Constant.dtnInfo.
				RequestParams params = new RequestParams();
				params.put("auth", MD5Util.MD5String("YOUR_AUTH_KEY"));
				params.put("UserCode", Constant.dtnInfo.getDtn());
				params.put("Name", userAuth.userName);
				params.put("ClientId", "2");
				params.put("Mobile", Constant.dtnInfo.getDtn());
				params.put("CardType", userAuth.userCardType + "");
				params.put("CardNo", userAuth.userCardNo);

				Log.e("TAG", uploadIco1Path);
				File file1 = null;
				File file2 = null;
				File file3 = null;
				// Each image goes through PictureUtil.saveNewBitmap under a timestamped name; an
				// exception leaves the remaining files null, which the check below catches.
				try {
					file1 = new File(PictureUtil.saveNewBitmap(uploadIco1Path,
							getPhotoName(3).replace(" ", "-")
									.replace(":", "-")));

					file2 = new File(PictureUtil.saveNewBitmap(uploadIco2Path,
							getPhotoName(1).replace(" ", "-")
									.replace(":", "-")));

					file3 = new File(PictureUtil.saveNewBitmap(uploadIco3Path,
							getPhotoName(2).replace(" ", "-")
									.replace(":", "-")));
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (file1 == null || file2 == null || file3 == null) {
					Toast.makeText(AuthUplodIcoActivity.this, "图片无法上传",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// The suffix given to getPhotoName matches the form field: the selfie goes as 3,
				// the front as 1 and the back as 2. Only the selfie is put as a plain File; the
				// other two are wrapped in UploadFileOutputStream.
				try {
					params.put("1", new UploadFileOutputStream(file2));
					params.put("2", new UploadFileOutputStream(file3));
					params.put("3", file1);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}

				HttpClientApiV1
						.getHttoClientApiV1Instance()
						.post(ServerApi.SimpleAuth_Url() + "/ApplyAuthByForm",
								params, new AsyncHttpResponseHandler() {

									// Stops the loading animation and dismisses the dialog before
									// handing the body to xmlPaser.
									public void onSuccess(String content) {
										super.onSuccess(content);
										animationDrawable.stop();
										dialog.dismiss();
										xmlPaser(new ByteArrayInputStream(
												content.getBytes()));
									};

									public void onFailure(Throwable error,
											String content) {
										super.onFailure(error, content);
										animationDrawable.stop();
										dialog.dismiss();
										Log.e("TAG", "" + content);
										Toast.makeText(
												AuthUplodIcoActivity.this,
												"上传失败！", Toast.LENGTH_SHORT)
												.show();
									};

								});
				// The dialog is shown after the post is issued; either callback stops the
				// animation and dismisses it.
				animationDrawable.start();
				dialog.setContentView(diagView);
				dialog.show();
			}
		});

	}

	private void initView() {
		uploadIco1 = (ImageView) findViewById(R.id.auth_uplod_ico_1);
		uploadIco2 = (ImageView) findViewById(R.id.auth_uplod_ico_2);
		uploadIco3 = (ImageView) findViewById(R.id.auth_uplod_ico_3);
		upload = findViewById(R.id.auth_uplod);
		upload.setOnClickListener(clickListener);
		uploadIco2.setOnClickListener(clickListener);
		uploadIco3.setOnClickListener(clickListener);
		uploadIco1.setOnClickListener(clickListener);
	}

	/**
	 * Routes each of the three image views to selectWay with its own id, which becomes the request
	 * code; any other id, including the upload button, is ignored.
	 */
	private class UploadOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.auth_uplod_ico_1:
				selectWay(R.id.auth_uplod_ico_1);
				break;
			case R.id.auth_uplod_ico_2:
				selectWay(R.id.auth_uplod_ico_2);
				break;
			case R.id.auth_uplod_ico_3:
				selectWay(R.id.auth_uplod_ico_3);
				break;
			}
		}
	}

	private void selectWay(final int id) {
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("操作")
				.setItems(types, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int number) {
						// Camera branch: the output file sits in the external storage root, named
						// from the timestamp and the view id, with spaces and colons turned into
						// hyphens.
						if ("拍照上传".equals(types[number])) {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
							File photo = new File(Environment
									.getExternalStorageDirectory(), getPhotoName(id)
									.replace(" ", "-").replace(":", "-"));
							photoPath = photo.getAbsolutePath();
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(photo));
							startActivityForResult(intent, id);
						} else {
							// Cleared so that onActivityResult reads the path from the returned
							// Uri and not from an earlier camera path.
							photoPath = null;
							Intent innerIntent = new Intent(
									Intent.ACTION_GET_CONTENT);
							innerIntent.setType("image/*");
							Intent wrapperIntent = Intent.createChooser(
									innerIntent, null);
							startActivityForResult(wrapperIntent, id);
						}
					}
				}).create();
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == RESULT_OK) {
			Uri uri = data == null ? null : data.getData();
			// A pending camera path wins over the Uri; for the picker, the Uri is resolved to a
			// file path through getPath.
			String path = photoPath != null ? photoPath
					: (uri != null ? getPath(uri) : null);
			// With no photo taken and no Uri returned, the slot keeps whatever it held before.
			if (path != null) {
				// The request code is the view id from selectWay, so the path lands in the slot of
				// the image that was tapped.
				switch (requestCode) {
				case R.id.auth_uplod_ico_1:
					uploadIco1Path = path;
					uploadIco1.setImageBitmap(PictureUtil
							.getSmallBitmap(path));
					break;
				case R.id.auth_uplod_ico_2:
					uploadIco2Path = path;
					uploadIco2.setImageBitmap(PictureUtil
							.getSmallBitmap(path));
					break;
				case R.id.auth_uplod_ico_3:
					uploadIco3Path = path;
					uploadIco3.setImageBitmap(PictureUtil
							.getSmallBitmap(path));
					break;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads the file path from the media DATA column of the first row for the Uri, or null if
	 * the provider has no such column or no rows.
	 */
	private String getPath(Uri selectedPath) {
		String[] where = { MediaStore.Images.Media.DATA };
		Cursor cur = contentResolver.query(selectedPath, where, null, null,
				null);
		int cou = cur.getColumnIndex(MediaStore.Images.Media.DATA);
		String sendPath = cou >= 0 && cur.moveToFirst() ? cur.getString(cou) : null;
		cur.close();
		return sendPath;
	}

	/**
	 * Runs on the thread that created the activity; what 1 carries the JSON text pulled from the
	 * XML response.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int flg = msg.what;
			try {
				switch (flg) {
				case 1:
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					// On success it sets ActivityUtil.auth_is_ok and passes AuthDatailActivity a
					// UserAuth built from the response, keeping the card type name from the input.
					if (jsonObject.getBoolean("Success")) {
						ActivityUtil.auth_is_ok = true;
						toUserAuth = new UserAuth();
						toUserAuth.userCode = jsonObject.getString("UserCode");
						toUserAuth.userName = jsonObject.getString("Name");
						toUserAuth.authState = jsonObject.getString("Status");
						toUserAuth.userCardNo = jsonObject.getString("CardNo");
						toUserAuth.userCardTypeName = userAuth.userCardTypeName;
						Intent intent = new Intent(AuthUplodIcoActivity.this,
								AuthDatailActivity.class);
						intent.putExtra("userAuth", toUserAuth);
						startActivity(intent);
						// Finishes every screen registered in the verification flow and empties
						// the list so it can be refilled, then finishes this one.
						for (Activity activity : ActivityUtil.userAuthActivitys) {
							activity.finish();
						}
						ActivityUtil.userAuthActivitys.clear();
						AuthUplodIcoActivity.this.finish();
					} else {
						Toast.makeText(AuthUplodIcoActivity.this,
								jsonObject.getString("Message"),
								Toast.LENGTH_SHORT).show();
					}
					break;

				default:
					break;
				}

			} catch (JSONException e) {
				// Malformed or incomplete JSON, such as a missing field, ends here with a failure
				// toast.
				e.printStackTrace();
				Toast.makeText(AuthUplodIcoActivity.this, "上传失败！",
						Toast.LENGTH_SHORT).show();
			}
		};
	};

	/**
	 * Parses the response as UTF-8 XML. On each start tag it sends handler a message with what 1
	 * and info, the text of the latest string element; parse errors are only logged.
	 */
	private void xmlPaser(InputStream inputStream) {
		String info = "";
		Message message = new Message();
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inputStream, "utf-8");
			int evenType = parser.getEventType();
			while (evenType != XmlPullParser.END_DOCUMENT) {
				switch (evenType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if ("string".equals(parser.getName())) {
						info = parser.nextText();
					}
					message.obj = info;
					message.what = 1;
					handler.sendMessage(message);
					break;

				case XmlPullParser.END_TAG:
					break;
				}
				evenType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a name from the current time and weekday, then the number and .jpg; callers swap
	 * spaces and colons for hyphens, so number 3 yields a name ending in 3.jpg.
	 */
	private String getPhotoName(int numble) {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss E");
		return format.format(date) + numble + ".jpg";
	}

}
