package cn.com.dalmetra.ui;

/**
 * OneShopActivity 的分类切换通知：cateId 为新的分类，isChange 表示需要重新加载
 */
public interface ViewPagerChangeListeners {

	void change(String cateId, boolean isChange);
}
