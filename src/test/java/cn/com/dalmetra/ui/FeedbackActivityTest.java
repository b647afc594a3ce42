/*
 * Tests the feedback form reached from the more tab. The first test fills the subject and content,
 * attaches two pictures, deletes one and sends. It then reads the record stored in the server
 * data's feedbacks list to check the sender, the subject and the image count. The second test
 * sends without a subject and expects the subject-required toast.
 */
package cn.com.dalmetra.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.GridView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.caltalia.Providers;
import cn.com.caltalia.R;
import cn.com.caltalia.Ui;
import server.Data;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	@Test
	public void feedbackIsSentWithItsSubjectAndTheKeptScreenshot() throws Exception {
		Activity home = Ui.start();
		Ui.login("dmt1001", "123456");
		Ui.click(home, R.id.tab_more);
		Ui.click(home, R.id.home_more_yijian);
		final Activity feedback = Ui.next(home);
		Ui.type(feedback, R.id.feedback_subject, "支付问题");
		Ui.type(feedback, R.id.feedback_content, "付款后订单还显示未付款");
		for (String name : new String[] { "shot1.png", "shot2.png" }) {
			Ui.click(feedback, R.id.upload_image_btn);
			Providers.pickPicture(feedback, name);
		}
		GridView grid = (GridView) feedback.findViewById(R.id.feedback_grid);
		// The long press is called on the grid's listener directly; no row view is needed to show
		// the delete buttons.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0); // shows the delete buttons
		// The delete button comes from the row view the adapter builds for position 1, so one of
		// the two pictures is removed and the single ImageSizes entry below follows: 2 − 1 = 1.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.feed_book_picture_delete_btn).performClick();
		Ui.click(feedback, R.id.send_feedback);
		Ui.waitFor(() -> feedback.isFinishing());
		assertEquals("提交成功，感谢您的反馈", Ui.toast());
		JsonObject sent = Data.list("feedbacks").get(0).getAsJsonObject();
		assertEquals("dmt1001", sent.get("Dtn").getAsString());
		assertEquals("支付问题", sent.get("Subject").getAsString());
		assertEquals(1, sent.getAsJsonArray("ImageSizes").size());
	}

	@Test
	public void theSubjectIsNeeded() throws Exception {
		// This test never logs in; the subject check is expected to answer before anything else.
		Activity home = Ui.start();
		Ui.click(home, R.id.tab_more);
		Ui.click(home, R.id.home_more_yijian);
		Activity feedback = Ui.next(home);
		Ui.type(feedback, R.id.feedback_content, "付款后订单还显示未付款");
		Ui.click(feedback, R.id.send_feedback);
		assertEquals("主题不能为空", Ui.toast());
	}
}
