/*
 * Hosts the search results fragment in the main content and a filter fragment in the right sliding
 * menu, and passes calls between them. The type list parsed by the results fragment goes to the
 * filter fragment. A filter choice closes the menu and then reaches the results fragment, and a
 * keyword change tells the filter fragment to reset. The activity also adds itself once to
 * ActivityUtil.goToShopCartActivitys.
 */
package cn.com.n2013.classification;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;

import cn.com.caltalia.R;
import cn.com.n2013.classification.bean.ProductType;
import cn.com.n2013.widget.BaseSlidingFragmentActivity;
import cn.com.n2013.widget.SlidingMenu;
import cn.p.dtn.dmtstores.ActivityUtil;

import java.util.ArrayList;

/**
 * 搜索结果Activity
 */
public class SearchResultActivity extends BaseSlidingFragmentActivity implements
        SearchCenterFragment.TypeListListener , SearchRightFragment.ScreenListener{
    private Fragment searchContentFragment;// 中间内容Fragment
    private Fragment searchRightFragment;// 侧面Fragment
    private SlidingMenu slidingMenu;
    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_product_layout);
        initSlidingMenuSetting();
        initView();
        // The contains check stops the same activity from being added more than once.
        if (!ActivityUtil.goToShopCartActivitys.contains(this)) {
            ActivityUtil.goToShopCartActivitys.add(this);
        }
    }

    /**
     * slidingMenu的相关设置
     */
    private void initSlidingMenuSetting() {
        slidingMenu = getSlidingMenu();
        setBehindContentView(R.layout.search_right_layout);
        slidingMenu.setMode(1);
        slidingMenu.setTouchModeAbove(1);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;
        // Both sizes scale with screen width: on a screen 1080 px wide the shadow is 27 px and the
        // behind offset is 270 px.
        slidingMenu.setShadowWidth(mScreenWidth / 40);
        slidingMenu.setBehindOffset(mScreenWidth / 4);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.setShadowDrawable(R.drawable.shodown);
        slidingMenu.setFadeEnabled(true);
        slidingMenu.setBehindScrollScale(0.333f);
    }

    /**
     * 视图布局的初始化
     */
    private void initView() {
        searchContentFragment = new SearchCenterFragment();
        // The intent extras become the fragment's arguments, and the fragment reads searchWord
        // from them in onCreate.
        searchContentFragment.setArguments(getIntent().getExtras());
        searchRightFragment = new SearchRightFragment();
        addContentFragment(searchContentFragment);
        addRightFragment(searchRightFragment);
    }

    private void addContentFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.search_result_center_content, fragment)
                .commit();
    }

    private void addRightFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.right_content_view, fragment)
                .commit();
    }

    @Override
    public void setTypeListData(ArrayList<ProductType> productTypes) {
        ((SearchRightFragment) searchRightFragment).setDataToView(productTypes);
    }

    @Override
    public void screen(final String typeId, final String queryParams, final String priceParams) {
        slidingMenu.showContent();
        // The filter is applied 500 ms after showContent starts closing the menu, and it runs on
        // the main thread through this handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((SearchCenterFragment) searchContentFragment).screen(typeId, queryParams, priceParams);
            }
        }, 500);
    }
    @Override
    public void showSlidingMenu() {
        slidingMenu.showSecondaryMenu();
    }

    @Override
    public void keyWordChange() {
        ((SearchRightFragment) searchRightFragment).keyWordChange();
    }
}
