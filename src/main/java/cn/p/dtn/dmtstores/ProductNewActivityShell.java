package cn.p.dtn.dmtstores;

import android.app.Activity;

/**
 * SHELL: stands for ProductNewActivity (excluded from the build until issue 8 brings it in) so that
 * BrandProductsActivity and ProductsSearchWordActivity compile; delete this file when it joins.
 */
class ProductNewActivity extends Activity {
}
