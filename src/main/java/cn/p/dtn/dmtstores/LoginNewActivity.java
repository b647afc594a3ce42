package cn.p.dtn.dmtstores;

import android.app.Activity;

/** SHELL: written for real in issue 6. */
public class LoginNewActivity extends Activity {
}
