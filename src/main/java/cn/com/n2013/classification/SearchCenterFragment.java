/*
 * Shows product search results in pages and reloads them when the keyword, sort order or filters
 * change. startRequest sends the current keyword, sort type, page index and filter values to the
 * search service. A successful reply goes through the handler to the main thread, which advances
 * page and parses the JSON into product rows and, once per keyword, the type list sent to the
 * activity. The first batch after a reset creates the adapter and later batches are appended. Each
 * change passes through changeType and typeChange, which drop the adapter, reset page to 0 and
 * raise requestSerial so late replies to older requests are discarded.
 */
package cn.com.n2013.classification;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.com.caltalia.R;
import cn.com.n2013.classification.adapter.ResultProductAdapter;
import cn.com.n2013.classification.bean.ProductType;
import cn.com.n2013.classification.bean.ResultProduct;
import cn.com.n2013.widget.ClearEditText;
import cn.com.n2013.widget.CustormLinearLayout;
import cn.com.n2013.widget.HeaderScrollListview;
import cn.com.n2013.widget.LinearLayoutIndicator;
import cn.com.n2013.widget.ListenInputMethodRealativeLayout;
import cn.com.dalmetra.utils.ActivityUtil;
import cn.com.dalmetra.utils.HttpResponseListener;
import cn.com.dalmetra.utils.HttpSoapUtil;
import cn.com.dalmetra.utils.InputMethodUtil;
import cn.com.dalmetra.utils.ListDateUitl;
import cn.com.dalmetra.utils.ServerApi;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * SearchResultActivity中SearchCenterFragmen<br>
 * 搜索页面,主要用于搜索商品页面的处理
 * 
 */
public class SearchCenterFragment extends Fragment implements CustormLinearLayout.CustromClickListener,
        HeaderScrollListview.CutormListViewRefreshListener,
        ClearEditText.ClearEditOnfocusListenner, TextView.OnEditorActionListener,
        ListenInputMethodRealativeLayout.InputMethodListener, 
        AdapterView.OnItemClickListener {
    /**
     * Value of Message.what for a successful reply; arg1 of that message carries the request
     * serial it belongs to.
     */
    private static final int MSG = 1;// 获取商品数据
    /**
     * Sent as pageSize, and also the end-of-data test: a reply with fewer rows, e.g. 7 of 10, sets
     * hasMore to false and stops paging.
     */
    private static final int PAGEINDEX = 10;// 每次获取多少数据
    private ResultType resultType = ResultType.DEPENDENCY;// 排列类型,默认为默认排序
    private SortType sortType = SortType.ASC;// 排序方式||升序，降序
    private ResultProductAdapter resultProductAdapter;// adapter
    /**
     * Measured on the header's first layout, and used as the height of the list's spacer header
     * and passed to the adapter.
     */
    private int headerHeight;// 中间列表头部主动滚动长度
    /**
     * Blocks a second page request while one is running. It is cleared in refresh and set back
     * when the current request succeeds or fails.
     */
    private boolean isComplete = true;// 标示刷新是否完成
    /**
     * Zero-based value sent as pageIndex: it starts at 0, goes up by one on each accepted reply
     * and is set back to 0 by typeChange.
     */
    private int page;// 页面序列
    private volatile int requestSerial;// Raised by typeChange, so replies to earlier requests are ignored
    private View rootView;// 主视图
    private LayoutInflater inflater;// 填充器
    private ClearEditText clearEditText;
    private HeaderScrollListview headerScrollListview;// 自己定义的UI控件
    private View headerView;// 中间列表UI顶部UI
    private View listHeaderView;// 中间UI用来填充顶部UI的值
    private CustormLinearLayout custormLinearLayout;// 排序切换点击的控件
    private Button searchButton;// 搜索按钮
    private TypeListListener typeListListener;// fragment接口,activity继承此接口
    private LinearLayoutIndicator linearLayoutIndicator;// 排序选项指示器
    private ArrayList<ProductType> productTypes;// 商品类型
    private String currentKeyword;// 当前关键词
    private String currentTypeid = "0";// 当前类型id
    private String currentQueryParams = "";// 扩展属性
    private String currentPriceParams = "0";// 当前价格查询区间
    /**
     * Set from the size of each page; refresh sends no more requests once it is false.
     */
    private boolean hasMore = true;// 是否还有新加载的数据
    /**
     * Follows the search box focus in onFocus and decides whether the button runs a search or
     * opens the filter menu.
     */
    private boolean isSearch = false;// 判断当前搜索按钮，true为搜索，false为筛选

    @Override
    public void onAttach(Activity activity) {
        try {
            // The host activity must implement TypeListListener, because the results, the menu and
            // keyword changes are all reported to it through this reference.
            typeListListener = (TypeListListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is kept for the fragment's whole life. When the view is asked for
        // again, it is first removed from its old parent, because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.search_center_fragment, null);
            this.inflater = inflater;
            // initView runs once, for the first inflation only, so listeners and header
            // measurement are not set up twice.
            initView();
        } else {
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * 视图初始化
     */
    private void initView() {
        ((ListenInputMethodRealativeLayout) rootView).setInputMethodListener(this);
        custormLinearLayout = (CustormLinearLayout) rootView.findViewById(R.id.custrom_linearLayout);
        linearLayoutIndicator = (LinearLayoutIndicator) rootView.findViewById(R.id.custrom_linearlayoutIndicator);
        custormLinearLayout.setLinearLayoutIndicator(linearLayoutIndicator);
        linearLayoutIndicator.setLinearLayout(custormLinearLayout);
        linearLayoutIndicator.setCurrenCheckPosition(0);
        linearLayoutIndicator.setMargin(30);
        custormLinearLayout.setCickListener(this);
        headerScrollListview = (HeaderScrollListview) rootView.findViewById(R.id.result_center_list_view);
        headerView = rootView.findViewById(R.id.result_header_view);
        headerScrollListview.setHeaderView(headerView);
        searchButton = (Button) rootView.findViewById(R.id.search_screen_btn);
        searchButton.setText("筛选");
        clearEditText = (ClearEditText) rootView.findViewById(R.id.search_edit_text);
        clearEditText.setOnEditorActionListener(this);
        clearEditText.setHint(currentKeyword);
        clearEditText.setClearEditFocusListener(this);
        headerScrollListview.setOnItemClickListener(this);
        // The header has no height until it is laid out, so its height is read in the first global
        // layout pass. The listener then removes itself so that this runs only once.
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            
            @Override
            public void onGlobalLayout() {
                // 获取头部高度
                headerHeight = headerView.getHeight();
                headerScrollListview.setMaxOffeset(headerView.getHeight());
                headerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // While the search box has focus the button runs a search. Otherwise it asks the
                // activity to open the filter menu.
                if(isSearch){
                    startSearch();
                    clearEditText.clearFocus();
                }else{
                    typeListListener.showSlidingMenu();
                }
                
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must exist and hold searchWord. The activity supplies its intent extras as
        // the arguments.
        currentKeyword = getArguments().getString("searchWord");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first request is skipped when results are already loaded, for example when the
        // retained view is shown again.
        if (resultProductAdapter == null) {
            startRequest(currentKeyword);
        }
    }

    /**
     * 开始进行网络请求
     * 
     * @param keyWord
     */
    private void startRequest(String keyWord) {
        // The serial is captured when the request is sent, so the reply can be matched against any
        // typeChange that happens later.
        final int serial = requestSerial;
        HttpSoapUtil.funtion(ServerApi.SEARCH_URL(), getParams(keyWord, resultType,
                page, currentTypeid, currentQueryParams, currentPriceParams), "Search ", "SearchResult",
                "http://tempuri.org/", new HttpResponseListener() {

                    @Override
                    public void success(String string) {
                        // A reply to a request made before the latest typeChange is dropped here,
                        // so it never reaches the handler.
                        if (serial != requestSerial) {
                            return;
                        }
                        Message message = handler.obtainMessage();
                        message.obj = string;
                        message.what = MSG;
                        // The serial is checked again in the handler, because a typeChange can run
                        // between posting this message and handling it.
                        message.arg1 = serial;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void failure(String string) {
                        if (serial != requestSerial) {
                            return;
                        }
                        // Clears the busy flag so the next refresh can retry the same page, since
                        // page was not advanced.
                        isComplete = true;
                        handler.sendEmptyMessage(11117);
                    }
                });
    }
    private void startSearch(){
        String searchWords = clearEditText.getText().toString();
        // Empty text or the keyword already shown does nothing. Otherwise changeType resets the
        // filters and reloads from page 0.
        if(!"".equals(searchWords)&&!searchWords.equals(currentKeyword)){
            changeType(searchWords, true);
        }
    }
    /**
     * 利用泛型获取数据
     * 
     * @param jsonString
     */
    private void paserJsonData(String jsonString) {
        try {
            ArrayList<ResultProduct> resultProducts = ListDateUitl.getListDate(
                    ResultProduct.class, jsonString, "ProductList",
                    new TypeToken<List<ResultProduct>>() {
                    }.getType());
            // There are three cases. A list sets hasMore from its size and is shown. No list while
            // an adapter exists means a later page brought nothing, so paging stops. No list and
            // no adapter means the first page was empty, so the empty-state text is shown.
            if (resultProducts != null) {
                if (resultProducts.size() < PAGEINDEX) {
                    hasMore = false;
                } else {
                    hasMore = true;
                }
                setDataToView(resultProducts);
            } else if (resultProductAdapter != null) {
                hasMore = false;
            }else{
                headerScrollListview.changeEmptytext("没有符合当前查询的数据");
            }
            // The type list is read only once per keyword: initQueryParams sets productTypes back
            // to null on a keyword change, so sort and filter reloads keep the list already sent
            // to the activity.
            if (productTypes == null) {
                productTypes = ListDateUitl.getListDate(ProductType.class, jsonString,
                        "TypeList", new TypeToken<List<ProductType>>() {
                        }.getType());
                typeListListener.setTypeListData(productTypes);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 样本参数
     * 
     * @param keyWords
     *            关键字
     * @param resultType
     *            排序参数
     * @param page
     *            第几页
     * @param typeId
     *            商品类型
     * @param queryParams
     *            扩展
     * @param priceParams
     *            价格
     * @return
     */
    private HashMap<String, Object> getParams(String keyWords, ResultType resultType, int page,
            String typeId, String queryParams, String priceParams) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("appID", 5);// 请求商品列表为5
        params.put("authString", "YOUR_AUTH_STRING");
        params.put("nodeId", 0);
        params.put("keyWords", keyWords);// 关键字
        params.put("typeId", typeId);// 商品类型
        params.put("queryParams", queryParams);// 扩展
        params.put("priceParam", priceParams);// 价格
        params.put("orderItem", resultType.TYPE);// 排序方式
        params.put("pageSize", PAGEINDEX);// 每次获取的数据量
        // Uses the page argument, which callers always pass from the page field, so the request
        // asks for the next unread page.
        params.put("pageIndex", page);// 页数
        return params;
    }

    /**
     * 获取一个View,然后填充中间列表顶部的空白
     * 
     * @return
     */
    private View getHeaderView() {
        // The view is kept in listHeaderView so that typeChange can remove this same header before
        // the list is refilled.
        listHeaderView = new View(getActivity());
        listHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight));
        return listHeaderView;
    }

    /**
     * 设置Adapter
     * 
     * @param resultProducts
     */
    private void setDataToView(ArrayList<ResultProduct> resultProducts) {
        if (resultProducts != null) {
            if (resultProductAdapter == null) {
                // The spacer header is added before setAdapter, because older ListView versions
                // accept header views only before an adapter is set.
                headerScrollListview.addHeaderView(getHeaderView());
                // Pull-to-load paging is enabled only once a first batch exists.
                headerScrollListview.setOnRefreshListener(this);
                resultProductAdapter = new ResultProductAdapter(inflater, resultProducts, headerHeight,
                        getActivity());
                headerScrollListview.setAdapter(resultProductAdapter);
            } else {
                resultProductAdapter.addData(resultProducts);
            }
        }
    }

    /**
     *  由activity调用，用于筛选
     * @param typeId
     * @param queryParams
     * @param priceParams
     */
    public void screen(String typeId, String queryParams, String priceParams) {
        // Nothing is reloaded when type, extended parameters and price range all match the current
        // ones.
        if (currentTypeid.equals(typeId) && currentQueryParams.equals(queryParams)
                && currentPriceParams.equals(priceParams)) {
        } else {
            headerScrollListview.changeEmptytext("数据正在加载...");
            currentTypeid = typeId;
            currentQueryParams = queryParams;
            currentPriceParams = priceParams;
            // The keyword stays the same; false forces a reset and a new request with the new
            // filters.
            changeType(currentKeyword, false);
        }
    }

    @Override
    public void onClick(View view) {
        // Tags 0, 1 and 2 select default, sales and price ordering. Pressing sales again toggles
        // the direction: from SALES it gives SALESDESC, and from SALESDESC or any other type it
        // gives SALES. Price works the same way.
        int tag = (Integer) view.getTag();
        switch (tag) {
            case 0:
                resultType = ResultType.DEPENDENCY;
                break;
            case 1:
                resultType = resultType.equals(ResultType.SALES) ? ResultType.SALESDESC
                        : ResultType.SALES;
                break;
            case 2:
                resultType = resultType.equals(ResultType.PRICE) ? ResultType.PRICEDESC
                        : ResultType.PRICE;
                break;
        }
        custormLinearLayout.setResultType(resultType);
        // Every tap reloads from page 0, even when the order did not change.
        changeType(currentKeyword, false);
    }

    // ----------HeaderScrollListview回调的刷新方法-------------
    @Override
    public void refresh() {
        // Only one page request runs at a time, and none is sent after a short page.
        if (isComplete && hasMore) {
            isComplete = false;
            startRequest(currentKeyword);
        }
    }

    /**
     * 改变商品的类，利用网络请求的新数据进行刷新
     * @param keywords
     * @param keyWordChange 
     *                  true : 商品名称发生改变,将会利用新的网络数据进行改变
     *                  false: 当前类型和查询数据发生改变，进行列表更新
     */
    private void changeType(String keywords,boolean keyWordChange) {
        // The keyword path acts only on a new keyword. It also clears the type, price and extended
        // filters and tells the activity, so the filter menu can reset too.
        if(keyWordChange){
            if(!keywords.equals(currentKeyword)){
                currentKeyword = keywords;
                typeListListener.keyWordChange();
                initQueryParams();
                typeChange();
                startRequest(keywords); 
            }
        }else{
            typeChange();
            startRequest(keywords);
        } 
    }
    private void initQueryParams(){
        productTypes = null;
        currentTypeid = "0";
        currentPriceParams = "0";
        currentQueryParams = "";
    }
    private void typeChange(){
        // 重置头部,防止取消在执行操作时刷新图标不复原
        headerScrollListview.headerViewComplete();
        // The old spacer is removed here, and a fresh one is added with the first batch of the new
        // results.
        headerScrollListview.removeHeaderView(listHeaderView);
        resultProductAdapter = null;
        headerScrollListview.setAdapter(null);
        page = 0;
        // Raising the serial makes the callbacks and the handler ignore any reply still on its way
        // for the old query.
        requestSerial++;
    }

    @Override
    public void onFocus(boolean isFocus) {
        // Gaining focus switches the button to search. Losing focus closes the keyboard and
        // switches it back to filter.
        if(isFocus){
            isSearch = true;
            searchButton.setText("搜索");
        }else{
            InputMethodUtil.close(getActivity());
            isSearch = false;
            searchButton.setText("筛选");
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId,
            KeyEvent event) {
        // Focus is cleared for every editor action. Returning false lets the default handling of
        // the action go ahead as well.
        clearEditText.clearFocus();
        switch (actionId) {  
        case EditorInfo.IME_ACTION_SEARCH: 
            startSearch();
            break;
        } 
        return false;
    }
    // ------------------------------
    public interface TypeListListener {
        void setTypeListData(ArrayList<ProductType> productTypes);

        void showSlidingMenu();
        
        void keyWordChange();
    } 

    @Override
    public void inputMethodShow() {
        
    }

    @Override
    public void inputMethodClose() {
        clearEditText.clearFocus();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Row 0 is the spacer header, so list position n maps to product n - 1.
        if (position == 0) {
            return;
        }
        ArrayList<ResultProduct> resultProducts = resultProductAdapter.getDatasource();
        ActivityUtil.toProductActivity(getActivity(), resultProducts.get(position - 1).ProductId,
                false, null,null);
    }

    // 网络请求信息处理
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG:// 获取服务器传过来的数据
                    // Replies that are stale when they reach the main thread are ignored, and page
                    // and isComplete stay unchanged.
                    if (msg.arg1 != requestSerial) {
                        break;
                    }
                    isComplete = true;
                    // The page advances before parsing, so the next refresh asks for the following
                    // page even if the parse fails.
                    page++;
                    String jsonString = (String) msg.obj;
                    paserJsonData(jsonString);
                    break;
                // Posted by the failure callback. The error text appears through the list's
                // empty-state view.
                case 11117:// 网络错误
                    headerScrollListview.changeEmptytext("网络错误,稍后再试");
                    break;
            }
        };
    };
}
