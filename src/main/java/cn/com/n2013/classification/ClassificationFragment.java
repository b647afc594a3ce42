/*
 * Shows a two-pane category browser: a parent list in the center view of a CustormFrameLayout and
 * a child list in its sliding right pane. The parent list can start with a header entry whose
 * children are paged product results. getHeaderData posts its reply as MSG1. setDatatToheader then
 * creates the parent adapter holding the header and loads the top-level categories, from a disk
 * cache or from the server. Disk and network results alike are posted to handler, and MSG replies
 * go to setDataToListView. There, the shared flags flag, isTochild and childIsComplete decide
 * whether the reply fills the parent list, fills the child pane or opens
 * ChildClassiFicationFragment.
 */
package cn.com.n2013.classification;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.caltalia.R;
import cn.com.n2013.classification.adapter.ClassiFicationAdapter;
import cn.com.n2013.classification.bean.Classification;
import cn.com.n2013.widget.CustormFrameLayout;
import cn.com.dalmetra.utils.ActivityUtil;
import cn.com.dalmetra.utils.DialogUtils;
import cn.com.dalmetra.utils.DpToPxUtil;
import cn.com.dalmetra.utils.FileUtil;
import cn.com.dalmetra.utils.HttpResponseListener;
import cn.com.dalmetra.utils.HttpSoapUtil;
import cn.com.dalmetra.utils.ListDateUitl;
import cn.com.dalmetra.utils.ServerApi;
import cn.com.dalmetra.utils.TextViewUtils;
import cn.com.dalmetra.utils.ToastUtils;

import com.google.gson.reflect.TypeToken;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import p.cn.MD5.MD5Util;
import p.cn.entity.MyProduct;

public class ClassificationFragment extends Fragment implements
		OnItemClickListener {

	/**
	 * Message code for a category list reply, whether it was read from the disk cache or fetched
	 * from the server.
	 */
	private static final int MSG = 1;

	/**
	 * Message code for the header reply. Failure also posts this code with an unsuccessful body,
	 * so top-level categories still load.
	 */
	private static final int MSG1 = 2;
	
	/**
	 * Message code for one page of products for the header entry.
	 */
	private static final int MSG2 = 3;

	/**
	 * Cached replies are stored as files named by the MD5 of a key, with this extension.
	 */
	private static final String FILE_TYPE = ".json";

	private TextView titleView;

	private LayoutInflater inflater;

	private ListView listView;

	private ListView openListView;

	private CustormFrameLayout slidingMenu;

	private ClassiFicationAdapter parentClassiFicationAdapter;

	private ClassiFicationAdapter childClassiFicationAdapter;

	/**
	 * False while startRequest or productData is in flight. open() and onItemClick ignore new
	 * selections until it is true again.
	 */
	private boolean loadComplete = true;

	private FragmentManager fragmentManager;

	/**
	 * Set when a child-pane category is tapped, so the next MSG reply opens the child fragment.
	 * toFragment and the network-error branch clear it.
	 */
	private boolean isTochild = false;

	/**
	 * Set by the MSG branch while isTochild is true, and cleared by detachChild. setDataToListView
	 * needs both flags to route a reply to toFragment.
	 */
	private boolean childIsComplete = false;

	/**
	 * True while the right pane shows the header's products. It makes taps there open a product
	 * and enables paging on scroll.
	 */
	private boolean isRed = false;

	/**
	 * This is the parent row whose children are showing, or -1 for none. It prevents reloading the
	 * row that is already shown.
	 */
	private int lastPosition = -1;

	/**
	 * One map is reused for every request and cleared before each one is filled.
	 */
	private HashMap<String, Object> params;

	/**
	 * Stays 1 until the first category list reaches setDataToListView, then becomes -1. It decides
	 * whether a reply fills the parent list and which cache key startRequest saves under.
	 */
	private int flag = 1;

	private DialogUtils dialogUtils;

	/**
	 * Collects product rows across all loaded pages. It is null until the first non-null page
	 * arrives.
	 */
	private ArrayList<Classification> redClassification;

	/**
	 * This is -1 until it is read once from the PageCount of the first product reply.
	 */
	private int pageCount = -1;

	/**
	 * Next product page to request. It starts at 1 and goes up by one for each page that parses to
	 * a non-null list.
	 */
	private int pageIndex = 1;
	
	private View rootView;
	
	/**
	 * Synthetic entry built from the header reply. The ParentId of -10 marks it, and later the
	 * product rows, as special.
	 */
	private Classification headerClassification;
	
	private ChildClassiFicationFragment childClassiFicationFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentManager = getChildFragmentManager();
		dialogUtils = new DialogUtils(getActivity());
	}
	
	private View headerView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is kept across view recreations, so it is built only once and only needs
		// detaching from its old parent afterwards.
		if(rootView == null) {
			this.inflater = inflater;
			rootView = inflater.inflate(
					R.layout.classification_fragment_layout, null);
			titleView = (TextView) rootView.findViewById(R.id.classification_title_view);
			slidingMenu = (CustormFrameLayout) rootView
					.findViewById(R.id.classification_sliding);
			initSlidingMenu(inflater);
		}else {
			ViewGroup parent = (ViewGroup)rootView.getParent();
			if(parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is null only before the first header load, so a recreated view does not
		// fetch everything again.
		if(parentClassiFicationAdapter == null) {
			getHeaderData();
		}
	}
	
	
	/**
	 * On Success, the parent adapter starts out holding only the header entry, and the top-level
	 * categories are appended after it later. Without Success the adapter stays null, and
	 * setDataToListView builds it from the categories alone. In both cases the top level then
	 * comes from the cache, or from the server with parent id 0.
	 */
	private void setDatatToheader(String jsonString) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonString);
		boolean isSuccess = jsonObject.getBoolean("Success");
		if(isSuccess) {
			headerClassification = new Classification();
			headerClassification.TypeName = jsonObject.getString("Title");
			headerClassification.ChildType = jsonObject.getString("Subtitle");
			headerClassification.Picurl = jsonObject.getString("Pic");
			headerClassification.ParentId = -10;
			ArrayList<Classification> classifications = new ArrayList<Classification>();
			classifications.add(headerClassification);
			parentClassiFicationAdapter = new ClassiFicationAdapter(classifications,inflater);
		}
		
		try {
			// Top-level categories are cached under the fixed key "classification", not under a
			// title.
			boolean isDiskData = getDiskJson(MD5Util.MD5String("classification"), FILE_TYPE);
			if(!isDiskData) {
				startRequest(0);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
   private void getHeaderData() {
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		params.clear();
		params.put("AppStoreid", "81120");
		params.put("auth", "test");
		HttpSoapUtil.funtion(ServerApi.dmtUrl(), params,
				"GetGhsTopTypeMessage",
				"GetGhsTopTypeMessageResult",
				"http://tempuri.org/", new HttpResponseListener() {
					
					@Override
					public void success(String jsonString) {
						Message message = handler.obtainMessage();
						message.what = MSG1;
						message.obj = jsonString;
						handler.sendMessage(message);
					}
					
					@Override
					public void failure(String error) {
						
						// Posts a reply with Success false, so setDatatToheader skips the header
						// but still loads the categories.
						handler.obtainMessage(MSG1, "{\"Success\":false}").sendToTarget();
					}
				});
	}

	/**
	 * This shows the dialog and sets loadComplete to false, which blocks new selections until
	 * handler receives a reply or an error.
	 */
	private void startRequest(final int parentId) {
		dialogUtils.show();
		loadComplete = false;
		// The title is captured now because it can change before the reply arrives, and the reply
		// must be cached under the name that was requested.
		final String cacheName = TextViewUtils.getTextString(titleView);
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		params.clear();
		params.put("parentid", parentId);
		params.put("clientid", 2);
		params.put("auth", "test");
		HttpSoapUtil.funtion(ServerApi.dmtUrl(), params,
				"GetProductType", "GetProductTypeResult",
				"http://tempuri.org/", new HttpResponseListener() {

					public void success(String jsonString) {
						// While flag is 1 the reply is cached under the fixed top-level key.
						// Otherwise it is cached under the title text as it was when the request
						// started, which callers set to the
						// tapped entry's TypeName before requesting. That is the same name
						// getDiskJson looks up, so the title must be set first.
						if (flag == 1) {
							try {
								FileUtil.saveJson(jsonString, MD5Util
										.MD5String("classification"),
										FILE_TYPE);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							try {
								FileUtil.saveJson(jsonString, MD5Util
										.MD5String(cacheName),
										FILE_TYPE);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						Message message = handler.obtainMessage();
						message.what = MSG;
						message.obj = jsonString;
						handler.sendMessage(message);
					}

					public void failure(String error) {
						// 11117 is the shared network-error code, which productData also posts.
						handler.sendEmptyMessage(11117);
					}
				});
	}

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG:
				dialogUtils.close();
				// Marks that the reply for a tapped child-pane category has arrived, so
				// setDataToListView opens the child fragment.
				if (isTochild) {
					childIsComplete = true;
				}
				String jsonString = (String) msg.obj;
				loadComplete = true;
				try {
					// Parses the TypeModel array. If the result is null, setDataToListView changes
					// nothing.
					ArrayList<Classification> parents = ListDateUitl
							.getListDate(
									Classification.class,
									jsonString,
									"TypeModel",
									new TypeToken<List<Classification>>() {
									}.getType());
					setDataToListView(parents);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case MSG1:
				String string = (String) msg.obj;
				try {
					setDatatToheader(string);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case MSG2:
				loadComplete = true;
				try {
					dialogUtils.close();
					String jsonStrings = (String) msg.obj;
					// Only the first product reply sets pageCount, so later pages keep the value
					// it read.
					if(pageCount == -1) {
						try {
							JSONObject jsonObject = new JSONObject(jsonStrings);
							pageCount = jsonObject.getInt("PageCount");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					ArrayList<MyProduct> myProducts = ListDateUitl
							.getListDate(
									MyProduct.class,
									jsonStrings,
									"ProductList",
									new TypeToken<List<MyProduct>>() {
									}.getType());
					// When a page parses to null and no earlier page exists, the pane closes,
					// lastPosition resets and an empty toast shows. When earlier pages exist, a
					// null page leaves the list as it is.
					if(myProducts != null) {
						isRed = true;
						pageIndex++;
						if(redClassification == null) {
							redClassification = new ArrayList<Classification>();
						}
						for (MyProduct myProduct : myProducts) {
							Classification classification = new Classification();
							classification.TypeName = myProduct.ProductName ;
							classification.ChildType = "价格: "+myProduct.Price;
							classification.Picurl = myProduct.Picture ;
							classification.ClassId = myProduct.ProductId;
							// Product rows reuse the -10 marker and keep ProductId in ClassId,
							// which onItemClick uses to open the product.
							classification.ParentId = -10;
							redClassification.add(classification);
						}
					
						// The first page creates the child adapter over redClassification. Later
						// pages append to that list and notify the existing adapter.
						if(childClassiFicationAdapter == null) {
							childClassiFicationAdapter = new ClassiFicationAdapter(
									redClassification, inflater);
							openListView.setAdapter(childClassiFicationAdapter);
						}else {
							childClassiFicationAdapter.notifyDataSetChanged();
						}
					}else {
						if(redClassification == null) {
							isRed = false;
							slidingMenu.closeSlidingMenu();
							lastPosition = -1;
							ToastUtils.showToast(getActivity(), "当前分类没有数据");
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			case 11117:
				dialogUtils.close();
				loadComplete = true;
				// This clears isTochild so that a later ordinary reply is not mistaken for a
				// child-fragment load.
				isTochild = false;
				ToastUtils.showToast(getActivity(), "网络错误,稍后再试");
				break;
			}
		};
	};

	/**
	 * For example, the first top-level reply has flag 1: it is appended after the header, or
	 * becomes the whole parent list, then the pane is allowed to slide and flag turns to -1. Later
	 * replies fill the child pane, unless isTochild and childIsComplete both hold, in which case
	 * they go to the child fragment. A null list is ignored.
	 */
	private void setDataToListView(ArrayList<Classification> classifications) {
		if (classifications != null) {
			if (isTochild && childIsComplete) {
				toFragment(classifications);
			} else if (flag == 1) {
				if (parentClassiFicationAdapter != null) {
					parentClassiFicationAdapter.getDataSourse().addAll(classifications);
				} else {
					parentClassiFicationAdapter = new ClassiFicationAdapter(classifications, inflater);
				}
				listView.setAdapter(parentClassiFicationAdapter);
				slidingMenu.refreshLayout();
				slidingMenu.setCanMovew(true);
				flag = -1;
			} else {
				if (childClassiFicationAdapter == null) {
					childClassiFicationAdapter = new ClassiFicationAdapter(
							classifications, inflater);
					openListView.setAdapter(childClassiFicationAdapter);
				} else {
					childClassiFicationAdapter.setDataSourse(classifications);
				}
			}
		}

	}


	/**
	 * The old child adapter is cleared first, so the previous row's children do not stay visible
	 * while the new ones load.
	 */
	private void notiyAdapterData(int position) {
		if (childClassiFicationAdapter != null) {
			openListView.setAdapter(null);
			childClassiFicationAdapter = null;
		}
		parentClassiFicationAdapter.setCheckPosition(position);
		Classification classification = parentClassiFicationAdapter
				.getDataSourse().get(position);
		// For the header row, products already loaded are shown again. Otherwise the page at
		// pageIndex is fetched.
		if(classification.ParentId == -10) {
			
			// The header entry is the first item added to the parent adapter, so its row is 0.
			lastPosition = 0;
			if(redClassification != null) {
				isRed = true;
				childClassiFicationAdapter = new ClassiFicationAdapter(
						redClassification, inflater);
				openListView.setAdapter(childClassiFicationAdapter);
			}else {
				productData(pageIndex);
			}
		}else {
			try {
				// Other rows are looked up in the cache by TypeName and requested by TypeId if no
				// file exists. lastPosition is updated before any reply arrives.
				boolean isDiskData = getDiskJson(
						MD5Util.MD5String(classification.TypeName), FILE_TYPE);
				if (!isDiskData) {
					startRequest(classification.TypeId);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			lastPosition = position;
			isRed = false;
		}
		
	}

	/**
	 * The cached JSON is posted as MSG so that it takes the same path as a network reply. This
	 * path neither shows the dialog nor sets loadComplete to false. The local flag hides the field
	 * of the same name. A false return means the caller must request the data.
	 */
	private boolean getDiskJson(String fileName, String fileType)
			throws IOException {
		boolean flag = true;
		if (FileUtil.fileIsExists(fileName, fileType)) {
			Message message = handler.obtainMessage();
			message.what = MSG;
			message.obj = FileUtil.getJson(fileName, fileType);
			handler.sendMessage(message);
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * Both lists share this fragment as their click listener, and onItemClick tells them apart by
	 * view id. Sliding stays disabled until the first category list loads, and the offset is
	 * capped at 85dp.
	 */
	private void initSlidingMenu(LayoutInflater inflater) {
		slidingMenu.setCenterView(inflater.inflate(
				R.layout.classfication_center_layout, null));
		slidingMenu.setRightView(inflater.inflate(
				R.layout.classification_right_layout, null));
		listView = (ListView) slidingMenu.findViewById(R.id.list_view);
		openListView = (ListView) slidingMenu.findViewById(R.id.open_list_view);
		listView.setOnItemClickListener(this);
		openListView.setOnItemClickListener(this);
		openListView.setOnScrollListener(new PageScrollListenner());
		slidingMenu.setCanMovew(false);
		slidingMenu.setMaxOffeset(DpToPxUtil.dip2px(getActivity(), 85));
		slidingMenu
				.setOnScrollListener(new CustormFrameLayout.OnCustormSlidingMenuListener() {

					@Override
					public void open(Point point) {
						listView.setDivider(null);
						parentClassiFicationAdapter.changeChildTypeGon(true);
						// pointToPosition returns -1 when the point is not on a row.
						int position = listView.pointToPosition(point.x, point.y);
						parentClassiFicationAdapter.open();
						if (position != -1) {
							Classification classification = parentClassiFicationAdapter
									.getDataSourse().get(position);
							titleView.setText(classification.TypeName);
							// Loads data only when the row differs from the one shown and no
							// request is pending.
							if (lastPosition != position && position != -1
									&& loadComplete) {
								notiyAdapterData(position);
							}
						}
					}

					@Override
					public void onScroll() {
					}

					@Override
					public void close() {
						// Restores the default title and divider when the pane closes.
						titleView.setText("分类");
						listView.setDivider(getResources().getDrawable(
								R.drawable.line));
						listView.setBackgroundColor(Color.WHITE);
						parentClassiFicationAdapter.changeChildTypeGon(false);
						parentClassiFicationAdapter.close();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Classification classification;
		switch (parent.getId()) {
		case R.id.list_view:
			classification = parentClassiFicationAdapter.getDataSourse().get(position);
			// While a request is pending, the title only changes when the same row is tapped. The
			// title is the cache name startRequest captured, so it should keep matching the
			// pending request.
			if (loadComplete || lastPosition == position) {
				titleView.setText(classification.TypeName);
			}
			// With the pane closed, this only opens it. With it open, it loads a different row if
			// nothing is pending.
			if (!slidingMenu.isOpen()) {
				slidingMenu.openSlidingMenu();
			} else {
				if (lastPosition != position && loadComplete) {
					notiyAdapterData(position);
				}
			}
			break;
		case R.id.open_list_view:
			// Product rows open the product page by ClassId. Category rows set isTochild, so their
			// reply goes to the child fragment.
			if(isRed) {
				Classification productClassification = redClassification.get(position);
				ActivityUtil.toProductActivity(getActivity(), productClassification.ClassId+"", false, null, null);
			}else if (loadComplete) {
				isTochild = true;
				requestChildClassificationData(position);
			}
			break;
		}
	}

	private void requestChildClassificationData(int position) {
		Classification classification = childClassiFicationAdapter
				.getDataSourse().get(position);
		// The title has to be set before startRequest, because startRequest reads it as the cache
		// name.
		titleView.setText(classification.TypeName);
		try {
			boolean isDiskData = getDiskJson(
					MD5Util.MD5String(classification.TypeName), FILE_TYPE);
			if (!isDiskData) {
				startRequest(classification.TypeId);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The first call creates the child fragment with the list as its arguments and adds it. Later
	 * calls re-attach the fragment that detachChild detached, then push the new list through
	 * nofityDataChange.
	 */
	private void toFragment(ArrayList<Classification> classifications) {
		isTochild = false;
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		if(childClassiFicationFragment == null) {
			childClassiFicationFragment = new ChildClassiFicationFragment();
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("classificationData", classifications);
			childClassiFicationFragment.setArguments(bundle);
			fragmentTransaction.add(R.id.classification_content,
					childClassiFicationFragment);
			fragmentTransaction.commit();
		}else {
			fragmentTransaction.attach(childClassiFicationFragment).commit();
			childClassiFicationFragment.nofityDataChange(classifications);
		}
		
	}
	
	/**
	 * When scrolling stops with the last product row visible, the next page loads if one remains
	 * and nothing is pending. For example, with pageCount 3, after page 3 loads pageIndex becomes
	 * 4, which is greater than 3, so no further request is made.
	 */
	private class PageScrollListenner implements OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (isRed && scrollState == OnScrollListener.SCROLL_STATE_IDLE
					&& openListView.getLastVisiblePosition() == childClassiFicationAdapter.getCount() - 1) {
				if (pageIndex <= pageCount && loadComplete) {
					productData(pageIndex);
				}
			}
		}

	}

	/**
	 * Returns false when the child fragment has never been created.
	 */
	public boolean childIsAdd() {
		return childClassiFicationFragment == null? false : childClassiFicationFragment.isAdded();
	}

	public boolean isOpen() {
		return slidingMenu.isOpen();
	}

	/**
	 * Call this only after toFragment has created the child fragment, because it detaches that
	 * fragment without a null check. Resetting childIsComplete requires the next child tap to load
	 * again before the fragment reappears.
	 */
	public void detachChild() {
		childIsComplete = false;
		fragmentManager.beginTransaction().detach(childClassiFicationFragment).commit();
	}

	public void closeSlidingMenu() {
		slidingMenu.closeSlidingMenu();
	}

	/**
	 * params is used here without a null check, so getHeaderData must have created it first. The
	 * parameter hides the pageIndex field, and page numbers start at 1.
	 */
	private void productData(final int pageIndex) {
		dialogUtils.show();
		loadComplete = false;
		params.clear();
		params.put("AppStoreid", "81120");
		params.put("pageindex", pageIndex);
		params.put("auth", "test");
		HttpSoapUtil.funtion(ServerApi.dmtUrl(), params,
				"GetGhsProduct", "GetGhsProductResult",
				"http://tempuri.org/", new HttpResponseListener() {

					@Override
					public void success(String jsonString) {
						Message message = handler.obtainMessage();
						message.obj = jsonString;
						message.what = MSG2;
						handler.sendMessage(message);
					}

					@Override
					public void failure(String error) {

						handler.sendEmptyMessage(11117);
					}
				});
	}
}
