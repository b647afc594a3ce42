package cn.p.dtn.dmtstores;

import android.app.Activity;

/** SHELL: written for real in issue 10. */
public class MobileAddMoneyActivity extends Activity {
}
