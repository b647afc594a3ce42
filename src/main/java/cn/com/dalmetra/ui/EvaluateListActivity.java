/*
 * Shows a product's reviews in four tabs (all, good, middling, bad), each with its own cached
 * list, next-page counter and page total. onCreate passes the first page from the intent's "vote"
 * extra to initDate, and fills the rating summary from the shared ActivityUtil.evaluateNum.
 * Opening an empty tab starts NetWorkActivity for page 1, and its result also goes through
 * initDate. Later pages are requested when a touch ends and myHandler sees that the scroll has
 * settled with the last row visible; GetVote.funtion then replies through handler into loadMore.
 * nowType, nowIndex and nowtotalIndex describe the shown tab, and all these paths share them.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.caltalia.R;
import cn.com.dalmetra.entity.VoteModels;
import cn.p.dtn.dmtstores.ActivityUtil;
import cn.p.dtn.dmtstores.NetWorkActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import p.cn.MyScrollView;
import p.cn.entity.EvaluateNum;
import p.cn.webservice.GetVote;

/**
 * 全部评价Activity
 */
public class EvaluateListActivity extends Activity {
	/**
	 * Cached reviews of the all tab, null until initDate parses a page of that type; loadMore
	 * appends further pages to it in place.
	 */
	private ArrayList<VoteModels> voteModels;
	private ArrayList<VoteModels> goodVoteModels, middleVoteModels,
			badVoteModels;
	private TextView voteProductName;
	private EvaluateNum evaluateNum;
	private LinearLayout myScrollViewChild;
	private View evaluateTotalView, evaluateHeightView, evaluateMiddleView,
			evaluateLowView;
	private View voteTotalGoodView;
	private TextView evaluateTextHnum, evaluateTextMnum, evaluateTextLnum;
	private TextView evaluteGoodRate;
	private ProgressBar evaluateSeekH, evaluateSeekM, evaluateSeekL;
	private MyScrollView myScrollView;
	private ListView evaluateListView;
	private MyOnClickListener clickListener = new MyOnClickListener();
	private String voteString;
	private Gson gson = new Gson();
	private int productId;
	/**
	 * Next page to request for each tab; each starts at 1 and each parsed response adds one, so
	 * after the first page it is 2.
	 */
	private int total_pageindex = 1, good_pageindex = 1, middle_pageindex = 1,
			bad_pageindex = 1;
	/**
	 * Page total of each tab, set only by initDate from the response's PageCount.
	 */
	private int totalIndex, goodIndex, middleIndex, badIndex;
	/**
	 * Type code of the shown tab: 0 all, 1 good, 2 middling, 3 bad; it is also the type sent to
	 * GetVote.funtion.
	 */
	private int nowType = 0;
	/**
	 * Next page of the shown tab, copied from that tab's pageindex field whenever the tab is
	 * chosen or a page arrives.
	 */
	private int nowIndex = 0;
	/**
	 * Page total of the shown tab, compared with nowIndex before a further page is requested.
	 */
	private int nowtotalIndex = 0;
	/**
	 * Values of VoteType in a response, matched exactly to pick which tab's list a page belongs
	 * to.
	 */
	private static final String VOTE_TOTAL_TYPE = "全部评价";
	private static final String VOTE_GOOD_TYPE = "好评";
	private static final String VOTE_MIDDLE_TYPE = "中评";
	private static final String VOTE_BAD_TYPE = "差评";
	private View listFoot;
	private ImageView delayImage;
	private AnimationDrawable delayAnimation;
	/**
	 * Receives GetVote's reply as a String in msg.obj; it clears isLoading before parsing so
	 * another page can be asked for, then stops the footer animation and hides the footer.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;
			isLoading = false;
			loadMore(result);
			delayAnimation.stop();
			listFoot.setVisibility(View.GONE);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate_list_activity);
		initView();
		intFooterView();
		myScrollView.smoothScrollBy(0, 0);
		Intent intent = getIntent();
		// JSON of the first page, parsed by initDate below.
		voteString = intent.getStringExtra("vote");
		// Defaults to 0 when the extra is absent; it is sent with every further request.
		productId = intent.getIntExtra("productID", 0);
		voteProductName.setText("商品\"" + intent.getStringExtra("productName")
				+ "\"全部评价");
		initDate();
		// The footer starts hidden; myHandler shows it only while a page is loading.
		listFoot.setVisibility(View.GONE);
		if (ActivityUtil.evaluateNum != null) {
			evaluateNum = ActivityUtil.evaluateNum;
			evaluateTextHnum.setText(evaluateNum.good + "");
			evaluateTextMnum.setText(evaluateNum.generate + "");
			evaluateTextLnum.setText(evaluateNum.Bad + "");
			evaluteGoodRate.setText(evaluateNum.goodRate);
			// Each rate is text ending in a percent sign, and the part before the last '%' is
			// parsed as the bar's progress, e.g. "85%" gives 85; a value with no '%' makes
			// lastIndexOf return -1 and substring throw.
			evaluateSeekH.setProgress(Integer.valueOf(evaluateNum.goodRate
					.substring(0, evaluateNum.goodRate.lastIndexOf("%"))));
			evaluateSeekM
					.setProgress(Integer.valueOf(evaluateNum.generateRate
							.substring(0,
									evaluateNum.generateRate.lastIndexOf("%"))));
			evaluateSeekL.setProgress(Integer.valueOf(evaluateNum.badRate
					.substring(0, evaluateNum.badRate.lastIndexOf("%"))));
		}
		// The footer goes into the scroll view's child layout below the list, so it is shown
		// beneath the rows.
		myScrollViewChild.addView(listFoot);
		myScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a finger lift starts polling; the 200 ms delay lets a fling move the offset
				// before myHandler compares it with lasyY, and returning false leaves the event to
				// the scroll view.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Message message = new Message();
					message.obj = myScrollView;
					message.what = 10;
					myHandler.sendMessageDelayed(message, 200);
				}
				return false;
			}
		});
	}

	private void initView() {
		voteProductName = (TextView) findViewById(R.id.vote_product_name);
		myScrollViewChild = (LinearLayout) findViewById(R.id.myScrollView_child);
		evaluateTotalView = (View) findViewById(R.id.evaluate_total_view);
		evaluateHeightView = (View) findViewById(R.id.evaluate_height_view);
		evaluateMiddleView = (View) findViewById(R.id.evaluate_middle_view);
		evaluateLowView = (View) findViewById(R.id.evaluate_low_view);
		evaluateTextHnum = (TextView) findViewById(R.id.evaluate_text_h_num);
		evaluateTextMnum = (TextView) findViewById(R.id.evaluate_text_m_num);
		evaluateTextLnum = (TextView) findViewById(R.id.evaluate_text_l_num);
		evaluteGoodRate = (TextView) findViewById(R.id.evalute_good_rate);
		evaluateSeekH = (ProgressBar) findViewById(R.id.evaluate_seek_h);
		evaluateSeekM = (ProgressBar) findViewById(R.id.evaluate_seek_m);
		evaluateSeekL = (ProgressBar) findViewById(R.id.evaluate_seek_l);
		voteTotalGoodView = (View) findViewById(R.id.vote_total_good_view);
		myScrollView = (MyScrollView) findViewById(R.id.myScrollView);
		evaluateListView = (ListView) findViewById(R.id.evaluate_list_view);
		evaluateTotalView.setOnClickListener(clickListener);
		evaluateHeightView.setOnClickListener(clickListener);
		evaluateMiddleView.setOnClickListener(clickListener);
		evaluateLowView.setOnClickListener(clickListener);
	}

	private void intFooterView() {
		listFoot = getLayoutInflater().inflate(R.layout.list_foot_new, null);
		delayImage = (ImageView) listFoot
				.findViewById(R.id.list_foot_net_work_icon);
		// The icon's background must be an AnimationDrawable or this cast throws; handler and
		// myHandler start and stop it around each page load.
		delayAnimation = (AnimationDrawable) delayImage.getBackground();
	}

	/**
	 * Appends a further page to the cached list of the response's type and rebuilds the adapter
	 * only when that type's tab is shown.
	 * Page counts are not updated here, and a failed response empties the list on screen.
	 */
	private void loadMore(String jsondate) {
		try {
			JSONObject jsonObject = new JSONObject(jsondate);
			if (jsonObject.getBoolean("Success")) {
				String type = jsonObject.getString("VoteType");
				String jsonString = jsonObject.getString("VoteModels");

				if (type.equals(VOTE_TOTAL_TYPE)) {
					total_pageindex++;
					ArrayList<VoteModels> voteModelss = gson.fromJson(
							jsonString,
							new TypeToken<List<VoteModels>>() {
							}.getType());
					// getNewData adds to the cached list in place, so voteModels must already be
					// non-null from initDate or this throws.
					getNewData(voteModelss, voteModels);
					if (nowType == 0) {
						nowIndex = total_pageindex;
						// A new adapter over the grown list refreshes the rows, and nowIndex is
						// resynced to the counter just incremented.
						evaluateListView.setAdapter(new MyAdapter(voteModels));
					}
				} else if (type.equals(VOTE_GOOD_TYPE)) {
					good_pageindex++;
					ArrayList<VoteModels> goodVoteModelss = gson.fromJson(
							jsonString,
							new TypeToken<List<VoteModels>>() {
							}.getType());
					getNewData(goodVoteModelss, goodVoteModels);
					if (nowType == 1) {
						nowIndex = good_pageindex;
						evaluateListView.setAdapter(new MyAdapter(goodVoteModels));
					}
				} else if (type.equals(VOTE_MIDDLE_TYPE)) {
					middle_pageindex++;
					ArrayList<VoteModels> middleVoteModelss = gson.fromJson(
							jsonString,
							new TypeToken<List<VoteModels>>() {
							}.getType());
					getNewData(middleVoteModelss, middleVoteModels);
					if (nowType == 2) {
						nowIndex = middle_pageindex;
						evaluateListView.setAdapter(new MyAdapter(middleVoteModels));
					}
				} else if (type.equals(VOTE_BAD_TYPE)) {
					bad_pageindex++;
					ArrayList<VoteModels> badVoteModelss = gson.fromJson(
							jsonString,
							new TypeToken<List<VoteModels>>() {
							}.getType());
					getNewData(badVoteModelss, badVoteModels);
					if (nowType == 3) {
						nowIndex = bad_pageindex;
						evaluateListView.setAdapter(new MyAdapter(badVoteModels));
					}
				}
			} else {
				evaluateListView.setAdapter(null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses one response whose VoteType picks the tab: it bumps that tab's page counter, stores
	 * PageCount as its total, makes it the shown tab and replaces its cached list with this page,
	 * so loading a first page again discards earlier pages. Used for the intent's first page and
	 * for each NetWorkActivity result.
	 */
	private void initDate() {
		try {
			JSONObject jsonObject = new JSONObject(voteString);
			if (jsonObject.getBoolean("Success")) {
				String type = jsonObject.getString("VoteType");
				String jsonString = jsonObject.getString("VoteModels");
				// PageCount is read before any field changes, so a response without it throws and
				// nothing is shown or updated.
				int pageIndex = jsonObject.getInt("PageCount");
				if (type.equals(VOTE_TOTAL_TYPE)) {
					total_pageindex++;
					totalIndex = pageIndex;
					nowType = 0;
					nowIndex = total_pageindex;
					nowtotalIndex = totalIndex;
					voteModels = gson.fromJson(jsonString,
							new TypeToken<List<VoteModels>>() {
							}.getType());
					evaluateListView.setAdapter(new MyAdapter(voteModels));
				} else if (type.equals(VOTE_GOOD_TYPE)) {
					good_pageindex++;
					goodIndex = pageIndex;
					nowType = 1;
					nowIndex = good_pageindex;
					nowtotalIndex = goodIndex;
					goodVoteModels = gson.fromJson(jsonString,
							new TypeToken<List<VoteModels>>() {
							}.getType());
					evaluateListView.setAdapter(new MyAdapter(goodVoteModels));
				} else if (type.equals(VOTE_MIDDLE_TYPE)) {
					middle_pageindex++;
					middleIndex = pageIndex;
					nowType = 2;
					nowIndex = middle_pageindex;
					nowtotalIndex = middleIndex;
					middleVoteModels = gson.fromJson(jsonString,
							new TypeToken<List<VoteModels>>() {
							}.getType());
					evaluateListView.setAdapter(new MyAdapter(middleVoteModels));
				} else if (type.equals(VOTE_BAD_TYPE)) {
					bad_pageindex++;
					badIndex = pageIndex;
					nowType = 3;
					nowIndex = bad_pageindex;
					nowtotalIndex = badIndex;
					badVoteModels = gson.fromJson(jsonString,
							new TypeToken<List<VoteModels>>() {
							}.getType());
					evaluateListView.setAdapter(new MyAdapter(badVoteModels));
				}
			} else {
				// A response with Success false empties the list on screen.
				evaluateListView.setAdapter(null);
			}
		} catch (JSONException e) {
			// Every JSONException here is raised before a field changes, so the cached lists and
			// counters stay as they were.
			e.printStackTrace();
		}
	}

	/**
	 * Adapter over the list it is given; it keeps that reference, and a null list makes getCount
	 * throw.
	 */
	private class MyAdapter extends BaseAdapter {
		private ArrayList<VoteModels> voteModels;

		public MyAdapter(ArrayList<VoteModels> voteModels) {
			this.voteModels = voteModels;
		}

		@Override
		public int getCount() {
			return voteModels.size();
		}

		@Override
		public Object getItem(int position) {
			return voteModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and then recycled; the ViewHolder tag keeps the four child
			// views so findViewById runs only for new rows.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.evaluate_list_item, null);
				holder = new ViewHolder();
				holder.voteName = (TextView) convertView
						.findViewById(R.id.voate_name);
				holder.voteDate = (TextView) convertView
						.findViewById(R.id.vote_date);
				holder.voteConten = (TextView) convertView
						.findViewById(R.id.vote_content);
				holder.voteRatingBar = (RatingBar) convertView
						.findViewById(R.id.vote_rating_bar);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			VoteModels models = voteModels.get(position);
			holder.voteName.setText(models.User);
			holder.voteConten.setText(models.Content);
			holder.voteDate.setText(models.VoteDate);
			// Point is passed straight to setRating as the number of stars.
			holder.voteRatingBar.setRating(models.Point);
			return convertView;
		}

		private class ViewHolder {
			TextView voteName;
			TextView voteDate;
			TextView voteConten;
			RatingBar voteRatingBar;
		}
	}

	/**
	 * Switches tabs: it disables the chosen tab's view, clears its background while the others get
	 * tab_item, and shows the good-rate summary only on the all tab.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.evaluate_total_view:
				evaluateTotalView.setEnabled(false);
				evaluateHeightView.setEnabled(true);
				evaluateMiddleView.setEnabled(true);
				evaluateLowView.setEnabled(true);
				// The all tab never fetches here; it shows only what initDate has already parsed.
				if (voteModels == null) {
					evaluateListView.setAdapter(null);
				} else {
					evaluateListView.setAdapter(new MyAdapter(voteModels));
				}
				nowType = 0;
				nowIndex = total_pageindex;
				nowtotalIndex = totalIndex;
				voteTotalGoodView.setVisibility(View.VISIBLE);
				evaluateTotalView.setBackgroundDrawable(null);
				evaluateHeightView.setBackgroundResource(R.drawable.tab_item);
				evaluateMiddleView.setBackgroundResource(R.drawable.tab_item);
				evaluateLowView.setBackgroundResource(R.drawable.tab_item);
				break;
			case R.id.evaluate_height_view:
				evaluateTotalView.setEnabled(true);
				evaluateHeightView.setEnabled(false);
				evaluateMiddleView.setEnabled(true);
				evaluateLowView.setEnabled(true);
				// A cached non-empty list is shown at once with its saved counters; otherwise page
				// 1 is requested, and nowType stays on the previous tab until initDate switches it
				// when the result arrives.
				if (goodVoteModels != null && goodVoteModels.size() > 0) {
					nowType = 1;
					nowIndex = good_pageindex;
					nowtotalIndex = goodIndex;
					evaluateListView.setAdapter(new MyAdapter(goodVoteModels));
				} else {
					getVoteDataByType(1, 1);
				}

				voteTotalGoodView.setVisibility(View.GONE);
				evaluateTotalView.setBackgroundResource(R.drawable.tab_item);
				evaluateHeightView.setBackgroundDrawable(null);
				evaluateMiddleView.setBackgroundResource(R.drawable.tab_item);
				evaluateLowView.setBackgroundResource(R.drawable.tab_item);
				break;
			case R.id.evaluate_middle_view:
				evaluateTotalView.setEnabled(true);
				evaluateHeightView.setEnabled(true);
				evaluateMiddleView.setEnabled(false);
				evaluateLowView.setEnabled(true);
				if (middleVoteModels != null && middleVoteModels.size() > 0) {
					nowType = 2;
					nowIndex = middle_pageindex;
					nowtotalIndex = middleIndex;
					evaluateListView.setAdapter(new MyAdapter(middleVoteModels));
				} else {
					getVoteDataByType(2, 1);
				}
				voteTotalGoodView.setVisibility(View.GONE);
				evaluateTotalView.setBackgroundResource(R.drawable.tab_item);
				evaluateHeightView.setBackgroundResource(R.drawable.tab_item);
				evaluateMiddleView.setBackgroundDrawable(null);
				evaluateLowView.setBackgroundResource(R.drawable.tab_item);
				break;
			case R.id.evaluate_low_view:
				evaluateTotalView.setEnabled(true);
				evaluateHeightView.setEnabled(true);
				evaluateMiddleView.setEnabled(true);
				evaluateLowView.setEnabled(false);
				if (badVoteModels != null && badVoteModels.size() > 0) {
					evaluateListView.setAdapter(new MyAdapter(badVoteModels));
					nowType = 3;
					nowIndex = bad_pageindex;
					nowtotalIndex = badIndex;
				} else {
					getVoteDataByType(3, 1);
				}
				voteTotalGoodView.setVisibility(View.GONE);
				evaluateTotalView.setBackgroundResource(R.drawable.tab_item);
				evaluateHeightView.setBackgroundResource(R.drawable.tab_item);
				evaluateMiddleView.setBackgroundResource(R.drawable.tab_item);
				evaluateLowView.setBackgroundDrawable(null);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Hands the fetch to NetWorkActivity with request code 508; the reply comes back through
	 * onActivityResult.
	 */
	private void getVoteDataByType(int type, int pageIndex) {

		Intent intent = new Intent(EvaluateListActivity.this,
				NetWorkActivity.class);
		intent.putExtra("requestCode", 508);
		intent.putExtra("productId", productId);
		intent.putExtra("type", type);
		intent.putExtra("pageIndex", pageIndex);
		startActivityForResult(intent, 508);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request and result code must be 508; any other result, such as a cancel, leaves the
		// shown list unchanged.
		if (requestCode == 508 && resultCode == 508) {
			voteString = data.getStringExtra("vote");
			initDate();
		}
	}

	/**
	 * Appends every new item to the old list in place and returns that same list; a null list
	 * argument throws NullPointerException.
	 */
	private ArrayList<VoteModels> getNewData(
			ArrayList<VoteModels> newVoteModels,
			ArrayList<VoteModels> odlVoteModels) {
		for (VoteModels voteModels : newVoteModels) {
			odlVoteModels.add(voteModels);
		}
		return odlVoteModels;
	}

	/**
	 * Scroll offset seen at the previous poll; the same offset on two polls 200 ms apart means
	 * scrolling has stopped.
	 */
	private int lasyY;
	/**
	 * True while a further page request is pending.
	 */
	private boolean isLoading;
	// Polls the scroll position until it stops changing, then loads the
	// next page when the list's last item is visible.
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 10) {
				MyScrollView newScrollView = (MyScrollView) msg.obj;
				if (lasyY == newScrollView.getScrollY()
						&& evaluateListView.getAdapter() != null) {
					// The last row must be visible: with 10 rows, getLastVisiblePosition must
					// return 9.
					if (evaluateListView.getLastVisiblePosition() == evaluateListView
							.getAdapter().getCount() - 1) {
						// Requests only while none is pending and nowIndex is at most
						// nowtotalIndex; with PageCount 3, pages 2 and 3 are fetched after the
						// first, and nowIndex 4 stops it.
						if (!isLoading && nowIndex < nowtotalIndex + 1) {
							System.out.println(nowIndex + "和" + nowtotalIndex);
							listFoot.setVisibility(View.VISIBLE);
							delayAnimation.start();
							isLoading = true;
							GetVote.funtion(handler, productId, nowType,
									nowIndex);
						}
					}
				} else {
					// Still moving: post the same check again in 200 ms and record the current
					// offset to compare against.
					Message message = new Message();
					message.obj = newScrollView;
					message.what = 10;
					myHandler.sendMessageDelayed(message, 200);
					lasyY = newScrollView.getScrollY();
				}
			}
		}
	};
}
