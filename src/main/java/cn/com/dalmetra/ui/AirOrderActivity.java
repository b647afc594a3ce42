package cn.com.dalmetra.ui;

import android.app.Activity;

/** SHELL: written for real in issue 11. */
public class AirOrderActivity extends Activity {
}
