/*
 * Collects a feedback subject, message and optional pictures, then sends them to a SOAP service.
 * Pictures come from a gallery chooser or the camera. onActivityResult resolves each picture to a
 * file path through getPath, then appends its Uri to uris and its Base64 text to base64Strings,
 * and the two lists stay index-aligned. Sending builds a FeedbackParams, serialises it with Gson,
 * shows an animated loading dialog and hands the request to HttpClientV2ForSoap together with
 * handler. The handler closes the dialog, shows the server's Message and finishes the activity
 * when Success is true.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.entity.Feedback;
import cn.com.dalmetra.entity.FeedbackParams;
import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.utils.ImageLoadApiV1;
import cn.com.dalmetra.utils.PictureUtil;
import cn.com.dalmetra.utils.ServerApi;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import p.cn.MyGridView;
import p.cn.constant.Constant;

public class FeedbackActivity extends Activity {
	/**
	 * Passed to startActivityForResult by the camera button and matched again in onActivityResult
	 * to pick the camera branch.
	 */
	public static final int TAKE_PHOTO_REQUEST_CODE = 210;
	/**
	 * Passed with the gallery chooser intent and matched in onActivityResult to pick the gallery
	 * branch.
	 */
	public static final int SELECT_PHOTO_REQUEST_CODE = 209;
	private ImageLoader imageLoader; 
	private ImageLoadApiV1 imageLoadApiV1;
	private Button uploadImage;
	private  MyGridView gridView;
	private Button sendButton;
	private EditText feedbackContent;
	private EditText feedbackSubject;
	private Button cameraButton;
	private View feedbackContentView;//反馈内容视图，点击切换焦点
	private ContentResolver contentResolver;
	/**
	 * Pictures shown in the grid; ImageAdapter reads this list directly, and index i must match
	 * index i of base64Strings.
	 */
	private ArrayList<Uri> uris = new ArrayList<Uri>();
	/**
	 * Reset on every camera click and read back when the camera result arrives, so it names the
	 * file of the most recent capture request.
	 */
	private Uri photoUri;//拍照保存的文件
	private ArrayList<String> base64Strings = new ArrayList<String>();
	private ImageAdapter imageAdapter;
	private Gson gson = new Gson();
	/**
	 * Created on each send click; the handler stops and dismisses it, so a 708 message expects a
	 * send click to have set it and animationDrawable first.
	 */
	private Dialog dialog;//提交反馈时显示加载中的进度条
	private AnimationDrawable animationDrawable;
	private Feedback feedback;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoadApiV1=ImageLoadApiV1.getIntance(getApplicationContext());
		setContentView(R.layout.feedback_activity);
		initView();
		contentResolver = getContentResolver();
		uploadImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// ACTION_GET_CONTENT limited to image MIME types, wrapped in an untitled chooser;
				// the picked picture comes back under SELECT_PHOTO_REQUEST_CODE.
				Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
				innerIntent.setType("image/*");
				Intent wrapperIntent = Intent.createChooser(innerIntent, null);
				startActivityForResult(wrapperIntent, SELECT_PHOTO_REQUEST_CODE);
			}
		});
		//点击反馈内容编辑框外，让其有焦点
		feedbackContentView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only makes the editor focusable; it does not request focus by itself.
				feedbackContent.setFocusable(true);
			}
		});
		//点击发送反馈
		sendButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimming rejects whitespace-only input, but the untrimmed text is what gets
				// sent.
				if("".equals(feedbackSubject.getText().toString().trim())){
					Toast.makeText(FeedbackActivity.this, "主题不能为空", Toast.LENGTH_SHORT).show();
				}else if("".equals(feedbackContent.getText().toString().trim())){
					Toast.makeText(FeedbackActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
				}else{
					FeedbackParams paramss=new FeedbackParams();
					paramss.ClientID=2;
					paramss.Dtn=Constant.dtnInfo.getDtn();
					paramss.Message=feedbackContent.getText().toString();
					paramss.Subject=feedbackSubject.getText().toString();
					// Model and release are joined with no separator, so model X1 with release 9
					// gives "X19".
					paramss.Remark=new StringBuilder(String.valueOf(android.os.Build.MODEL)).append(android.os.Build.VERSION.RELEASE).toString();
					paramss.Version=getResources().getString(R.string.versionName);
					// Holds only pictures whose path lookup was not empty, the same pictures as
					// uris. With no pictures this is an empty array.
					paramss.imageBase64Str=base64Strings.toArray(new String[base64Strings.size()]);
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("jsonStr", gson.toJson(paramss));
					params.put("auth", "test");
					dialog=new Dialog(FeedbackActivity.this, R.style.dialog);
					View view=getLayoutInflater().inflate(R.layout.network_delay, null);
					ImageView mImageView=(ImageView) view.findViewById(R.id.net_work_icon);
					animationDrawable=(AnimationDrawable) mImageView.getBackground();
					animationDrawable.start();
					dialog.setContentView(view);
					dialog.show();
					// 708 is the same number the handler matches against msg.what.
					HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params,"FeedBackJson","FeedBackJsonResult","http://tempuri.org/",708);
				}
				
			}
		});
		//点击相机
		cameraButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes its picture to this file because of EXTRA_OUTPUT, for example
				// 1700000000000.jpg in the external storage root.
				photoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg"));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
			}
		});
		//长按选项中的图片,显示删除按钮
		gridView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Flips delete-button visibility on every cell, not only the pressed one;
				// returning false leaves the long press unconsumed.
				imageAdapter.changeItemState();
				return false;
			}
		
		});
	}
	/**
	 * Must run after setContentView, because findViewById searches the inflated layout, and before
	 * onCreate attaches the listeners.
	 */
	private void initView(){
		((TextView) findViewById(R.id.systemModle)).setText(android.os.Build.MODEL);
		((TextView) findViewById(R.id.systemVersion)).setText(android.os.Build.VERSION.RELEASE);
		uploadImage=(Button) findViewById(R.id.upload_image_btn);
		gridView=(MyGridView) findViewById(R.id.feedback_grid);
		sendButton=(Button) findViewById(R.id.send_feedback);
		feedbackContent=(EditText) findViewById(R.id.feedback_content);
		feedbackSubject=(EditText) findViewById(R.id.feedback_subject);
		cameraButton=(Button) findViewById(R.id.feedback_camera);
		feedbackContentView=(View) findViewById(R.id.feedback_content_view_1);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==SELECT_PHOTO_REQUEST_CODE&&resultCode==RESULT_OK){
			// A picture is kept only when getPath resolves it to a non-empty path. A new adapter
			// is then built, so the grid redraws from the whole list.
			if(data.getData()!=null){
				if(!"".equals(getPath(data.getData()))){
					uris.add(data.getData());
					imageAdapter=new ImageAdapter(this);
					gridView.setAdapter(imageAdapter);
					base64Strings.add(PictureUtil.bitmapToString(getPath(data.getData())));
				}
			}
		}
		// Handles a result whose request and result codes are both 708. It reads the "feedback"
		// extra with the same Success/Message handling as the handler, but malformed JSON is only
		// printed, with no toast.
		if(requestCode==708&&resultCode==708){
			String jsonString=data.getStringExtra("feedback");
			try {
				JSONObject jsonObject=new JSONObject(jsonString);
				if(jsonObject.getBoolean("Success")){
					Toast.makeText(FeedbackActivity.this,jsonObject.getString("Message") , Toast.LENGTH_SHORT).show();
					finish();
				}else{
					Toast.makeText(FeedbackActivity.this,jsonObject.getString("Message") , Toast.LENGTH_SHORT).show();
				}
				
			} catch (JSONException e) {

					e.printStackTrace();
			}
		}
		if(requestCode==TAKE_PHOTO_REQUEST_CODE&&resultCode==RESULT_OK){
			// photoUri has the file scheme, so getPath returns its path directly without a
			// provider query.
			if(photoUri!=null){
				if(!"".equals(getPath(photoUri))){
					uris.add(photoUri);
					imageAdapter=new ImageAdapter(this);
					gridView.setAdapter(imageAdapter);
					base64Strings.add(PictureUtil.bitmapToString(getPath(photoUri)));
				}
			}
			
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 根据uri获得图片路径
	 * 
	 * @param photo_uri
	 * @return
	 */
	private String getPath(Uri photo_uri) {
		// File URIs short-circuit here; any other scheme goes through the content resolver.
		if ("file".equals(photo_uri.getScheme())) {
			return photo_uri.getPath();
		}
		// Returns the DATA column of the first row, or an empty string if the provider has
		// no such column or no rows.
		String[] _path = { MediaStore.Images.Media.DATA };
		// The projection asks only for the DATA column, which holds the file path.
		Cursor cursor = contentResolver.query(photo_uri, _path, null, null,
				null);
		try {
			int column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column_index < 0 || !cursor.moveToFirst()) {
				return "";
			}
			String path = cursor.getString(column_index);
			return path;
		} finally {
			// The finally block closes the cursor on both the empty-string return and the path
			// return.
			cursor.close();
		}
	}
	@SuppressWarnings("unused")
	private String getBase64(String url){
		File photo = new File(url);
		try {
			FileInputStream inputStream = new FileInputStream(photo);
			// The buffer is sized to the file length. The bytes are encoded with Base64.DEFAULT,
			// which inserts line breaks, and null is returned when the file is missing or reading
			// fails.
			byte[] buff = new byte[(int) photo.length()];
			inputStream.read(buff);
			inputStream.close();
			String base64 = new String(Base64
					.encode(buff, Base64.DEFAULT));
			return base64;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	
		return null;
	}
	/**
	 * Adapter over the activity's uris list. The state flag decides whether every cell shows its
	 * delete button.
	 */
	private class ImageAdapter extends BaseAdapter {
		private Context context;
		private boolean state=false;
		public ImageAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return uris.size();
		}

		@Override
		public Object getItem(int position) {
			return uris.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				
				convertView = getLayoutInflater().inflate(R.layout.feedback_item, null);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.feed_book_picture_item);
			// Each bind starts a new task that decodes the thumbnail off the UI thread; the path
			// lookup itself runs on the UI thread.
			new ImageAsyntask(imageView).execute(getPath(uris.get(position)));
			Button button = (Button) convertView.findViewById(R.id.feed_book_picture_delete_btn);
			if(state){
				button.setVisibility(View.VISIBLE);
			}else{
				button.setVisibility(View.GONE);
			}
			button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// position is captured when the cell is bound. Removing the same index from
					// both lists keeps them aligned, and notifyDataSetChanged rebinds the cells so
					// later cells capture their new indices.
					uris.remove(position);
					base64Strings.remove(position);
					notifyDataSetChanged();		
				}
			});
			return convertView;
		}
		/**
		 * Toggles the flag and redraws, so two long presses hide the buttons again.
		 */
		public void changeItemState(){
			this.state=!this.state;
			notifyDataSetChanged();
			
		}
	}

	private class ImageAsyntask extends AsyncTask<String, Void, Bitmap>{
		ImageView imageView;
		public ImageAsyntask(ImageView imageView) {
			super();
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
		
			// Runs on a background thread; a null bitmap leaves the ImageView as it was.
			return PictureUtil.getSmallBitmap(params[0]);
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			
			if(result!=null){
				imageView.setImageBitmap(result);
			}
			try {
				finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
		
	}
	Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only message 708 is handled here; every message still reaches super.handleMessage.
			if(msg.what==708){
				// The dialog is closed before parsing, so it goes away whether the reply parses or
				// not.
				animationDrawable.stop();
				dialog.dismiss();
				String jsonString=(String) msg.obj;
				try {
					// Expects a JSON object with a boolean Success and a string Message. A missing
					// key or malformed text throws JSONException and shows the generic failure
					// toast.
					JSONObject jsonObject=new JSONObject(jsonString);
					if(jsonObject.getBoolean("Success")){
						Toast.makeText(FeedbackActivity.this,jsonObject.getString("Message") , Toast.LENGTH_SHORT).show();
						finish();
					}else{
						Toast.makeText(FeedbackActivity.this,jsonObject.getString("Message") , Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(FeedbackActivity.this, "反馈提交失败", Toast.LENGTH_SHORT).show();
				}
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Directory under external storage; getPhotoName creates it on demand.
	 */
	private File saveFile = new File(Environment.getExternalStorageDirectory(), "/wsx/uploadico");
	private File currentPath;
	/** 当前时间命名 */
	
	private String getPhotoName() {
		// mkdirs creates the directory and any missing parents. The returned name is date, time
		// and weekday name in the default locale, followed by .jpg.
		saveFile.mkdirs();
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss E");
		return dateFormat.format(date) + ".jpg";
	}

}
