package cn.com.dalmetra.ui;

import android.app.Activity;

/** SHELL: written for real in issue 10. */
public class YDHistoryActivity extends Activity {
}
