/*
 * Lists the user's train orders one month at a time, with paged loading. The first page of a range
 * is fetched by starting NetWorkActivity for result with request code 606 and the range as yyyyMM
 * strings. onActivityResult then replaces trainHiss with that page and attaches the adapter. Later
 * pages are requested when the list is scrolled to its footer, through GetTrainOrders with handler
 * as the reply target, and each reply is appended to trainHiss. pageIndex, isHaveMore, isLoading
 * and isReplyStale are shared by the buttons, the scroll listener and both reply paths, so a month
 * switch resets them before asking for a new first page.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.caltalia.R;
import cn.com.dalmetra.entity.TrainHis;
import cn.p.dtn.dmtstores.NetWorkActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import p.cn.webservice.GetTrainOrders;

public class TrainAllOrderActivity extends Activity {
    private Button nowMonth;
    private Button beforeMonth;
    private ListView listView;
    private TextView noOrderView;
    private myAdapter adapter;
    private View footerView;
    private Gson gson;
    /**
     * Page number sent with the next request. It is reset to 1 on a month switch and incremented
     * after each non-empty page, so once a page arrives it names the following one.
     */
    private int pageIndex = 1;
    private Calendar calendar;
    private String startTime;
    private String endTime;
    private ArrayList<Integer> Bigmounth = new ArrayList<Integer>();
    /**
     * When true, no further page is requested and the footer is removed. It is set once a reply is
     * empty or unsuccessful, or once the first page has fewer than five orders.
     */
    private boolean isHaveMore = false;
    /**
     * Orders shown by myAdapter; the first page of a range replaces them and later pages append to
     * them. It stays null until the first successful reply, and the adapter is attached only after
     * it is set.
     */
    private ArrayList<TrainHis> trainHiss;
    private AnimationDrawable animationDrawable;
    private int currentIndexPage = 1;
    /**
     * Set while a page request from the scroll listener is outstanding, so repeated idle scroll
     * events do not start a second one.
     */
    private boolean isLoading = false;
    /**
     * Set on a month switch while a page request is still outstanding. The next 606 message to
     * handler is then dropped, so orders of the old month are not appended to the new list.
     */
    private boolean isReplyStale = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_train_order_activity);
        calendar = Calendar.getInstance();
        initView();
        initTimeDate();
        // The first request is posted 500 ms after onCreate instead of being started directly.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                initDate();
            }
        }, 500);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TrainAllOrderActivity.this, TrainOrdersData.class);
                // The whole TrainHis at this position is passed under the "orderId" key, together
                // with its contact number.
                intent.putExtra("orderId", (Serializable) trainHiss.get(position));
                intent.putExtra("personTelNo", trainHiss.get(position).ContactTel);
                startActivity(intent);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Acts only when scrolling stops, not on every scroll event.
                if (!(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE))
                    return;
                // Scrolled to the footer: load the next page if there is one
                if (listView.getFirstVisiblePosition() + listView.getChildCount() == adapter.getCount() + 1) {
                    // While isHaveMore is false more pages may exist; once it is true the footer
                    // is removed instead of loading.
                    if (!isHaveMore) {
                        if (isLoading)
                            return;
                        footerView.setVisibility(View.VISIBLE);
                        animationDrawable.start();
                        isLoading = true;
                        loadMoreData(startTime, endTime, pageIndex);
                    }
                    else {
                        listView.removeFooterView(footerView);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        nowMonth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The footer is removed before being added back, so it is attached once even when
                // an earlier empty reply had already removed it.
                listView.removeFooterView(footerView);
                isHaveMore = false;
                // A request started by the scroll listener may still be running; marking it stale
                // makes handler discard its reply.
                isReplyStale = isLoading;
                listView.addFooterView(footerView);
                pageIndex = 1;
                nowMonth.setBackgroundDrawable(null);
                beforeMonth.setBackgroundResource(R.drawable.btn_square_left);
                // Requests the first page of the current month; the reply arrives in
                // onActivityResult.
                initDate();
                beforeMonth.setEnabled(true);
                nowMonth.setEnabled(false);
            }
        });
        beforeMonth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listView.removeFooterView(footerView);
                isHaveMore = false;
                isReplyStale = isLoading;
                listView.addFooterView(footerView);
                pageIndex = 1;
                Intent intent = new Intent(TrainAllOrderActivity.this, NetWorkActivity.class);
                beforeMonth.setBackgroundDrawable(null);
                nowMonth.setBackgroundResource(R.drawable.btn_square_left);
                String startYear = new StringBuilder(String.valueOf(calendar.get(Calendar.YEAR))).toString();
                String startMonth = new StringBuilder(String.valueOf(calendar.get(Calendar.MONTH) + 1)).toString();
                // The zero-based current month is the one-based previous month
                int mounth = calendar.get(Calendar.MONTH);
                if (Bigmounth.contains(startMonth)) {

                } else {
                    if (calendar.get(Calendar.MONTH) == 2) {
                        if (Integer.valueOf(startYear) % 4 == 0) {

                        }
                    }

                }
                // In January MONTH is 0, so the range moves to month 12 of the previous year;
                // otherwise, for example in May, MONTH is 4 and endTime ends in "04".
                if (mounth == 0) {
                    startYear = new StringBuilder(String.valueOf(Integer.valueOf(startYear) - 1)).toString();
                    mounth = 12;
                }

                // The request carries an empty startTime and only endTime names the previous
                // month; later pages for this range reuse these same two values through
                // loadMoreData.
                startTime = "";
                endTime = new StringBuilder(String.valueOf(startYear)).append(toMounth(new StringBuilder(String.valueOf(mounth)).toString())).toString();
                intent.putExtra("requestCode", 606);
                intent.putExtra("startTime", "");
                intent.putExtra("endTime", endTime);
                intent.putExtra("index", pageIndex);
                // Same request code as initDate, so the reply is handled by onActivityResult like
                // a current-month first page.
                startActivityForResult(intent, 606);
                // The buttons toggle, so the selected month cannot be requested again until the
                // other one is chosen.
                beforeMonth.setEnabled(false);
                nowMonth.setEnabled(true);
            }
        });
    }

    /**
     * Builds the loading footer and adds it to the list before any adapter is set. The footer
     * stays hidden until a page is loading.
     */
    private void initView() {
        footerView = getLayoutInflater().inflate(R.layout.list_foot_new, null);
        nowMonth = (Button) findViewById(R.id.now_train_mounth_order);
        beforeMonth = (Button) findViewById(R.id.before_train_mounth_order);
        listView = (ListView) findViewById(R.id.train_orders_listview);
        // The animation is the background of the footer icon, and it is started and stopped around
        // each page request.
        animationDrawable = (AnimationDrawable) footerView.findViewById(R.id.list_foot_net_work_icon).getBackground();
        listView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
        noOrderView = (TextView) findViewById(R.id.train_no_order);
        gson = new Gson();
        adapter = new myAdapter();
    }

    /**
     * Requests the first page with startTime as this month and endTime as next month, both as
     * yyyyMM. For December the end rolls into the next year with month "01"; otherwise, for
     * example for month 7, start ends in "07" and end in "08".
     */
    private void initDate() {
        Intent intent = new Intent(this, NetWorkActivity.class);
        String startYear = new StringBuilder(String.valueOf(calendar.get(Calendar.YEAR))).toString();
        String startMonth = new StringBuilder(String.valueOf(calendar.get(Calendar.MONTH) + 1)).toString();
        String endYear;
        String endMounth;
        if (Integer.valueOf(startMonth) == 12) {
            endYear = new StringBuilder(String.valueOf(Integer.valueOf(startYear) + 1)).toString();
            endMounth = new StringBuilder(String.valueOf(Integer.valueOf("1"))).toString();
        } else {
            endYear = new StringBuilder(String.valueOf(Integer.valueOf(startYear))).toString();
            endMounth = new StringBuilder(String.valueOf(Integer.valueOf(startMonth) + 1)).toString();
        }
        startTime = new StringBuilder(String.valueOf(startYear)).append(toMounth(startMonth)).toString();
        endTime = new StringBuilder(String.valueOf(endYear)).append(toMounth(endMounth)).toString();
        intent.putExtra("requestCode", 606);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("index", pageIndex);
        startActivityForResult(intent, 606);
    }

    /**
     * Left-pads a one-digit month with a zero, so "3" becomes "03"; two-digit values pass through
     * unchanged.
     */
    private String toMounth(String mouth) {
        if (mouth.length() < 2) {
            mouth = new StringBuilder("0").append(mouth).toString();
        }
        return mouth;
    }

    /**
     * Receives replies for later pages from GetTrainOrders. It is created with the activity, so it
     * runs on the activity's thread and can update views and the shared flags there. Message 606
     * carries the JSON reply in obj; message 11117 only clears the loading flags.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 606:
                    // Loading state is cleared before the stale check, so a dropped reply still
                    // lets the next scroll start a request.
                    animationDrawable.stop();
                    footerView.setVisibility(View.GONE);
                    isLoading = false;
                    if (isReplyStale) {
                        isReplyStale = false;
                        break;
                    }
                    String jsonString = (String) msg.obj;
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(jsonString);
                        // A reply counts as a page only if IsSuccess is true and List is not the
                        // literal "[]". Anything else ends paging and removes the footer.
                        if (jsonObject.getBoolean("IsSuccess") && !"[]".equals(jsonObject.getString("List"))) {
                            pageIndex++;
                            ArrayList<TrainHis> trainHis = gson.fromJson(jsonObject.getString("List"), new TypeToken<List<TrainHis>>() {
                            }.getType());
                            trainHiss.addAll(trainHis);
                            adapter.notifyDataSetChanged();
                        } else {
                            isHaveMore = true;
                            listView.removeFooterView(footerView);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 11117:
                    // Also clears isReplyStale, so a pending stale mark does not swallow the next
                    // real reply.
                    isLoading = false;
                    isReplyStale = false;
                    break;
            }
        }
    };

    /**
     * Maps order status codes 0 to 3 to fixed labels; any other code gives an empty string.
     */
    private String getStateName(int type) {
        String state = "";
        switch (type) {
            case 0:
                state = "待支付";
                break;
            case 1:
                state = "已支付";
                break;
            case 2:
                state = "已完成";
                break;
            case 3:
                state = "已取消";
                break;

            default:
                break;
        }
        return state;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only replies to the 606 request that also return result code 606 are parsed; any other
        // result leaves the list as it is.
        if (requestCode == 606 && resultCode == 606) {
            String jsonString = data.getStringExtra("trainOrderList");
            JSONObject jsonObject;
            try {
                // The empty-list notice is hidden first and shown again only when the range has no
                // orders.
                noOrderView.setVisibility(View.GONE);
                jsonObject = new JSONObject(jsonString);
                if (jsonObject.getBoolean("IsSuccess") && !"[]".equals(jsonObject.getString("List"))) {
                    pageIndex++;
                    // The first page replaces the list rather than appending to it, so switching
                    // months discards the previous month's orders.
                    trainHiss = gson.fromJson(jsonObject.getString("List"), new TypeToken<List<TrainHis>>() {
                    }.getType());
                    listView.setAdapter(adapter);
                    // A first page with fewer than five orders is taken as the last one; for
                    // example, three orders mean no further request is made.
                    if (trainHiss.size() < 5) {
                        isHaveMore = true;
                        listView.removeFooterView(footerView);
                    }
                } else {
                    // With no orders the adapter is detached, the footer is removed and the
                    // empty-list notice is shown.
                    listView.setAdapter(null);
                    isHaveMore = true;
                    listView.removeFooterView(footerView);
                    noOrderView.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adapter over trainHiss in which positions map directly to list indices; the footer is not
     * counted in getCount.
     */
    private class myAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return trainHiss.size();
        }

        @Override
        public Object getItem(int position) {
            return trainHiss.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.train_order_item, null);
                holder = new ViewHolder();
                holder.toFromCity = (TextView) convertView.findViewById(R.id.order_to_from_city);
                holder.trainCode = (TextView) convertView.findViewById(R.id.order_ticket_code);
                holder.orderPrice = (TextView) convertView.findViewById(R.id.train_order_price);
                holder.orderNo = (TextView) convertView.findViewById(R.id.train_order_no);
                holder.orderTime = (TextView) convertView.findViewById(R.id.train_order_time);
                holder.trainToTime = (TextView) convertView.findViewById(R.id.train_order_to_time);
                holder.trainOrderState = (TextView) convertView.findViewById(R.id.train_order_state);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TrainHis trainHis = trainHiss.get(position);
            // The route is shown as the start city, an arrow, then the end city.
            holder.toFromCity.setText(new StringBuilder(String.valueOf(trainHis.StartCity)).append("→").append(trainHis.EndCity).toString());
            holder.trainCode.setText(trainHis.TrainCode);
            holder.orderPrice.setText(trainHis.Amount + "");
            holder.orderNo.setText(trainHis.OrderId);
            holder.orderTime.setText(trainHis.CreateTime);
            holder.trainToTime.setText(trainHis.StartTime);
            holder.trainOrderState.setText(getStateName(trainHis.Status));
            return convertView;
        }

        private class ViewHolder {
            private TextView toFromCity;
            private TextView trainCode;
            private TextView orderPrice;
            private TextView orderNo;
            private TextView orderTime;
            private TextView trainToTime;
            private TextView trainOrderState;

        }

    }

    private void initTimeDate() {
        Bigmounth.add(1);
        Bigmounth.add(3);
        Bigmounth.add(5);
        Bigmounth.add(7);
        Bigmounth.add(8);
        Bigmounth.add(10);
    }

    /**
     * Requests a later page for the current range; the reply comes back to handler as message 606,
     * not through onActivityResult.
     */
    private void loadMoreData(String startTime, String endTime, int pageIndex) {
        GetTrainOrders.funtion(handler, startTime, endTime, pageIndex);
    }
}
