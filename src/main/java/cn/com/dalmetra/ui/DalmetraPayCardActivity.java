/*
 * Offers three card options as radio buttons and opens CardTypeActivity with the chosen CardType's
 * int value under "status", once per selection change.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import cn.com.caltalia.R;
import cn.com.dalmetra.entity.CardType;

public class DalmetraPayCardActivity extends Activity implements
		RadioGroup.OnCheckedChangeListener {
	private RadioGroup radioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dalmetra_pay_card_activity);
		radioGroup = (RadioGroup) findViewById(R.id.checked_card);
		radioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The id is read back from the group, not taken from checkedId; a cleared group (-1) or
		// any other id matches no case and opens nothing.
		int buttonId = group.getCheckedRadioButtonId();
		switch (buttonId) {
		case R.id.ok_recharge:
			toCardActivity(CardType.OKRECHARGE.getType());
			break;
		case R.id.no_recharge:
			toCardActivity(CardType.NORECHARGE.getType());
			break;
		case R.id.ok_transfer:
			toCardActivity(CardType.OKTRANSFER.getType());
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void toCardActivity(int status) {
		Intent intent = new Intent();
		intent.setClass(this, CardTypeActivity.class);
		intent.putExtra("status", status);
		startActivity(intent);
	}
}
