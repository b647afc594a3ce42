/*
 * Shows one plugin's details and lets the user toggle whether it is installed. The HomeNewInfo
 * arrives as the "info" extra in onCreate, and initView fills the fixed fields and wires the
 * button. actionInfo repaints the state widgets from info.isInsert() on resume and after each
 * toggle. The flag is stored in the "insertions" preferences under "insertion" plus the id, the
 * same keys the list screen reads.
 */
package p.cn.insertion.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.caltalia.R;

import p.cn.constant.HomeNewInfo;

/**
 * 插件详情页面Activity
 */
public class InsertionActivity extends Activity {
	private ImageView infoIcon, stateIcon;
	private Button stateButton, back;
	private TextView stateText, introductionText, nameText;
	private LayoutInflater layoutInflater;
	private HomeNewInfo info;
	private SharedPreferences sharedPreferences;

	/**
	 * Key prefix for the stored flag; with id 7 the preference key is "insertion7".
	 */
	private String stateYes = "已安装", stateNo = "未安装", insert = "insertion",
			stateButtonYes = "卸载该插件", stateButtonNo = "安装该插件";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initView, which dereferences info for the icon, name and introduction.
		info = (HomeNewInfo) getIntent().getSerializableExtra("info");
		layoutInflater = getLayoutInflater();
		sharedPreferences = getSharedPreferences("insertions", 0);
		initView();
	}

	private void initView() {
		setContentView(R.layout.insertion);
		infoIcon = (ImageView) findViewById(R.id.insertion_icon);
		stateIcon = (ImageView) findViewById(R.id.insertion_state_icon);
		stateText = (TextView) findViewById(R.id.insertion_state_tip);
		introductionText = (TextView) findViewById(R.id.insertion_introduction);
		nameText = (TextView) findViewById(R.id.insertion_name);
		stateButton = (Button) findViewById(R.id.insertion_state_change);

		infoIcon.setImageResource(info.getIcon());
		introductionText.setText(info.getIntroduction());
		nameText.setText(info.getName());

		stateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// The negated flag is stored before the in-memory copy is flipped, so both end up
				// equal; commit writes synchronously, so the list screen sees the new value when
				// it resumes.
				editor.putBoolean(insert + info.getId(), !info.isInsert());
				editor.commit();
				info.setInsert(!info.isInsert());
				actionInfo();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs after onCreate, so the state widgets are painted on first display as
		// well as on return.
		actionInfo();
	}

	private void actionInfo() {
		if (info.isInsert()) {
			stateIcon.setImageResource(R.drawable.icon_insert_yes);
			stateText.setText(stateYes);
			stateText.setTextColor(Color.rgb(29, 208, 20));
			stateButton.setText(stateButtonYes);
		} else {
			stateIcon.setImageResource(R.drawable.icon_insert_no);
			stateText.setText(stateNo);
			stateText.setTextColor(Color.rgb(100, 100, 100));
			stateButton.setText(stateButtonNo);
		}
	}
}
