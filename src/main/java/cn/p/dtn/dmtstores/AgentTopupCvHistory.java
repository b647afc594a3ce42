/*
 * Shows one month's cash-coin top-up records in a list, starting from the record array and flag
 * that AgentTopupCv put in the launching intent. getData turns the JSON array stored under
 * qsvRecordList into list rows, masking each receiver name and choosing a status icon. The
 * previous and next buttons move the calendar one month and request that month through
 * NetWorkActivity with code 111128. The reply is written back into this activity's own intent, so
 * getData builds the rebuilt list from the new month's array.
 */
package cn.p.dtn.dmtstores;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import p.cn.entity.AgentCv;

/**
 * 现金币使用明细，由"AgentTopupCv"在查询当月使用情况成功后启动，<br>
 * 可切换到上一个月或下一个月重新查询
 * 
 * @see AgentTopupCv
 */
public class AgentTopupCvHistory extends Activity {
    private LayoutInflater layoutInflater;
    private ListView listview;
    private Button back;
    String qsvRecord;
    private Button previousMonthButton, nextMonthButton;
    private TextView monthText;
    private TextView agent_history_no;
    private ListView agentListView;
    private ArrayList<AgentCv> agentCvs;
    /**
     * Starts at the current month and is moved in place by the month buttons, so it always matches
     * the month shown in monthText.
     */
    private Calendar calendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutInflater = getLayoutInflater();
        // Created before inits(), which reads it to show the month label.
        calendar = Calendar.getInstance();
        setContentView(R.layout.agent_topup_cv_history);
        inits();
        // Each row map supplies the four keys in this order, which bind to the time, name, amount
        // and status views; Status holds a drawable id, so SimpleAdapter shows it as an image.
        SimpleAdapter adapter = new SimpleAdapter(this, getData(),
                R.layout.agent_topup_cv_history_item, new String[] { "createTime", "receiverName",
                        "amount", "Status", }, new int[] { R.id.agent_cv_time, R.id.agent_cv_name,
                        R.id.agent_cv_money, R.id.agent_cv_status });
        // Uses the same view id as agentListView, so both fields refer to one list.
        listview = (ListView) findViewById(R.id.agent_history_listview);
        listview.setAdapter(adapter);
    }

    public void inits() {
        monthText = (TextView) findViewById(R.id.agent_history_month);
        monthText.setText(calendar.get(Calendar.YEAR) + "\u5e74"
                + (calendar.get(Calendar.MONTH) + 1) + "\u6708");
        previousMonthButton = (Button) findViewById(R.id.agent_previous_month);
        nextMonthButton = (Button) findViewById(R.id.agent_next_month);
        agentListView = (ListView) findViewById(R.id.agent_history_listview);
        previousMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar.add carries across years, so stepping back from January (index 0) gives
                // December of the previous year, shown as month 12.
                calendar.add(Calendar.MONTH, -1);
                monthText.setText(calendar.get(Calendar.YEAR) + "\u5e74"
                        + (calendar.get(Calendar.MONTH) + 1) + "\u6708");
                // Zero-padded to two digits as in AgentTopupCv, so the request date is "YYYY-MM".
                String month = (1 + calendar.get(Calendar.MONTH)) < 10 ? "0"
                        + (1 + calendar.get(Calendar.MONTH))
                        : "" + (1 + calendar.get(Calendar.MONTH));
                Intent intent = new Intent(AgentTopupCvHistory.this, NetWorkActivity.class);
                intent.putExtra("date", calendar.get(Calendar.YEAR) + "-" + month);
                intent.putExtra("requestCode", 111128);
                startActivityForResult(intent, 111128);
            }
        });
        nextMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.add(Calendar.MONTH, 1);
                monthText.setText(calendar.get(Calendar.YEAR) + "\u5e74"
                        + (calendar.get(Calendar.MONTH) + 1) + "\u6708");
                String month = (1 + calendar.get(Calendar.MONTH)) < 10 ? "0"
                        + (1 + calendar.get(Calendar.MONTH))
                        : "" + (1 + calendar.get(Calendar.MONTH));
                Intent intent = new Intent(AgentTopupCvHistory.this, NetWorkActivity.class);
                intent.putExtra("date", calendar.get(Calendar.YEAR) + "-" + month);
                intent.putExtra("requestCode", 111128);
                startActivityForResult(intent, 111128);
            }
        });
        agent_history_no = (TextView) findViewById(R.id.agent_history_no);

        // Relies on the launching intent carrying extras; AgentTopupCv always adds isRecord, and a
        // missing key reads as false, which shows the empty-state text.
        boolean isRecord = getIntent().getExtras().getBoolean("isRecord");
        System.out.println(isRecord);
        if (!isRecord) {
            agent_history_no.setVisibility(View.VISIBLE);
            agentListView.setVisibility(View.GONE);
        } else {
            agent_history_no.setVisibility(View.GONE);
            agentListView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Handles the reply for a newly chosen month: the visibility follows IsHaveRecord, and a reply
     * that is not valid JSON falls back to the empty-state view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111128 && resultCode == 111128) {
            String jsonString = data.getStringExtra("queryCvRecord");
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(jsonString);
                if (jsonObject.getBoolean("Success")) {
                    Log.e("22222", jsonObject.getString("QsvToCvRecordList"));
                    System.out.println(jsonObject.getBoolean("IsHaveRecord"));
                    if (!jsonObject.getBoolean("IsHaveRecord")) {
                        agent_history_no.setVisibility(View.VISIBLE);
                        agentListView.setVisibility(View.GONE);
                    } else {
                        agent_history_no.setVisibility(View.GONE);
                        agentListView.setVisibility(View.VISIBLE);
                    }

                    qsvRecord = jsonObject.getString("QsvToCvRecordList");
                    // 换月后用这个月的记录重画列表
                    getIntent().putExtra("qsvRecordList", qsvRecord);
                    listview.setAdapter(new SimpleAdapter(this, getData(), R.layout.agent_topup_cv_history_item,
                            new String[] { "createTime", "receiverName", "amount", "Status", }, new int[] {
                                    R.id.agent_cv_time, R.id.agent_cv_name, R.id.agent_cv_money, R.id.agent_cv_status }));

                } else {
                    Toast.makeText(AgentTopupCvHistory.this, jsonObject.getString("Message"),
                            Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                agent_history_no.setVisibility(View.VISIBLE);
                agentListView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds one map per record from the JSON array; a record with a missing or mistyped field is
     * skipped on its own, and if the array itself cannot be parsed the method returns an empty
     * list.
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        Bundle bundle = getIntent().getExtras();
        // The intent extra wins whenever it is present; the field is used only if the extra is
        // absent.
        if (bundle.getString("qsvRecordList") != null) {
            qsvRecord = bundle.getString("qsvRecordList");
        }

        try {
            JSONArray recordJsonArray = new JSONArray(qsvRecord);
            int length = recordJsonArray.length();
            for (int i = 0; i < length; i++) {
                try {
                    Map<String, Object> map = new HashMap<String, Object>();
                    JSONObject recordObject = recordJsonArray.getJSONObject(i);
                    map.put("createTime", recordObject.getString("CreateTime"));
                    // 收款人姓名只显示最后一个字，其余用*代替
                    int len = recordObject.getString("receiverName").length();
                    String name = recordObject.getString("receiverName");
                    String reName = len > 0 ? name.substring(len - 1, len) : "";
                    String re = "*";
                    for (int k = 0; k < len - 2; k++) {
                        re = re + "*";
                    }
                    String receiverName = re + reName;
                    map.put("receiverName", receiverName);
                    // Stored as a double, so SimpleAdapter shows the value as Double.toString
                    // does, for example "50.0".
                    map.put("amount", recordObject.getDouble("Amount"));
                    boolean status = recordObject.getBoolean("Status");
                    // A true status shows the completed icon, and anything else shows the other
                    // drawable.
                    if (status == true) {
                        map.put("Status", R.drawable.icon_complete);
                    } else {
                        map.put("Status", R.drawable.shopping_cart_delete_pressed);
                    }
                    list.add(map);
                } catch (JSONException e) {
                    // The bad record is logged with its index and left out, and the loop carries
                    // on with the next one.
                    Log.e("AgentTopupCvHistory", "record " + i + " skipped", e);
                }
            }
            return list;
        } catch (Exception e) {
        }

        // Reached only when the outer parse fails, and then returns the list as built so far,
        // which is empty.
        return list;
    }

}
