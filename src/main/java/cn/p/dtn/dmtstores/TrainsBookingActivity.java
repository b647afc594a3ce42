package cn.p.dtn.dmtstores;

import android.app.Activity;

/** SHELL: written for real in issue 11. */
public class TrainsBookingActivity extends Activity {
}
