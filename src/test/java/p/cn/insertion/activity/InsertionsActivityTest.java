/*
 * Tests the plugin screens reached from the "more" tab. An installed tile is opened from the
 * installed list and uninstalled there, which writes false under the key "insertion" plus its
 * position in the "insertions" preferences. Reopening the plugin screen then shows one fewer
 * installed tile and one uninstalled tile.
 */
package p.cn.insertion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.caltalia.R;
import cn.com.caltalia.Ui;

@RunWith(RobolectricTestRunner.class)
public class InsertionsActivityTest {

	/**
	 * Each call clicks the home entry again and opens a new plugin screen, so the lists it returns
	 * are rebuilt from the saved state.
	 */
	private ListView list(Activity home, int id) throws Exception {
		Ui.click(home, R.id.home_more_chajian);
		return (ListView) Ui.next(home).findViewById(id);
	}

	@Test
	public void anUninstalledTileMovesToTheOtherList() throws Exception {
		Activity home = Ui.start();
		Ui.click(home, R.id.tab_more);
		ListView installed = list(home, R.id.insertions_yes_list);
		assertEquals(12, installed.getCount());
		// A null view is enough for performItemClick to reach the listener; position 5 is the tile
		// checked below.
		installed.performItemClick(null, 5, 0); // 邀请好友
		Activity tile = Ui.next((Activity) installed.getContext());
		assertEquals("邀请好友", Ui.text(tile, R.id.insertion_name));
		assertEquals("卸载该插件", Ui.text(tile, R.id.insertion_state_change));
		Ui.click(tile, R.id.insertion_state_change);
		assertEquals("未安装", Ui.text(tile, R.id.insertion_state_tip));
		assertFalse(tile.getSharedPreferences("insertions", 0).getBoolean("insertion5", true));

		// 12 − 1 = 11 installed, and the uninstalled tile is the only row of the other list.
		assertEquals(11, list(home, R.id.insertions_yes_list).getCount());
		assertEquals(1, list(home, R.id.insertions_no_list).getCount());
	}
}
