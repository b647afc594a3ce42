/*
 * Shows the shipping trail of one order. It starts NetWorkActivity for a result to fetch the
 * order's tracking data, then fills the courier name, tracking number and a list of track steps
 * from the returned JSON. onCreate binds the views, starts the request and builds an empty-state
 * text view. The reply arrives later in onActivityResult, which either sets a TrackAdapter over
 * the parsed steps or inserts that text view beside the list. The adapter styles the first step
 * differently and draws the connecting lines between steps.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.caltalia.R;
import cn.com.dalmetra.entity.OrderTrack;
import cn.p.dtn.dmtstores.NetWorkActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderTrackActivity extends Activity
{

    /**
     * Used both as the request code and as the expected result code; NetWorkActivity also receives
     * it in the "requestCode" extra.
     */
    private static final int requestCode = 704;

    private TextView expressName;
    private TextView expressNo;

    private ListView myListView;

    /**
     * Null until a successful reply arrives; a TrackAdapter is created only after this list is
     * set.
     */
    private ArrayList<OrderTrack> orderTracks;

    private TextView emptyView;

    private int orderId;

    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_track_activity);
        initView();
        initData();
        // Built after the request is started. Activity results are delivered only after onCreate
        // returns, so this view exists before it can be needed.
        initEmptyView();
    }

    private void initView()
    {
        myListView = (ListView) findViewById(R.id.trackListView);
        expressName = (TextView) findViewById(R.id.express_name);
        expressNo = (TextView) findViewById(R.id.express_no);
    }

    private void initData()
    {
        gson = new Gson();
        // Defaults to 0 when the starting intent has no "orderId" extra.
        orderId = getIntent().getIntExtra("orderId", 0);
        Intent intent = new Intent(this, NetWorkActivity.class);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("orderId", orderId);
        startActivityForResult(intent, requestCode);
    }

    private void initEmptyView()
    {
        emptyView = new TextView(this);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        emptyView.setLayoutParams(layoutParams);
        emptyView.setTextSize(20f);
        emptyView.setTextColor(Color.BLACK);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText("当前没有订单跟踪信息");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Replies with any other request code or result code are ignored.
        if (requestCode == OrderTrackActivity.requestCode && resultCode == OrderTrackActivity.requestCode)
        {
            String jsonString = data.getStringExtra("orderTrack");
            try
            {
                JSONObject jsonObject = new JSONObject(jsonString);
                // getString returns a JSON null as the text "null", so a reply with no courier
                // name is treated like one with no tracking.
                if (jsonObject.getBoolean("Success") && !jsonObject.getString("ExpressName").equals("null"))
                {
                    expressName.setText(jsonObject.getString("ExpressName"));
                    expressNo.setText(jsonObject.getString("ExpressNo"));
                    orderTracks = gson.fromJson(jsonObject.getString("orderTrack"), new TypeToken<List<OrderTrack>>()
                    {
                    }.getType());
                    myListView.setAdapter(new TrackAdapter());
                } else
                {
                    // Clears the list and puts the empty text at child index 2 of the list's
                    // parent, which needs at least two children already in place.
                    myListView.setAdapter(null);
                    ((ViewGroup) myListView.getParent()).addView(emptyView, 2);
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
                // JSON that cannot be parsed gets the same empty state.
                myListView.setAdapter(null);
                ((ViewGroup) myListView.getParent()).addView(emptyView, 2);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class TrackAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return orderTracks.size();
        }

        @Override
        public Object getItem(int position)
        {
            return orderTracks.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            return initConvertView(convertView, position);
        }

        private View initConvertView(View convertView, int position)
        {
            ViewHolder viewHolder = null;
            if (convertView == null)
            {
                convertView = getLayoutInflater().inflate(R.layout.new_express_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.line = (ImageView) convertView.findViewById(R.id.express_image);
                viewHolder.trackAddress = (TextView) convertView.findViewById(R.id.express_text);
                viewHolder.trackDate = (TextView) convertView.findViewById(R.id.express_date);
                viewHolder.trackTime = (TextView) convertView.findViewById(R.id.express_time);
                viewHolder.expressDownLine = convertView.findViewById(R.id.express_down_line);
                viewHolder.expressUpLine = convertView.findViewById(R.id.express_up_line);
                convertView.setTag(viewHolder);
            } else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            setDataToVIew(viewHolder, position, convertView);
            return convertView;
        }

        private void setDataToVIew(ViewHolder viewHolder, int position, View convertView)
        {
            // Rows alternate white and light grey by position: rows 0 and 2 are white, row 1 is
            // grey.
            if (position % 2 == 0)
            {
                convertView.setBackgroundColor(Color.WHITE);
            } else
            {
                convertView.setBackgroundColor(Color.parseColor("#f6f6f6"));
            }
            // The first step gets the express_ico_last icon, red text and no line above it. Every
            // other row resets these settings, which matters because row views are reused.
            if (position == 0)
            {
                viewHolder.line.setBackgroundResource(R.drawable.express_ico_last);
                viewHolder.expressUpLine.setVisibility(View.INVISIBLE);
                viewHolder.trackAddress.setTextColor(Color.parseColor("#ff001e"));
                viewHolder.trackDate.setTextColor(Color.parseColor("#ff001e"));
                viewHolder.trackTime.setTextColor(Color.parseColor("#ff001e"));
            } else
            {
                viewHolder.line.setBackgroundResource(R.drawable.express_ico);
                viewHolder.expressUpLine.setVisibility(View.VISIBLE);
                viewHolder.trackAddress.setTextColor(Color.BLACK);
                viewHolder.trackDate.setTextColor(Color.parseColor("#666666"));
                viewHolder.trackTime.setTextColor(Color.parseColor("#666666"));
            }
            // With more than one step, the bottom row hides its lower line; with 3 steps, rows 0
            // and 1 show it and row 2 does not. With a single step, the line keeps whatever
            // visibility the view already had.
            if (getCount() > 1)
            {
                if (position == getCount() - 1)
                {
                    viewHolder.expressDownLine.setVisibility(View.INVISIBLE);
                } else
                {
                    viewHolder.expressDownLine.setVisibility(View.VISIBLE);
                }
            }

            OrderTrack orderTrack = orderTracks.get(position);
            // The first 11 characters of TrackDate go to the date view and the rest to the time
            // view, so a 19-character value splits into 11 and 8. A value shorter than 11
            // characters throws StringIndexOutOfBoundsException.
            viewHolder.trackDate.setText(orderTrack.TrackDate.substring(0, 11));
            viewHolder.trackTime.setText(orderTrack.TrackDate.substring(11));
            viewHolder.trackAddress.setText(orderTrack.Track);
        }

        private class ViewHolder
        {
            public ImageView line;
            public TextView trackDate;
            public TextView trackAddress;
            public TextView trackTime;
            private View expressDownLine;
            private View expressUpLine;
        }
    }

}
