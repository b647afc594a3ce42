/*
 * Adds or edits one passenger in the process-wide ActivityUtil.pass list and the
 * ActivityUtil.checkedPas selection. Type 1 starts from an empty Pas. Type 2 fills the form from
 * the nowPas extra, and on submit writes the edited object back at totalPosition in pass and at
 * nowPosition in checkedPas. A dialog sets cardType, and submission requires a name and a card
 * number. Result code 605 then returns control to the caller.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.entity.Pas;
import cn.p.dtn.dmtstores.ActivityUtil;

/**
 * 添加（type 1）或编辑（type 2）乘客。常用乘客只保存在 ActivityUtil.pass 里；新加的乘客同时选中。
 */
public class AddPerson extends Activity {

	// 证件类型：0、1 身份证，2 港澳通行证，3 台湾通行证，4、5 学生证
	private static final String[] CARD_NAMES = { "身份证", "身份证", "港澳通行证", "台湾通行证", "学生证", "学生证" };
	/**
	 * Dialog choices: choice i maps to card type i + 1. So the four choices give types 1 to 4,
	 * which index the matching labels in CARD_NAMES.
	 */
	private static final String[] CARD_TYPES = { "身份证", "港澳通行证", "台湾通行证", "学生证" };
	private Pas pas;
	/**
	 * Defaults to 1, the first dialog choice, when the user never opens the dialog.
	 */
	private int cardType = 1;
	private EditText name, cardNo, tel;
	private TextView typeName;

	public static String cardName(int cardType) {
		// Types outside 0 to 5 return an empty label instead of throwing; for example, 7 or -1
		// give "".
		return cardType >= 0 && cardType < CARD_NAMES.length ? CARD_NAMES[cardType] : "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_person_activity);
		name = (EditText) findViewById(R.id.add_person_name);
		cardNo = (EditText) findViewById(R.id.add_card_no);
		tel = (EditText) findViewById(R.id.add_person_tel_no);
		typeName = (TextView) findViewById(R.id.add_person_type_name);
		// Any value other than 2, including a missing extra, is treated as adding a passenger.
		final boolean edit = getIntent().getIntExtra("type", 1) == 2;
		if (edit) {
			pas = (Pas) getIntent().getSerializableExtra("nowPas");
			((TextView) findViewById(R.id.add_update_titte)).setText("编辑乘客");
			name.setText(pas.UserName);
			cardNo.setText(pas.PwkNo);
			tel.setText(pas.Tel);
			// Keeps the passenger's existing type, so submitting without reopening the dialog does
			// not reset it to 1.
			cardType = pas.PwkType;
			typeName.setText(cardName(cardType));
		} else {
			pas = new Pas();
		}
		findViewById(R.id.select_card_type).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(AddPerson.this).setTitle("证件类型")
						.setItems(CARD_TYPES, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// which is zero-based; for example, picking the third item (which
								// = 2) stores type 3.
								cardType = which + 1;
								typeName.setText(CARD_TYPES[which]);
							}
						}).show();
			}
		});
		findViewById(R.id.add_person_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input is rejected. The phone number is optional and is
				// saved even when empty.
				if ("".equals(name.getText().toString().trim())) {
					Toast.makeText(AddPerson.this, "请输入乘客姓名", Toast.LENGTH_SHORT).show();
					return;
				}
				if ("".equals(cardNo.getText().toString().trim())) {
					Toast.makeText(AddPerson.this, "请输入证件号码", Toast.LENGTH_SHORT).show();
					return;
				}
				pas.UserName = name.getText().toString().trim();
				pas.PwkType = cardType;
				pas.PwkNo = cardNo.getText().toString().trim();
				pas.Tel = tel.getText().toString().trim();
				if (edit) {
					// 传来的是副本，替换原来的那一项
					int totalPosition = getIntent().getIntExtra("totalPosition", -1);
					// A missing totalPosition (-1) skips updating the saved list and only replaces
					// the selection entry.
					if (totalPosition >= 0) {
						ActivityUtil.pass.set(totalPosition, pas);
					}
					// nowPosition defaults to 0 when the extra is absent.
					ActivityUtil.checkedPas.set(getIntent().getIntExtra("nowPosition", 0), pas);
				} else {
					ActivityUtil.pass.add(pas);
					ActivityUtil.checkedPas.add(pas);
				}
				// The booking screen refreshes its list and total in onActivityResult whatever
				// this code is.
				setResult(605);
				finish();
			}
		});
	}
}
