/*
 * Lists the products of one shop category and offers a bottom popup menu to rename, add or delete
 * the category, switch rows into delete mode, or add products. The fragment arguments supply
 * "title", "cateid" and "shopId". onCreateView starts the product request, and onActivityCreated
 * builds the popup and wires its buttons. Each of the three network calls passes the shared
 * handler a message code. The handler's branch for that code updates the list, shows a toast,
 * closes the loading dialog, or notifies the host activity through FragmentChangeListener. Between
 * a row's delete tap and the server's reply, the index of that row is kept in currentPosition.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.entity.ShopProduct;
import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.utils.ImageLoadApiV1;
import cn.com.dalmetra.utils.NetErro;
import cn.com.dalmetra.utils.ServerApi;
import cn.p.dtn.dmtstores.ActivityUtil;
import cn.p.dtn.dmtstores.NetWorkActivity;
import cn.p.dtn.dmtstores.ProductNewActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 这个fragment 用来显示每个分类的商品
 * */
public class OneShopClassFragment extends Fragment
{

    /**
     * Category name from the "title" argument; it is shown in titleText and copied to
     * ActivityUtil.currentCate when products are added.
     */
    private String title;
    /**
     * Category id from the "cateid" argument; it is used for the initial product request.
     */
    private String cateId;


    //--------弹出菜单选项--------
    private Button editNameBtn;
    /**
     * These popup buttons are bound in initPopMenuView and share one ClickListener that switches
     * on the view id.
     */
    private Button delectProductBtn;
    private Button addProductBtn;
    private Button cancleBtn;
    private Button delectClassBtn;
    private Button addClassBtn;

    /**
     * Built once in onActivityCreated; openMenu shows it at the bottom of parentView.
     */
    private PopupWindow popupWindow;

    /**
     * The host activity, cast in onAttach; the cast throws ClassCastException if the host does not
     * implement the interface.
     */
    private FragmentChangeListener changeListener;

    /**
     * Set by a row's delete button just before the request goes out, so the MSG4 branch removes
     * the right item when the server confirms. It is also passed to noData after a category
     * delete.
     */
    private int currentPosition;

    /**
     * Anchor for showAtLocation, so openMenu only works once onCreateView has bound this view.
     */
    private View parentView;
    //---------------------------------

    private final static int MSG4 = 4;
    /**
     * MSG4, MSG5 and the literal 1 used by initData are the what codes the handler tests: product
     * delete, category delete and product load.
     */
    private final static int MSG5 = 5;
    /**
     * Written by ViewPagerChange together with chageCateId.
     */
    private boolean isChange;

    /**
     * Replaced by the parsed list when products arrive. The adapter stores this same list
     * instance, so removing an item here in the MSG4 branch is what shrinks the visible list.
     */
    private ArrayList<ShopProduct> shopProducts = new ArrayList<ShopProduct>();

    private ListView listView;
    /**
     * Stays null until the first successful load; the menu code checks for null before toggling
     * delete mode.
     */
    private ShopProductAdapter productAdapter;

    private TextView titleText;

    /**
     * Visible from the start; hidden when the load reply or a network error arrives.
     */
    private View loaddingView;
    private Button editButton;

    /**
     * showLoadDialog creates a new dialog on each call, and nothing sets this back to null, so
     * once assigned it stays non-null.
     */
    private Dialog dialog;

    /**
     * Animation of the loading dialog's icon; closDialog stops it and dismisses the dialog
     * together.
     */
    private AnimationDrawable animationDrawable;

    private String chageCateId;

    /**
     * Request code for the rename screen; onActivityResult also expects result code 3. The
     * onActivityResult parameter of the same name hides this field, so that method refers to it as
     * OneShopClassFragment.requestCode.
     */
    private static final int requestCode = 3;
    /**
     * Request code for the add-category screen; it is accepted only together with result code 6.
     */
    private static final int REQUESTCODE_1 = 6;

    private ImageLoadApiV1 imageLoadApiV1;

    /**
     * Created in onActivityCreated; the handler uses it to parse the product list.
     */
    private Gson gson;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null, and the bundle must hold "title", "cateid" and also
        // "shopId", which the request methods read later.
        Bundle bundle = getArguments();
        title = bundle.getString("title");
        cateId = bundle.getString("cateid");
    }

    @Override
    public void onAttach(Activity activity)
    {
        // Registers ViewPagerChange with the host so the pager can report category changes; this
        // second cast requires the host to be a OneShopActivity.
        changeListener = (FragmentChangeListener) activity;
        ((OneShopActivity) activity).setChangeListener(new ViewPagerChange());
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        Log.e("TAG", "onCreateView");
        View view = inflater.inflate(R.layout.one_shop_class_fragment, null);
        initView(view);
        // Starts loading products at once; the loading view stays visible until the handler
        // receives code 1 or an error.
        initData(cateId);
        titleText.setText(title);
        return view;
    }

    private void initView(View view)
    {
        listView = (ListView) view.findViewById(R.id.one_shop_fragment_listview);
        titleText = (TextView) view.findViewById(R.id.class_title);
        loaddingView = view.findViewById(R.id.shop_loading_view);
        editButton = (Button) view.findViewById(R.id.one_shop_btn);
        parentView = view.findViewById(R.id.one_shop_parentview);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {

        super.onActivityCreated(savedInstanceState);

        gson = new Gson();

        imageLoadApiV1 = ImageLoadApiV1.getIntance(getActivity().getApplicationContext());

        editButton.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                openMenu();
            }
        });

        //---------------popuview----------


        View popView = getActivity().getLayoutInflater().inflate(R.layout.on_shop_pop, null);
        // The height is 250dp converted to pixels for the current display, e.g. 500 px at a
        // density of 2.0; the width fills the screen.
        popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, (int) TypedValue.
                applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics()));

        // Focusable, so the popup receives touch and back-key events while it is shown.
        popupWindow.setFocusable(true);
        initPopMenuView(popView);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.Popuwindow_Animation);

        // PopupWindow needs a background before outside touches and the back key can dismiss it on
        // older platform versions; an empty BitmapDrawable supplies one.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.update();

        // One listener instance serves all six menu buttons and dispatches on the view id.
        ClickListener clickListener = new ClickListener();
        editNameBtn.setOnClickListener(clickListener);
        delectProductBtn.setOnClickListener(clickListener);
        addProductBtn.setOnClickListener(clickListener);
        cancleBtn.setOnClickListener(clickListener);
        delectClassBtn.setOnClickListener(clickListener);
        addClassBtn.setOnClickListener(clickListener);
        //----------------------------------
    }

    //打开菜单
    private void openMenu()
    {
        // Slides in from the bottom using the Popuwindow_Animation style; parentView only supplies
        // the window.
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    private void initPopMenuView(View view)
    {
        editNameBtn = (Button) view.findViewById(R.id.pop_edit_btn);
        delectProductBtn = (Button) view.findViewById(R.id.pop_delect_product_btn);
        addProductBtn = (Button) view.findViewById(R.id.pop_add_product_btn);
        cancleBtn = (Button) view.findViewById(R.id.pop_cancel_btn);
        delectClassBtn = (Button) view.findViewById(R.id.pop_delect_class);
        addClassBtn = (Button) view.findViewById(R.id.pop_add_class);
    }


    /**
     * Receives the replies to all three requests on the main thread. Error replies are handled
     * first, so none of the branches below parses a failed reply.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // On an error reply, the loading view is hidden, the loading dialog is closed if one
            // was ever created, and a network-error toast is shown.
            if (NetErro.showErro(msg))
            {
                if (loaddingView.getVisibility() == View.VISIBLE)
                {
                    loaddingView.setVisibility(View.GONE);
                }
                if (dialog != null)
                {
                    closDialog();
                }
                showToast("网络错误,请稍后再试");
            } else
            {
                // Product delete reply: when "Result" is true, the row at currentPosition leaves
                // the shared list and the list redraws. When it is false, only the dialog closes.
                if (msg.what == MSG4)
                {
                    closDialog();
                    String jsonString = (String) msg.obj;
                    try
                    {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        if (jsonObject.getBoolean("Result"))
                        {
                            // ArrayList.remove(int) shifts the later rows up, e.g. removing index
                            // 1 of 3 moves the old index 2 to index 1.
                            shopProducts.remove(currentPosition);
                            productAdapter.notifyDataSetChanged();
                            showToast("删除成功");
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                // Category delete reply: on success the host is told through
                // noData(currentPosition); otherwise a toast says the category may not be deleted.
                if (msg.what == MSG5)
                {
                    closDialog();

                    String jsonString = (String) msg.obj;
                    try
                    {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        if (jsonObject.getBoolean("Result"))
                        {
                            showToast("删除成功");
                            closDialog();
                            changeListener.noData(currentPosition);
                        } else
                        {
                            showToast("当前分类不允许删除");
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }


                }
                // Product load reply: when "Success" is true, the ProductList JSON becomes a new
                // list and a new adapter replaces any earlier one. Otherwise the list stays empty
                // and only the loading view is hidden.
                if (msg.what == 1)
                {
                    loaddingView.setVisibility(View.GONE);
                    String jsonString = (String) msg.obj;
                    try
                    {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        if (jsonObject.getBoolean("Success"))
                        {
                            // The anonymous TypeToken subclass keeps the generic element type at
                            // runtime, so Gson builds ShopProduct objects instead of maps.
                            shopProducts = gson.fromJson(jsonObject.getString("ProductList"), new TypeToken<List<ShopProduct>>()
                            {
                            }.getType());
                            productAdapter = new ShopProductAdapter(shopProducts);
                            listView.setAdapter(productAdapter);

                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Asks for the first page of the category's products, ordered by price.
     */
    private void initData(String categoryId)
    {

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("shopId", getArguments().getString("shopId"));
        params.put("categoryId", categoryId);
        params.put("pageIndex", 1);
        params.put("orderItem", "price");
        params.put("clientID", 1);
        params.put("auth", "test");
        // The last argument is the what code the handler tests. A reply whose code matches no
        // branch there is not acted on.
        HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params,
                "GetShopProductsByCategory", "GetShopProductsByCategoryResult",
                "http://tempuri.org/", 1);

    }


    /**
     * Confirmation before the category is deleted; only the neutral button sends the request.
     */
    private void showDialog()
    {

        new AlertDialog.Builder(getActivity()).setMessage("是否删除该分类").setNeutralButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The request is sent first, and then the loading dialog appears; the MSG5 branch
                // or the error branch closes that dialog.
                delectShopClass();
                dialog.dismiss();
                showLoadDialog();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        }).create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The product detail screen replies with the same code 11112 it was started with. Its
        // "idProduct" extra is passed on unchanged as "product" to ProductNewActivity.
        if (requestCode == 11112 && resultCode == 11112)
        {
            String jsonString = data.getStringExtra("idProduct");
            Intent intent = new Intent(getActivity(), ProductNewActivity.class);
            intent.putExtra("product", jsonString);
            startActivity(intent);
        }
        // From the edit-name menu item. The new name updates both this title and the activity's.
        if (requestCode == OneShopClassFragment.requestCode && resultCode == 3)
        {
            String newName = data.getStringExtra("shopName");
            titleText.setText(newName);
            changeListener.changeTitle(newName);
        }
        // The add-category screen returns the new name and id, and the host adds the category
        // through addCate.
        if (requestCode == REQUESTCODE_1 && resultCode == 6)
        {
            String name = data.getStringExtra("shopName");
            String cateId = data.getStringExtra("cateId");
            changeListener.addCate(name, cateId);
        }
    }


    /**
     * Implemented by the host activity; the fragment reports title changes, added categories and
     * removed categories through it.
     */
    public interface FragmentChangeListener
    {
        void changeTitle(String title);//更改标题

        void delectClass();

        void addCate(String title, String cateId);

        void noData(int position);
    }

    //监听ViewPager的滑动事件
    private class ViewPagerChange implements ViewPagerChangeListeners
    {

        /**
         * Records the category id and flag sent by the host's pager callback into chageCateId and
         * isChange.
         */
        @Override
        public void change(String cateId, boolean isChange)
        {
            chageCateId = cateId;
            OneShopClassFragment.this.isChange = isChange;
        }
    }

    /**
     * Keeps a reference to the list it is given, not a copy, so changes made through the
     * fragment's shopProducts appear after notifyDataSetChanged.
     */
    private class ShopProductAdapter extends BaseAdapter
    {
        private ArrayList<ShopProduct> shopProducts;
        /**
         * Delete mode; when it is true, every row shows its toggle button.
         */
        private boolean isDelect = false;
        private int clickFlag = 1;

        public ShopProductAdapter(ArrayList<ShopProduct> shopProducts)
        {
            super();
            this.shopProducts = shopProducts;
        }

        @Override
        public int getCount()
        {
            return shopProducts.size();
        }

        @Override
        public Object getItem(int position)
        {
            return shopProducts.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Row views are recycled. Every bind therefore resets the delete button and sets new
         * listeners that capture this row's position and product.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final ViewHolder holder;
            if (convertView == null)
            {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.shop_product_items, null);
                holder = new ViewHolder();
                holder.view = convertView.findViewById(R.id.one_shop_item_view);
                holder.productName = (TextView) convertView.findViewById(R.id.one_shop_product_name);
                holder.productPrice = (TextView) convertView.findViewById(R.id.one_shop_product_price);
                holder.ico = (ImageView) convertView.findViewById(R.id.one_shop_product_ico);
                holder.isDelectButton = (Button) convertView.findViewById(R.id.is_delect_btn);
                holder.delectButton = (Button) convertView.findViewById(R.id.shop_delect_btn);
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            // Without this reset, a delete button revealed on one row would reappear on whichever
            // row reuses that view.
            holder.delectButton.setVisibility(View.GONE);
            holder.isDelectButton.setVisibility(isDelect ? View.VISIBLE : View.GONE);
            holder.isDelectButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The toggle shows or hides only this row's delete button.
                    if (holder.delectButton.getVisibility() == View.GONE)
                        holder.delectButton.setVisibility(View.VISIBLE);
                    else
                        holder.delectButton.setVisibility(View.GONE);
                }
            });
            final ShopProduct product = shopProducts.get(position);

            holder.delectButton.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Saved before the request so that the MSG4 branch knows which row to remove.
                    currentPosition = position;
                    showLoadDialog();
                    delectProduct(product.ProductId);
                }
            });
            imageLoadApiV1.displayImage(product.Picture, holder.ico);
            holder.productName.setText(product.ProductName);
            holder.productPrice.setText(product.Price);
            holder.view.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(getActivity(), NetWorkActivity.class);
                    // ProductId must be a decimal integer string; otherwise Integer.valueOf throws
                    // NumberFormatException.
                    intent.putExtra("productId", Integer.valueOf(product.ProductId));
                    intent.putExtra("requestCode", 11112);
                    // Started for a result; onActivityResult handles the reply under code 11112.
                    startActivityForResult(intent, 11112);
                }
            });

            return convertView;
        }

        /**
         * Flips delete mode and redraws every row, so a second call returns the list to normal
         * mode.
         */
        public void isDelect()
        {
            isDelect = !isDelect;
            notifyDataSetChanged();
        }

        private class ViewHolder
        {
            public View view;
            public Button delectButton;
            public ImageView ico;
            public Button isDelectButton;
            public TextView productName;
            public TextView productPrice;
        }
    }

    //--------------菜单项的点击事件------------------
    private class ClickListener implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.pop_edit_btn:
                    // Rename passes requestType 1, the category id and the current title; the new
                    // name comes back through onActivityResult with request code 3.
                    Intent intent = new Intent(getActivity(), EditShopNameActivity.class);
                    intent.putExtra("shopId", getArguments().getString("shopId"));
                    intent.putExtra("requestType", 1);
                    intent.putExtra("cateId", getArguments().getString("cateid"));
                    intent.putExtra("className", titleText.getText().toString());
                    startActivityForResult(intent, requestCode);
                    popupWindow.dismiss();
                    break;
                case R.id.pop_delect_product_btn:
                    // Before the first successful load there is no adapter, and this tap only
                    // closes the menu.
                    if (productAdapter != null)
                        productAdapter.isDelect();
                    popupWindow.dismiss();
                    break;
                case R.id.pop_add_product_btn:
                    Intent intent1 = new Intent(getActivity(), SearchActivity.class);
                    // No extra is put on this intent; the category name reaches the search screen
                    // only through this static field of ActivityUtil.
                    ActivityUtil.currentCate = title;
                    startActivity(intent1);
                    popupWindow.dismiss();
                    break;
                case R.id.pop_delect_class:
                    showDialog();
                    popupWindow.dismiss();
                    break;
                case R.id.pop_add_class:
                    // Add category opens the same screen as rename but passes only shopId, without
                    // requestType, cateId or className.
                    Intent intentAdd = new Intent(getActivity(), EditShopNameActivity.class);
                    intentAdd.putExtra("shopId", getArguments().getString("shopId"));
                    startActivityForResult(intentAdd, REQUESTCODE_1);
                    popupWindow.dismiss();
                    break;
                case R.id.pop_cancel_btn:
                    popupWindow.dismiss();
                    break;
            }
        }
    }

    //------删除商品---------------------
    private void delectProduct(String productId)
    {
        // Removes one product by id; the reply reaches the handler as MSG4.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("shopId", getArguments().getString("shopId"));
        params.put("productId", productId);
        params.put("proOrder", 0);
        params.put("clientID", 1);
        params.put("auth", "test");
        HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params,
                "DelShopProduct", "DelShopProductResult", "http://tempuri.org/", MSG4);
    }

    //----------删除分类--------------------------
    private void delectShopClass()
    {
        // Reads the "cateid" argument directly; it holds the same value the cateId field was given
        // in onCreate.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("shopId", getArguments().getString("shopId"));
        params.put("categoryId", getArguments().getString("cateid"));
        params.put("clientID", 1);
        params.put("auth", "test");
        HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params,
                "DelShopCategory", "DelShopCategoryResult", "http://tempuri.org/", MSG5);
    }

    //-------------加载动画--------------------------------------------------------------------------
    private void showLoadDialog()
    {
        // A new dialog is created on each call, and the field then points to the newest one, which
        // closDialog dismisses.
        dialog = new Dialog(getActivity(), R.style.dialog);
        View view = getActivity().getLayoutInflater().inflate(R.layout.network_delay, null);
        // The icon's background must be an AnimationDrawable, or this cast throws.
        animationDrawable = (AnimationDrawable) ((ImageView) view.findViewById(R.id.net_work_icon)).getBackground();

        animationDrawable.start();

        dialog.setContentView(view);
        dialog.show();
    }

    private void closDialog()
    {
        // Requires showLoadDialog to have run first; if dialog and animationDrawable are still
        // unset, this throws NullPointerException.
        animationDrawable.stop();
        dialog.dismiss();
    }
//--------------------------------------------------------------------------------------------------

    private void showToast(String str)
    {
        // A duration of 0 is Toast.LENGTH_SHORT.
        Toast.makeText(getActivity(), str, 0).show();
    }


}
