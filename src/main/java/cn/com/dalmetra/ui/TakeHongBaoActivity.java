/*
 * Shows a user's red-packet amounts and a countdown, and lets them claim today's packet. On create
 * it loads the totals through GetHongBaoInfo, which passes the JSON to BindUserYDInfo.
 * BindUserYDInfo fills the amount views, decides whether the submit button is shown, and starts
 * the countdown through BindFromatTime(String). A Timer posts a message each second to
 * remainTimeHandler, which decrements the shared TotalSecond on the main thread and redraws
 * through BindFromatTime(int). A claim first passes CheckAgreement, which sends users who have not
 * agreed to TakeHongBaoDialogActivity; GetHongBao then sends the claim and reloads the info on
 * success.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.caltalia.R;
import cn.com.dalmetra.http.HttpClientApiV1;
import cn.com.dalmetra.utils.ServerApi;
import cn.com.dalmetra.utils.ToastUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sulink.cn.myBrowserActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import p.cn.MD5.MD5Util;
import p.cn.constant.Constant;

public class TakeHongBaoActivity extends Activity {

    /**
     * The four amount views below are filled in BindUserYDInfo with the response strings exactly
     * as they arrive; no number formatting is done here.
     */
    private TextView txt_Take_Amount;//今日领取的金额
    private TextView txt_Yesterday_Take_Amount;//昨日领取的金额
    private TextView txt_Total_Take_Amount;//累计领取的金额
    private TextView txt_Not_take_Amount;//尚未领取的金额

    /**
     * Two-digit hour, minute and second parts of the countdown, written by both BindFromatTime
     * overloads.
     */
    private TextView txt_Take_Remain_Time_Hour;//时
    private TextView txt_Take_Remain_Time_Min;//分
    private TextView txt_Take_Remain_Time_Sec;//秒
    /**
     * Its visibility also serves as state: BindUserYDInfo hides it when TodayMoney is empty, and
     * the TakeHongBao listener treats a hidden button as nothing left to claim.
     */
    private Button TakeHongBao_submit_btn;
    private Button TakeHongBao_test1_btn, TakeHongBao_test2_btn, TakeHongBao_test3_btn, TakeHongBao_test4_btn;
    private ProgressBar bar_Take_HongBao;

    private TextView txt_Take_Remain_Time_Tip1, show_protocol;

    /**
     * Kept as a field so the accept dialog's listener can write to it after onCreate has returned.
     */
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.takehongbao_activity);
        initView();

        // The info request is asynchronous, so the toast and dialog below appear before its result
        // is bound.
        GetHongBaoInfo();

        // Set when TakeHongBaoDialogActivity relaunches this screen after a claim; the message is
        // the server's reply or the success text, shown once as a toast.
        Intent it = getIntent();
        boolean TakeHongBao = it.getBooleanExtra("TakeHongBao", false);
        if (TakeHongBao) {
            String txtHint = it.getStringExtra("TakeHongBaoMessage");
            ToastUtils.showToast(TakeHongBaoActivity.this, txtHint);
        }

        sharedPreferences = getSharedPreferences("userLoginInfo", MODE_PRIVATE);
        // 0 is also the default when the key is absent and means the protocol was never accepted,
        // so the dialog returns on every creation until the positive button is tapped.
        int is_accept_protocol = sharedPreferences.getInt("is_accept_protocol", 0);
        if (is_accept_protocol==0){
            showAcceptDialog();
        }
    }

    /**
     * Asks for acceptance of the protocol text held in Constant.appInfos. The positive button
     * stores is_accept_protocol = 1; the negative button only closes the dialog, so the question
     * comes back on the next onCreate.
     */
    private void showAcceptDialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle(Html.fromHtml("<font text-align=\"center\">优点及红包领取声明</font>")).setMessage(Constant.appInfos.getredpacketsprotocol)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sharedPreferences.edit().putInt("is_accept_protocol",1).commit();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        Dialog dialog=builder.create();
        // Back press and outside touches cannot close it, so the user must pick one of the two
        // buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        System.out.println("TakeHongBaoActivity onDestroy");
        // Stops the countdown so the Timer thread no longer posts to remainTimeHandler once the
        // views are gone.
        if (timerTask != null) {
            System.out.println("timerTask cancel");
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        System.gc();
        super.onDestroy();
    }


    private void initView() {
        txt_Take_Amount = (TextView) findViewById(R.id.txt_Take_Amount);
        txt_Yesterday_Take_Amount = (TextView) findViewById(R.id.txt_Yesterday_Take_Amount);
        txt_Total_Take_Amount = (TextView) findViewById(R.id.txt_Total_Take_Amount);
        txt_Not_take_Amount = (TextView) findViewById(R.id.txt_Not_take_Amount);

        txt_Take_Remain_Time_Hour = (TextView) findViewById(R.id.txt_Take_Remain_Time_Hour);
        txt_Take_Remain_Time_Min = (TextView) findViewById(R.id.txt_Take_Remain_Time_Min);
        txt_Take_Remain_Time_Sec = (TextView) findViewById(R.id.txt_Take_Remain_Time_Sec);
        bar_Take_HongBao = (ProgressBar) findViewById(R.id.bar_Take_HongBao);


        txt_Take_Remain_Time_Tip1 = (TextView) findViewById(R.id.txt_Take_Remain_Time_Tip1);
        show_protocol = (TextView) findViewById(R.id.show_protocol);
        TakeHongBao_submit_btn = (Button) findViewById(R.id.TakeHongBao_submit_btn);
        // Claim button; its listener checks agreement before any request is sent.
        TakeHongBao_submit_btn.setOnClickListener(new TakeHongBao());

        TakeHongBao_test1_btn = (Button) findViewById(R.id.TakeHongBao_test1_btn);
        // The three test buttons and the protocol link share a TakeHongBaoTest listener, which
        // switches on the view id.
        TakeHongBao_test1_btn.setOnClickListener(new TakeHongBaoTest());

        TakeHongBao_test2_btn = (Button) findViewById(R.id.TakeHongBao_test2_btn);
        TakeHongBao_test2_btn.setOnClickListener(new TakeHongBaoTest());

        TakeHongBao_test3_btn = (Button) findViewById(R.id.TakeHongBao_test3_btn);
        TakeHongBao_test3_btn.setOnClickListener(new TakeHongBaoTest());
        // The tip text comes from the app info stored in Constant.appInfos.
        txt_Take_Remain_Time_Tip1.setText(Constant.appInfos.getredpacketstip);
        show_protocol.setOnClickListener(new TakeHongBaoTest());

    }

    /**
     * Read-only view of the same protocol text as showAcceptDialog; closing it records nothing.
     */
    private void showProtocol() {
        Dialog dialog=new AlertDialog.Builder(this).setTitle(Html.fromHtml("<font text-align=\"center\">领取红包协议</font>")).setMessage(Constant.appInfos.getredpacketsprotocol)
                .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 领取红包
     */
    private void GetHongBao() {
        // The sign value is the MD5 of the node code followed by a fixed suffix; GetHongBaoInfo
        // and TakeHongBaoDialogActivity build the same three parameters.
        HttpClientApiV1 httpClientApiV1 = HttpClientApiV1.getHttoClientApiV1Instance();
        RequestParams params = new RequestParams();
        params.put("nodecode", Constant.dtnInfo.getDtn());
        params.put("sid", "81120");
        params.put("sign", MD5Util.MD5String(Constant.dtnInfo.getDtn() + "123456"));


        // Swaps the button for the progress bar while the request is in flight, so a second tap
        // cannot send a duplicate claim.
        bar_Take_HongBao.setVisibility(View.VISIBLE);
        TakeHongBao_submit_btn.setVisibility(View.GONE);
        httpClientApiV1.get(ServerApi.GET_YD_URL(), params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String arg0) {
                try {
                    JSONObject jb = new JSONObject(arg0);
                    // Status 0 means the claim went through. Any other value carries a server
                    // Message, which is shown as it is, and the button stays hidden.
                    if (!(jb.getInt("Status") == 0)) {
                        ToastUtils.showToast(TakeHongBaoActivity.this, jb.getString("Message"));

                    } else {
                        ToastUtils.showToast(TakeHongBaoActivity.this, "领取成功");
                        // Reloading lets BindUserYDInfo decide whether the button comes back, and
                        // restarts the countdown with the new ExpireTime.
                        GetHongBaoInfo();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(TakeHongBaoActivity.this, "解析数据异常:" + e.getMessage());
                    // A reply that is not valid JSON brings the button back so the user can try
                    // again.
                    TakeHongBao_submit_btn.setVisibility(View.VISIBLE);
                } finally {
                    bar_Take_HongBao.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(Throwable arg0, String arg1) {
                Log.e("TAG", "" + arg1);

                // On transport failure the screen returns to the state it had before the request.
                bar_Take_HongBao.setVisibility(View.GONE);
                TakeHongBao_submit_btn.setVisibility(View.VISIBLE);
                super.onFailure(arg0, arg1);
            }


        });
    }


    /**
     * 获取红包信息
     */

    public void GetHongBaoInfo() {
        HttpClientApiV1 httpClientApiV1 = HttpClientApiV1.getHttoClientApiV1Instance();
        RequestParams params = new RequestParams();
        params.put("nodecode", Constant.dtnInfo.getDtn());
        params.put("sid", "81120");
        params.put("sign", MD5Util.MD5String(Constant.dtnInfo.getDtn() + "123456"));
        // This catch covers errors thrown while the request is being set up, not those raised
        // later inside the asynchronous callbacks.
        try {

            httpClientApiV1.get(ServerApi.GET_YD_Service_Info_URL(), params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String arg0) {
                    try {
                        System.out.println("result=" + arg0);
                        JSONObject jb = new JSONObject(arg0);
                        BindUserYDInfo(jb);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showToast(TakeHongBaoActivity.this, "解析数据异常:" + e.getMessage());
                    } finally {
                        bar_Take_HongBao.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onFailure(Throwable arg0, String arg1) {
                    Log.e("TAG", "" + arg1);

                    bar_Take_HongBao.setVisibility(View.GONE);
                    ToastUtils.showToast(TakeHongBaoActivity.this, "接口异常:" + arg1);
                    super.onFailure(arg0, arg1);
                }


            });
        } catch (Exception ex) {
            ex.printStackTrace();
            ToastUtils.showToast(this, "获取信息异常:" + ex.getMessage());
        }
    }

    /**
     * 绑定用户广告红包信息
     *
     * @param jb
     * @throws JSONException
     */
    private void BindUserYDInfo(JSONObject jb) throws JSONException {
        // Any non-zero Status stops the binding and leaves the previous values on screen.
        if (!(jb.getInt("Status") == 0)) {
            ToastUtils.showToast(TakeHongBaoActivity.this, "获取红包信息失败,原因:" + jb.getString("Message"));
        } else {
            txt_Take_Amount.setText(jb.getString("TodayMoney"));
            // An empty TodayMoney means nothing to claim today, so the button is hidden and the
            // TodayMoneyd text is shown smaller instead. Otherwise the button is shown and the
            // amount is drawn larger. getString throws JSONException on a missing key, and the
            // caller's catch reports that as a parse error.
            if (jb.getString("TodayMoney").equals("")) {
                TakeHongBao_submit_btn.setVisibility(View.GONE);
                txt_Take_Amount.setText(jb.getString("TodayMoneyd"));
                txt_Take_Amount.setTextSize(22);
                TakeHongBao_submit_btn.setHeight(20);
            }
            else{
                TakeHongBao_submit_btn.setVisibility(View.VISIBLE);
                TakeHongBao_submit_btn.setHeight(30);
                txt_Take_Amount.setTextSize(28);
                txt_Take_Amount.setText(jb.getString("TodayMoney"));
            }
            txt_Yesterday_Take_Amount.setText(jb.getString("YesterdayMoney"));
            txt_Total_Take_Amount.setText(jb.getString("TotalMoney"));
            txt_Not_take_Amount.setText(jb.getString("SurplusMoney"));
            // ExpireTime arrives as a string of whole seconds remaining.
            BindFromatTime(jb.getString("ExpireTime"));
        }
    }

    private void BindFromatTime(String Sec) {
        // parseInt throws NumberFormatException on a non-integer string. That is not a
        // JSONException, so the callback's catch does not handle it.
        TotalSecond = Integer.parseInt(Sec);
        if (TotalSecond <= 0) {
            txt_Take_Remain_Time_Hour.setText("00");
            txt_Take_Remain_Time_Min.setText("00");
            txt_Take_Remain_Time_Sec.setText("00");
        } else {
            // 停止之前的倒计时，避免多个计时器同时递减
            if (timer != null) {
                timer.cancel();
            }
            // The task runs on the Timer's own thread, so it touches no views and only posts a
            // message for remainTimeHandler.
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 0;
                    remainTimeHandler.sendMessage(message);
                }
            };

            timer = new Timer();
            // With a delay of 0 the first tick fires at once, and each tick decrements before
            // drawing. The first value shown is therefore one below ExpireTime: 3661 shows
            // 01:01:00.
            timer.schedule(timerTask, 0, 1000);// 每秒刷新一次
        }
    }

    /**
     * Returns true when the haveTakeHongBao flag, set by TakeHongBaoDialogActivity's confirm
     * button, is stored. Otherwise it greys the button, opens the agreement screen and returns
     * false, so no claim is sent.
     */
    private boolean CheckAgreement() {
        boolean b_Next = false;
        // 如果有记录说明已经同意过了。 不需再提醒了
        SharedPreferences thcache = getSharedPreferences("TakeHongBao",
                Context.MODE_PRIVATE);
        boolean haveTakeHongBao = thcache.getBoolean("haveTakeHongBao", false);
        System.out.println("haveTakeHongBao=" + haveTakeHongBao);
        if (haveTakeHongBao) {

            b_Next = true;
        } else {
            TakeHongBao_submit_btn.setBackgroundColor(Color.GRAY);// 设置按钮背景为灰色
            Intent intent = new Intent(TakeHongBaoActivity.this,
                    TakeHongBaoDialogActivity.class);
            startActivity(intent);
        }

        return b_Next;
    }

    /**
     * Shared countdown state. Each BindFromatTime(String) call replaces timer and timerTask, and
     * TotalSecond is written both there and by the handler, all on the main thread.
     */
    Timer timer;
    TimerTask timerTask;
    int TotalSecond = 0;
    /**
     * Created together with the activity on the main thread, so messages posted from the Timer
     * thread are handled there. At zero it stops the timer and the task; above zero it subtracts
     * one second and redraws, so the value passed on is never negative.
     */
    Handler remainTimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (TotalSecond <= 0) {
                if (timer != null) {
                    timer.cancel();
                    timerTask.cancel();
                }
            } else {
                TotalSecond = TotalSecond - 1;
                BindFromatTime(TotalSecond);
            }
        }
    };

    /**
     * 格式化时间 秒
     */

    public void BindFromatTime(int totalTime) {
        // Zero writes 00 here, and the code below writes the same because every part divides to 0.
        if (totalTime <= 0) {
            txt_Take_Remain_Time_Hour.setText("00");
            txt_Take_Remain_Time_Min.setText("00");
            txt_Take_Remain_Time_Sec.setText("00");
        }

        // Splits the seconds into parts. For 3725: Hour = 1 is shown as 01, leaving 125; Min = 2
        // is shown as 02, leaving 5; Sec is shown as 05. Hours of 10 or more are written unpadded,
        // so 100 hours shows as 100.
        int Hour = totalTime / 3600;
        if (Hour < 10) {
            txt_Take_Remain_Time_Hour.setText("0" + Hour);
            if (Hour > 0)
                totalTime = totalTime - (Hour * 3600);
        } else {

            txt_Take_Remain_Time_Hour.setText(Hour + "");
            if (Hour > 0)
                totalTime = totalTime - (Hour * 3600);
        }

        int Min = totalTime / 60;
        if (Min < 10) {
            txt_Take_Remain_Time_Min.setText("0" + Min);
            if (Min > 0)
                totalTime = totalTime - (Min * 60);
        } else {

            txt_Take_Remain_Time_Min.setText(Min + "");
            if (Min > 0)
                totalTime = totalTime - (Min * 60);
        }

        int Sec = totalTime;
        if (Sec < 10) {
            txt_Take_Remain_Time_Sec.setText("0" + Sec);
        } else {
            txt_Take_Remain_Time_Sec.setText(Sec + "");
        }
    }

    /**
     * Test 1 only logs the MD5 of a fixed string; tests 2 and 3 open myBrowserActivity with a url
     * extra.
     */
    private class TakeHongBaoTest implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent it = new Intent();
            switch (v.getId()) {
                case R.id.TakeHongBao_test1_btn:
                    String appMark = "appMark=Android2014AppMark,YOUR_APP_KEY";
                    String nwUrl = MD5Util.MD5String(appMark);
                    Log.i("Login", nwUrl);
                    break;
                case R.id.TakeHongBao_test2_btn:
                    it.setClass(TakeHongBaoActivity.this, myBrowserActivity.class);
                    it.putExtra("url", ServerApi.AppTest_Url());
                    startActivity(it);
                    break;
                case R.id.TakeHongBao_test3_btn:
                    it.setClass(TakeHongBaoActivity.this, myBrowserActivity.class);
                    it.putExtra("url", "http://top.portal.example/index.html");
                    startActivity(it);
                    break;
                // This case has no break, so it falls into default, which only breaks.
                case R.id.show_protocol:
                    showProtocol();
                default:
                    break;
            }
        }
    }

    /**
     * Checks agreement first, then reports a hidden button as nothing left today, and otherwise
     * sends the claim.
     */
    private class TakeHongBao implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (CheckAgreement()) {
                if (TakeHongBao_submit_btn.getVisibility() == View.GONE) {
                    ToastUtils.showToast(TakeHongBaoActivity.this,
                            "今天没有可领取的红包了.");
                } else {
                    GetHongBao();
                }
            }
        }

    }
}
