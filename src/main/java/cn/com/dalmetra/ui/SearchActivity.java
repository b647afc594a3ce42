/*
 * Takes a search word from the edit box, a history row or speech recognition, and routes it by the
 * selected scope tab. search() trims the word and moves it to the top of a ten-entry history saved
 * in SharedPreferences. It then either requests the first page of shops or brands, which the
 * handler forwards to ShopsActivity or BrandsActivity, or opens a product screen. Product searches
 * made by voice, or while ActivityUtil.currentCate is set, go through NetWorkActivity with request
 * code 15, and onActivityResult forwards that result. word keeps the last searched text, so the
 * forwarded screens receive it as searchWord.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.caltalia.R;
import cn.com.dalmetra.utils.ToastUtils;
import cn.com.n2013.classification.SearchResultActivity;
import cn.p.dtn.dmtstores.ActivityUtil;
import cn.p.dtn.dmtstores.BrandsActivity;
import cn.p.dtn.dmtstores.HotActivity;
import cn.p.dtn.dmtstores.NetWorkActivity;
import cn.p.dtn.dmtstores.ProductsSearchWordActivity;
import cn.p.dtn.dmtstores.ShopsActivity;

import java.util.ArrayList;
import java.util.Arrays;

import p.cn.webservice.SearchBrandsBySearchWord;
import p.cn.webservice.SearchShopsBySearchWord;

/**
 * 搜索：输入关键字，按商品、店铺或品牌搜索，记住搜过的词。商品 → SearchResultActivity；店铺、品牌先取第一页再打开
 * ShopsActivity / BrandsActivity。语音搜索（speak_search）用系统的语音识别，结果在 SlidingActivity 里，可以改词；
 * 从“我的店铺”的分类来添加商品时（ActivityUtil.currentCate），结果在 ProductsSearchWordActivity 里。
 */
public class SearchActivity extends Activity {

	/**
	 * Request code for the speech recognizer, matched in onActivityResult.
	 */
	private static final int VOICE = 1;
	private static final int MAX_HISTORY = 10;

	private EditText editText;
	/**
	 * The selected scope tab; its id chooses the kind of search in search(). It starts as the
	 * product tab.
	 */
	private View scope;
	private String word;
	/**
	 * Set once a voice result is used and never cleared here, so every later product search from
	 * this screen also goes through NetWorkActivity.
	 */
	private boolean byVoice;
	/**
	 * History, newest first; it is also the backing list of historyAdapter, so changes show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<String> words = new ArrayList<String>();
	private ArrayAdapter<String> historyAdapter;

	// 店铺（31）、品牌（11111）的第一页
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 31) {
				startActivity(new Intent(SearchActivity.this, ShopsActivity.class).putExtra("shops",
						(String) msg.obj).putExtra("searchWord", word));
			} else if (msg.what == 11111) {
				startActivity(new Intent(SearchActivity.this, BrandsActivity.class).putExtra("brandsString",
						(String) msg.obj).putExtra("searchWord", word));
			} else {
				// Any other message is taken as an error text and shown.
				ToastUtils.showToast(SearchActivity.this, (String) msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		if (ActivityUtil.currentCate != null) {
			((TextView) findViewById(R.id.search_title_view)).setText("添加商品到：" + ActivityUtil.currentCate);
		}
		editText = (EditText) findViewById(R.id.search_edit);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Soft keyboards may deliver a null event. A hardware Enter fires both a down and
				// an up event, and only the down one searches. Returning true consumes every
				// action.
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
					search(editText.getText().toString());
				}
				return true;
			}
		});
		findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search(editText.getText().toString());
			}
		});
		scope = findViewById(R.id.search_by_product);
		scope.setSelected(true);

		String saved = getSharedPreferences("searchHistory", MODE_PRIVATE).getString("words", "");
		// An empty string means no history; splitting it would otherwise yield one empty entry.
		if (saved.length() > 0) {
			words.addAll(Arrays.asList(saved.split("\n")));
		}
		ListView history = (ListView) findViewById(R.id.search_listView);
		// The footer sits after the words, at position words.size(), which the click listener
		// treats as clear history.
		history.addFooterView(getLayoutInflater().inflate(R.layout.clear_history_item, history, false));
		historyAdapter = new ArrayAdapter<String>(this, R.layout.word_history_item, R.id.history_text, words);
		history.setAdapter(historyAdapter);
		history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions below words.size() are history words; the footer is the only row past
				// them.
				if (position < words.size()) {
					editText.setText(words.get(position));
					search(words.get(position));
				} else {
					words.clear();
					saveHistory();
				}
			}
		});

		// When opened for voice search, the recognizer starts at once; a device without one raises
		// ActivityNotFoundException.
		if (getIntent().getBooleanExtra("speak_search", false)) {
			try {
				startActivityForResult(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).putExtra(
						RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM), VOICE);
			} catch (ActivityNotFoundException e) {
				ToastUtils.showToast(this, "没有可用的语音识别");
			}
		}
	}

	/** 商品 / 店铺 / 品牌 */
	public void onScope(View view) {
		ViewGroup tabs = (ViewGroup) view.getParent();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			// The tabs are siblings under one parent, so only the tapped one ends up selected.
			tabs.getChildAt(i).setSelected(tabs.getChildAt(i) == view);
		}
		scope = view;
	}

	public void onHot(View view) {
		startActivity(new Intent(this, HotActivity.class));
	}

	private void search(String text) {
		word = text.trim();
		if (word.length() == 0) {
			ToastUtils.showToast(this, "请输入搜索关键字");
			return;
		}
		// Removing and then inserting at 0 keeps each word once, newest first. For example,
		// history [a, b, c] followed by a search for b gives [b, a, c].
		words.remove(word);
		words.add(0, word);
		// Entries are dropped from the end until at most MAX_HISTORY remain.
		while (words.size() > MAX_HISTORY) {
			words.remove(MAX_HISTORY);
		}
		saveHistory();
		if (scope.getId() == R.id.search_by_shop) {
			SearchShopsBySearchWord.getJSONString(handler, word, 1);
		} else if (scope.getId() != R.id.search_by_product) {
			SearchBrandsBySearchWord.getJSONString(handler, word, 1);
		} else if (byVoice || ActivityUtil.currentCate != null) {
			Intent intent = new Intent(this, NetWorkActivity.class);
			// onActivityResult acts on this only when resultCode is also 15, reading its products
			// extra.
			intent.putExtra("requestCode", 15);
			intent.putExtra("searchWord", word);
			intent.putExtra("typeId", 0);
			intent.putExtra("orderItem", "");
			startActivityForResult(intent, 15);
		} else {
			startActivity(new Intent(this, SearchResultActivity.class).putExtra("searchWord", word));
		}
	}

	private void saveHistory() {
		// The list is refreshed first and then persisted; commit() writes synchronously.
		historyAdapter.notifyDataSetChanged();
		SharedPreferences.Editor editor = getSharedPreferences("searchHistory", MODE_PRIVATE).edit();
		editor.putString("words", TextUtils.join("\n", words)).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == VOICE && resultCode == RESULT_OK) {
			ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (results != null && !results.isEmpty()) {
				byVoice = true;
				// The product scope is forced, so with byVoice set the search takes the
				// NetWorkActivity path.
				onScope(findViewById(R.id.search_by_product));
				editText.setText(results.get(0));
				search(results.get(0));
			}
		}
		if (requestCode == 15 && resultCode == 15) {
			// Results go to ProductsSearchWordActivity when adding to a shop category. Otherwise
			// they go to SlidingActivity, which uses products as its first page and searchWord as
			// its keyword.
			Intent intent = new Intent(this, ActivityUtil.currentCate != null ? ProductsSearchWordActivity.class
					: SlidingActivity.class);
			intent.putExtra("products", data.getStringExtra("products"));
			intent.putExtra("searchWord", word);
			intent.putExtra("productsId", -1);
			startActivity(intent);
		}
	}
}
