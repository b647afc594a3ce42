package cn.p.dtn.dmtstores;

import android.app.Activity;

/** SHELL: written for real in issue 12. */
public class InviteFriendActivity extends Activity {
}
