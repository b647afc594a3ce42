/*
 * Screen for topping up cash coins into another wallet account for the logged-in agent. On
 * creation it fetches the agent's balance through GetCV, passing a cached six-digit string, and
 * the handler shows the Balance field it gets back. Three actions go through NetWorkActivity, each
 * with a request code that onActivityResult matches: typing an 11-character account starts a name
 * lookup (111126), the confirm button checks the inputs and starts the charge (111127), and the
 * history button asks for the current month's records (111128). The lookup reply fills toUserDtn,
 * which the charge request sends, and any edit of the account field clears it again.
 */
package cn.p.dtn.dmtstores;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.http.HttpClientApiV1;
import cn.com.dalmetra.utils.ServerApi;
import cn.com.dalmetra.utils.ToastUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import p.cn.MD5.MD5Util;
import p.cn.RSA.RsaHelper;
import p.cn.constant.Constant;
import p.cn.webservice.GetCV;

/**
 * 代充现金币界面
 * 
 * @see AgentTopupCvHistory
 */
public class AgentTopupCv extends Activity {
    InputMethodManager inputMethodManager;
    private EditText dtnText, moneyText, phoneText;
    // 充值对象的钱包账号
    String toUserDtn;

    private EditText textPasswordEdit;
    private LayoutInflater layoutInflater;
    private Calendar calendar;
    private Button back, affirm, history;
    private TextView cvBlance, qsvTextView, topupNameTextView;
    private CheckBox checkbox;
    private LinearLayout payee_layout;
    String dtn;
    String money;
    /**
     * Appended last to the concatenated charge type, node account and amount before MD5 hashing,
     * to build the sign parameter in requestOrderNo.
     */
    private static final String key = "YOUR_SIGN_KEY";
    String phone;

    /**
     * Runs on the thread that created the activity, so setting cvBlance here is a UI update made
     * on the main thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message code 59 is handled, and msg.obj must be a JSON string with a Balance
            // field; any other code is ignored, and a parse failure leaves the balance text
            // unchanged.
            if (msg.what == 59) {
                try {
                    JSONObject obj = new JSONObject((String) msg.obj);
                    String balance = obj.getString("Balance");
                    cvBlance.setText(balance);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The calendar must exist before inits(), which reads it to build the history month
        // string.
        calendar = Calendar.getInstance();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_agent_topup_cv);
        layoutInflater = getLayoutInflater();
        inits();
        // The handler is handed over so the balance reply can reach handleMessage; getUniqueStr()
        // supplies the six-digit string that is reused for up to a day.
        GetCV.function(handler, Constant.dtnInfo.getDtn(),
                Constant.dtnInfo.getKey(), getUniqueStr());

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void inits() {

        dtnText = (EditText) findViewById(R.id.agent_topup_dtn);
        moneyText = (EditText) findViewById(R.id.agent_topup_money);
        phoneText = (EditText) findViewById(R.id.agent_topup_phone);
        cvBlance = (TextView) findViewById(R.id.cv_blance);
        textPasswordEdit = (EditText) findViewById(R.id.agent_password_edit);
        checkbox = (CheckBox) findViewById(R.id.agent_topup_checked);
        // Calendar.MONTH is zero-based, so one is added and single digits are zero-padded: index 8
        // gives "09", index 10 gives "11".
        String month = (1 + calendar.get(Calendar.MONTH)) < 10 ? "0"
                + (1 + calendar.get(Calendar.MONTH))
                : "" + (1 + calendar.get(Calendar.MONTH));

        // Built once, when the screen is created, so the history button always asks for that
        // year-month in "YYYY-MM" form, however long the screen stays open.
        final String date = calendar.get(Calendar.YEAR) + "-" + month;

        history = (Button) findViewById(R.id.agent_topup_cv_history);
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AgentTopupCv.this, NetWorkActivity.class);
                intent.putExtra("date", date);
                // The same number goes in as an extra and as the request code; onActivityResult
                // only acts when the result code also equals it.
                intent.putExtra("requestCode", 111128);
                startActivityForResult(intent, 111128);
            }
        });
        // 充值
        affirm = (Button) findViewById(R.id.agent_topup_cv_affirm);
        affirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The account is read untrimmed, so the 11-character check below counts any
                // spaces, while the amount is trimmed first.
                dtn = dtnText.getText().toString();
                money = moneyText.getText().toString().trim();
                // 判断钱包账号是否有效
                if (dtn == null || dtn.trim().equals("")) {
                    Toast.makeText(AgentTopupCv.this, "\u8bf7\u8f93\u5165\u8981\u5145\u503c\u7684\u8d26\u6237\u53f7\u7801", Toast.LENGTH_SHORT).show();
                } else {
                    // 勾选时向充值账号发送短信
                    if (checkbox.isChecked()) {
                        // When the box is ticked, the SMS number is the account itself; otherwise
                        // an empty string is sent.
                        phone = dtn;
                    } else {
                        phone = "";
                    }
                    // Anything other than exactly 11 characters is rejected before the amount is
                    // looked at.
                    if (dtn.length() != 11) {
                        Toast.makeText(AgentTopupCv.this, "\u60a8\u8f93\u5165\u7684\u8d26\u53f7\u683c\u5f0f\u4e0d\u5bf9", Toast.LENGTH_SHORT).show();
                    } else {
                        // 判断金额是否有效
                        if (money == null || money.equals("")) {
                            Toast.makeText(AgentTopupCv.this, "\u8bf7\u9009\u62e9\u5145\u503c\u9762\u989d", Toast.LENGTH_SHORT)
                                    .show();
                        } else {

                            // parseMoney returns -1 for text that is not a number, so "abc", "0"
                            // and "-5" all fail this single test.
                            if (parseMoney(money) <= 0) {
                                Toast.makeText(AgentTopupCv.this, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u91d1\u989d", Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                int l = money.length();
                                // Rejects more than two decimals: for "12.345" the substring from
                                // the dot is ".345", which has length 4 and is refused, while
                                // "12.34" gives ".34", which has length 3 and passes.
                                if (money.indexOf(".") != -1
                                        && money.substring(money.indexOf("."), l).length() > 3) {
                                    Toast.makeText(AgentTopupCv.this, "\u4ee3\u5145\u91d1\u989d\u4e0d\u80fd\u591a\u4e8e\u4e24\u4f4d\u5c0f\u6570",
                                            Toast.LENGTH_SHORT).show();
                                } else if ("".equals(textPasswordEdit.getText().toString())) {
                                    Toast.makeText(AgentTopupCv.this, "\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a",
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    // toUserDtn is whatever the last successful lookup stored; if
                                    // no lookup has succeeded since the account was last edited,
                                    // this extra is null.
                                    Intent intent = new Intent(AgentTopupCv.this,
                                            NetWorkActivity.class);
                                    // 充值对象的钱包账号
                                    intent.putExtra("toUserDtn", toUserDtn);
                                    // Parsing cannot throw here, because parseMoney already
                                    // accepted the same string.
                                    intent.putExtra("money", Double.parseDouble(money));
                                    intent.putExtra("phone", phone);
                                    intent.putExtra("requestCode", 111127);
                                    intent.putExtra("isMessage", checkbox.isChecked());
                                    // The raw password is passed through
                                    // RsaHelper.getRSAPayPassword, and only that result leaves
                                    // this screen.
                                    intent.putExtra("password",
                                            RsaHelper.getRSAPayPassword(textPasswordEdit.getText()
                                                    .toString()));
                                    startActivityForResult(intent, 111127);
                                }
                            }
                        }
                    }
                }
            }
        });
        // 充值对象的姓名textview
        topupNameTextView = (TextView) findViewById(R.id.agent_topup_name);
        dtnText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cleared on every keystroke, so a name found for an earlier number can never be
                // sent with a charge for a new one.
                toUserDtn = null; // 账号改了，上次查到的账户作废
                // Each change that leaves exactly 11 characters starts a new lookup, so editing a
                // digit inside a full number triggers another request.
                if (s.length() == 11) {
                    Intent intent = new Intent(AgentTopupCv.this, NetWorkActivity.class);
                    intent.putExtra("dtn", dtnText.getText().toString());
                    intent.putExtra("requestCode", 111126);
                    startActivityForResult(intent, 111126);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 勾选框事件
     */
    public void checkboxCheckEvent() {
        // The payee area is visible only while the box is unticked; ticking it hides the area.
        if (!checkbox.isChecked()) {
            payee_layout.setVisibility(View.VISIBLE);
        } else {
            payee_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Each block needs both codes to be equal, so a cancelled NetWorkActivity with any other
     * result code is ignored; every reply is a JSON string with a Success flag and, on failure, a
     * Message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * 查询现金币使用情况的回调
         */
        if (requestCode == 111128 && resultCode == 111128) {
            // On success this opens the history screen with the record flag and the raw record
            // array, which AgentTopupCvHistory reads from its intent extras.
            String jsonString = data.getStringExtra("queryCvRecord");
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(jsonString);
                if (jsonObject.getBoolean("Success")) {
                    Intent intent = new Intent(AgentTopupCv.this, AgentTopupCvHistory.class);
                    System.out.println(jsonObject.getBoolean("IsHaveRecord"));
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isRecord", jsonObject.getBoolean("IsHaveRecord"));
                    bundle.putString("qsvRecordList", jsonObject.getString("QsvToCvRecordList"));
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Toast.makeText(AgentTopupCv.this, jsonObject.getString("Message"),
                            Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // When the reply is not valid JSON, the raw reply text itself is shown to the
                // user.
                Toast.makeText(getApplicationContext(), jsonString, Toast.LENGTH_SHORT).show();
            }
        }
        /**
         * 查询充值对象的姓名的回调
         */
        if (requestCode == 111126 && resultCode == 111126) {
            String jsonString = data.getStringExtra("topupName");
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(jsonString);
                if (jsonObject.getBoolean("Success")) {
                    topupNameTextView.setText(jsonObject.getString("UserName"));
                    // Stores the account number that the server returned; this value, not the
                    // typed text, is what the charge request sends as toUserDtn.
                    toUserDtn = jsonObject.getString("UserDtn");
                } else {
                    Toast.makeText(AgentTopupCv.this, jsonObject.getString("Message"),
                            Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), jsonString, Toast.LENGTH_SHORT).show();
            }
        }
        /**
         * 代充现金币的回调
         */
        if (requestCode == 111127 && resultCode == 111127) {

            String jsonString = data.getStringExtra("chargeCv");
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(jsonString);

                if (jsonObject.getBoolean("Success")) {
                    ToastUtils.showToast(AgentTopupCv.this, "\u5145\u503c\u6210\u529f");
                    // The screen closes only after a confirmed success; a failure shows the server
                    // message and keeps the inputs for another try.
                    this.finish();
                } else {
                    ToastUtils.showToast(AgentTopupCv.this, jsonObject.getString("Message"));
                }
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), jsonString, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Maps unparsable text to -1 so callers can treat it like any other non-positive amount.
     */
    private double parseMoney(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Returns a six-digit string kept in the "uniqueString" preferences, together with the time it
     * was made.
     */
    private String getUniqueStr() {
        String uniqueString = null;
        SharedPreferences sp = getSharedPreferences("uniqueString", MODE_PRIVATE);
        uniqueString = sp.getString("uniqueString", null);
        long oldTime = sp.getLong("firstTime", 0);
        long newTime = System.currentTimeMillis();
        // The stored time plus 24 hours, subtracted from now: a string made one hour ago gives
        // 3,600,000 - 86,400,000 < 0 and is reused, while with no stored time (0) the result is
        // large and positive.
        long cha = newTime - oldTime - 24 * 60 * 60 * 1000;
        // 超过24小时或尚未生成时重新生成6位数字串
        if (uniqueString == null || !(cha < 0)) {
            Random random = new Random();
            int digit = random.nextInt(10);
            uniqueString = Integer.toString(digit);
            digit = random.nextInt(10);
            uniqueString = uniqueString + Integer.toString(digit);
            digit = random.nextInt(10);
            uniqueString = uniqueString + Integer.toString(digit);
            digit = random.nextInt(10);
            uniqueString = uniqueString + Integer.toString(digit);
            digit = random.nextInt(10);
            uniqueString = uniqueString + Integer.toString(digit);
            digit = random.nextInt(10);
            uniqueString = uniqueString + Integer.toString(digit);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("uniqueString", uniqueString);
            editor.putLong("firstTime", System.currentTimeMillis());
            editor.commit();
        }
        return uniqueString;

    }

    private void requestOrderNo(int chargeType) {
        RequestParams params = new RequestParams();
        String amount = moneyText.getText().toString();

        params.put("chargetype", chargeType + "");
        params.put("nodecode", Constant.dtnInfo.getDtn());
        params.put("amount", amount);
        // The sign is the MD5 of charge type, node account, amount and key joined with no
        // separators, in that order, so the server must join them in the same order to check it.
        params.put("sign", MD5Util.MD5String(chargeType + Constant.dtnInfo.getDtn() + amount + key));

        HttpClientApiV1.getHttoClientApiV1Instance().get(ServerApi.CV_ORDERNO_URL(), params,
                new AsyncHttpResponseHandler() {

                    // Both callbacks only call the superclass, so the reply is not used on this
                    // screen.
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                    }

                });
    }

}
