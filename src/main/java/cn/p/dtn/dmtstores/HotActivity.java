package cn.p.dtn.dmtstores;

import android.app.Activity;

/** SHELL: written for real in issue 7. */
public class HotActivity extends Activity {
}
