package cn.com.dalmetra.ui;

import android.app.Activity;

/** SHELL: written for real in issue 7. */
public class SearchActivity extends Activity {
}
