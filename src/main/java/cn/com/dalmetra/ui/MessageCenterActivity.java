/*
 * Shows message-center messages by merging ones stored through MessageMgr with newer ones fetched
 * from a SOAP service. Each onResume posts a RequestRunnable to handler 500 ms later. It shows a
 * progress dialog, loads the stored messages and requests only those after the last stored id. The
 * reply arrives on handler as a String with what equal to MSG, which is parsed, saved and shown
 * before the dialog closes. onPause drops anything still pending, and read flags are written back
 * to the store either per message id or for the whole node.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.caltalia.R;
import cn.com.dalmetra.db.MessageMgr;
import cn.com.dalmetra.entity.CenterMessage;
import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.utils.ActivityUtil;
import cn.com.dalmetra.utils.DialogUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import p.cn.constant.Constant;

public class MessageCenterActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private Button allFlag; // 全部标记为已读
	private TextView EmptyView;
	private ListView messageListView;
	private MessageMgr messageMgr;
	private ArrayList<CenterMessage> centerMessages;
	private MessageAdapter adapter;
	private static final String url = "http://messages.example:83/MessageCenter/MessageService.asmx";
	/**
	 * The what code handed to HttpClientV2ForSoap and matched in handleMessage.
	 */
	private static final int MSG = 1;
	private ContentValues contentValues;
	private DialogUtils dialogUtils;
	
	private Gson gson;
	/**
	 * Created at construction, so it is bound to the looper of the thread that builds the
	 * activity.
	 */
	Handler handler = new Handler(Looper.myLooper()){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG){
				try {
					setDataToView((String) msg.obj);
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// The finally block closes the dialog even if parsing throws; the null check
					// covers onPause having already cleared it.
					if (dialogUtils != null) {
						dialogUtils.close();
					}
				}
			}
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_center_activity);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every resume schedules a fresh request, so returning to the screen fetches again.
		handler.postDelayed(new RequestRunnable(),500);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// A null token removes all callbacks and messages, so a pending RequestRunnable or a reply
		// that arrives after pausing is discarded.
		handler.removeCallbacksAndMessages(null);
		if (dialogUtils != null) {
			dialogUtils.close();
			dialogUtils = null;
		}
	}
	
	private class RequestRunnable implements Runnable{

		@Override
		public void run() {
			// A new dialog is made for each request, because onPause closes and nulls the previous
			// one.
			dialogUtils = new DialogUtils(MessageCenterActivity.this);
			dialogUtils.show();
			initData();
		}
	}

	private void initView() {
		allFlag = (Button) findViewById(R.id.all_read_btn);
		EmptyView = (TextView) findViewById(R.id.message_center_emptyView);
		messageListView = (ListView) findViewById(R.id.message_listView);
		allFlag.setOnClickListener(this);
		messageListView.setOnItemClickListener(this);
		
	}

	/**
	 * centerMessages starts from every stored message. The request starts at id 0 when the store
	 * is empty, otherwise after getLastMsgId.
	 */
	private void initData() {
		messageMgr = new MessageMgr(this);
		centerMessages = messageMgr.queryAllMessage(true);
		if (centerMessages.size() == 0) {
			requestData(0);
		} else {
			requestData(messageMgr.getLastMsgId());
		}
	}

	private void requestData(int lastMsgId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("msgChannel", 4);
		params.put("lastMsgId", lastMsgId);
		// nodeCode falls back to 0 when no dtnInfo is set.
		params.put("nodeCode", Constant.dtnInfo == null ? 0 : Constant.dtnInfo.getDtn());
		params.put("authStr", "YOUR_AUTH_STR");
		HttpClientV2ForSoap.funtion(handler, url, params,"SelectMobileAppMessageByNodeCode", "SelectMobileAppMessageByNodeCodeResult","http://tempuri.org/", MSG);

	}
	
	/**
	 * If IsSuccess is false, the empty view is shown even when stored messages exist. If Count is
	 * 0, parsing is skipped but stored messages are still listed. New messages are appended to
	 * centerMessages, and each one is saved as a row with msgid, nodeid, content, createtime and
	 * isread.
	 */
	private void setDataToView(String Data) throws JSONException {
		JSONObject jsonObject = new JSONObject(Data);
		if(jsonObject.getBoolean("IsSuccess")){
			String dataList = jsonObject.getString("MessageList");
			int count = jsonObject.getInt("Count");
			if(count != 0){
				gson = new Gson();
				ArrayList<CenterMessage> teampMessages =gson.fromJson(dataList, new TypeToken<List<CenterMessage>>(){}.getType());
				centerMessages.addAll(teampMessages);
				if(teampMessages.size() != 0){
					for (CenterMessage centerMessage : teampMessages) {
						ContentValues values = new ContentValues();
						values.put("msgid",centerMessage.MsgId);
						values.put("nodeid",centerMessage.NodeId);
						values.put("content",centerMessage.Text);
						values.put("createtime",centerMessage.CreateTime);
						values.put("isread",centerMessage.isRead);
						messageMgr.save(values);
					}
				}
			} 
			if(centerMessages.size() ==0){
				allFlag.setVisibility(View.GONE);
				EmptyView.setVisibility(View.VISIBLE);
				messageListView.setVisibility(View.GONE);
			}else{
				allFlag.setVisibility(View.VISIBLE);
				EmptyView.setVisibility(View.GONE);
				messageListView.setVisibility(View.VISIBLE);
				// Each reply builds a new adapter over the same centerMessages list, which resets
				// allRead.
				adapter = new MessageAdapter(centerMessages);
				messageListView.setAdapter(adapter);
			}
		}else{
			allFlag.setVisibility(View.GONE);
			EmptyView.setVisibility(View.VISIBLE);
			messageListView.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes centerMessages, the list the adapter displays. The flag is set in
		// memory and in the store by msgid, and notifyDataSetChanged hides that row's dot.
		CenterMessage centerMessage= centerMessages.get(position);
		centerMessage.isRead = 1;
		updateListe("msgid","isread",centerMessage.MsgId+"");
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Ignored until a reply has produced an adapter and a node is known.
		if (adapter == null || Constant.dtnInfo == null) {
			return;
		}
		// Marks every stored row for the current node; setRead hides all dots without changing
		// each message's in-memory isRead.
		updateListe("nodeid", "isread", Constant.dtnInfo.getDtn());
		adapter.setRead();
	}
	
	/**
	 * Reuses one ContentValues, cleared before each call, that sets updateFieldName to 1 and
	 * passes fieldName and value to MessageMgr.update as the match.
	 */
	private void updateListe(String fieldName, String updateFieldName, String value) {
		if(contentValues == null){
			contentValues = new ContentValues();
		}
		contentValues.clear();
		contentValues.put(updateFieldName, 1);
		messageMgr.update(contentValues, fieldName, value);
	} 
	
	private class MessageAdapter extends BaseAdapter{
		
		private ArrayList<CenterMessage> messages;
		/**
		 * Once set, this stays true for the adapter's lifetime.
		 */
		private boolean allRead = false;
		
		public MessageAdapter(ArrayList<CenterMessage> centerMessages) {
			this.messages = centerMessages;
		}

		@Override
		public int getCount() {
			return messages.size();
		}
		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Inflated rows keep their ViewHolder as the tag, so recycled rows skip the
			// findViewById lookups.
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.message_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.messageTitle = (TextView) convertView.findViewById(R.id.message_title);
				viewHolder.messageTime = (TextView) convertView.findViewById(R.id.message_time);
				viewHolder.messageContent = (TextView) convertView.findViewById(R.id.message_content);
				viewHolder.pointIco = (ImageView) convertView.findViewById(R.id.point_ico);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			CenterMessage centerMessage = messages.get(position);
			// The title shows the message id, not a separate title field.
			viewHolder.messageTitle.setText(centerMessage.MsgId+"");
			viewHolder.messageContent.setText(centerMessage.Text);
			viewHolder.messageTime.setText(centerMessage.CreateTime);
			if(centerMessage.isRead == 1){
				viewHolder.pointIco.setVisibility(View.GONE);
			}else{
				viewHolder.pointIco.setVisibility(View.VISIBLE);
			}
			// After a mark-all, this hides the dot whatever the message's own flag is.
			if(allRead){
				viewHolder.pointIco.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		public void setRead(){
			allRead = true;
			notifyDataSetChanged();
		}
		
		private class ViewHolder{
			public TextView messageTitle;
			public TextView messageTime;
			public TextView messageContent;
			public ImageView pointIco;
		} 
	}

	@Override
	public void onBackPressed() {
		// Back goes to the home screen through ActivityUtil.toHome before this activity finishes.
		ActivityUtil.toHome(this);
		finish();
	}
	
}
