/*
 * Lists subcategory products by reusing ClassiFicationAdapter, passing the activity twice: as the
 * context and as the third constructor argument.
 */
package cn.com.dalmetra.adapter;

import android.app.Activity;

import cn.com.dalmetra.entity.Product;

import java.util.List;

/**
 * 子分类商品列表，由 ClassiFicationAdapter 画每一行 (class_product_item)
 */
public class ClassProductAdapter extends ClassiFicationAdapter {

	public ClassProductAdapter(Activity activity, List<Product> products) {
		super(activity, products, activity);
	}
}
