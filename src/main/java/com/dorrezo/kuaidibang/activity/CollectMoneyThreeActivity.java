package com.dorrezo.kuaidibang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.net.URLS;
import com.dorrezo.kuaidibang.view.AsynImageLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests a payment QR code for the amount passed in "money", shows it, then polls the payment
 * state until it is paid or times out.
 */
public class CollectMoneyThreeActivity extends BaseActivity implements View.OnClickListener{
    private ImageView iv_money;
    private TextView tv_money,status;
    private AsynImageLoader mAsynImageLoader;
    private String money,track_no;
    private Context mContext;
    private String token;
    private boolean needRequest = true;
    private Timer timer;
    private int count = 0;
    private boolean canclick = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_money_three);
        mContext = this;
        token = getSharedPreferences("express", Context.MODE_PRIVATE).getString("token", null);
        init();
    }

    private void init() {
        mAsynImageLoader = new AsynImageLoader();
        money = getIntent().getStringExtra("money");
        iv_money = (ImageView) findViewById(R.id.iv_money);
        tv_money = (TextView) findViewById(R.id.tv_money);
        status = (TextView) findViewById(R.id.status);
        status.setVisibility(View.GONE);
        findViewById(R.id.iv_back).setOnClickListener(this);
        iv_money.setOnClickListener(this);
        tv_money.setText("快递费收款" + money + "元");
        creatCode();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.iv_money:
                if(canclick) {
                    creatCode();
                }
                break;
            default:
                break;
        }
    }

    private void creatCode() {
        // Tapping the code regenerates it only after a failure. Every failure path below sets this
        // back to true, and success leaves it false.
        canclick = false;
        showCustomDialog("正在生成二维码...");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("fee", money);
        BDVolleyHttp.postString(URLS.ZHIFUBAO, params, new BDListener<String>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissCustomDialog();
                ToastUtil.doToast(mContext, "生成二维码失败，请点击图片重新生成二维码");
                canclick = true;
            }

            @Override
            public void onResponse(String response) {
                dismissCustomDialog();
                try {
                    JSONObject obj = new JSONObject(response);
                    String code = obj.optString("code");
                    // A response without a data object throws and lands in the catch, which also
                    // re-enables tapping.
                    JSONObject json = obj.getJSONObject("data");
                    if (code != null && "1".equals(code)) {
                        track_no = json.getString("track_no");
                        String qr_code_png = URLS.HEAD + json.getString("qr_code_png");
                        mAsynImageLoader.showImageAsyn(iv_money, qr_code_png, R.drawable.icon_empty);
                        status.setVisibility(View.VISIBLE);
                        // Runs on the timer's background thread every 10 s. Ticks 0 to 29 poll the
                        // payment status. The 31st tick, about 300 s after the code appeared,
                        // stops the timer, flags the amount screen to close and closes this one.
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                if(count < 30){
                                    if(needRequest) {
                                        getPayStatus(track_no);
                                    }else {
                                        timer.cancel();
                                    }
                                }else {
                                    timer.cancel();
                                    // CollectMoneyTwoActivity reads this in onResume and closes
                                    // itself, so a timeout leaves both screens.
                                    CollectMoneyTwoActivity.isFinish = true;
                                    finish();
                                }
                                count ++;
                            }
                        };
                        if (!TextUtils.isEmpty(track_no)) {
                            // This is a daemon timer, so its thread does not keep the process
                            // alive.
                            timer = new Timer(true);
                            // The first poll runs immediately, then every 10 000 ms.
                            timer.schedule(task, 0, 10 * 1000);
                        } else {
                            ToastUtil.doToast(mContext, "订单号为空", false);
                            canclick = true;
                        }
                    } else {
                        ToastUtil.doToast(mContext, "生成二维码失败，请点击图片重新生成二维码");
                        canclick = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.doToast(mContext, "生成二维码失败，请点击图片重新生成二维码");
                    canclick = true;
                }
            }
        });
    }

    /**
     * Queries the payment state of one track number. A network error is ignored, and the next tick
     * asks again.
     */
    private void getPayStatus(final String track_no){
        Map<String, Object> params = new HashMap<String,Object>();
        params.put("r", "alipay/track");
        params.put("token", token);
        params.put("track_no", track_no);
        BDVolleyHttp.getString(URLS.FINDDYNAMICLIST, params,
                new BDListener<String>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissCustomDialog();
                    }
                    @Override
                    public void onResponse(String response) {
                        dismissCustomDialog();
                        try {
                            JSONObject obj = new JSONObject(response);
                            String code = obj.optString("code");
                            JSONObject json = obj.getJSONObject("data");
                            if (code != null && "1".equals(code)) {
                                int track_status = json.getInt("track_status");
                                // Status 1 means paid, so polling stops and the detail screen
                                // opens with the amount and track number. This screen is not
                                // finished here.
                                if(1 == track_status) {
                                    // Clearing the flag as well as cancelling makes any tick that
                                    // still fires cancel the timer instead of polling again.
                                    needRequest = false;
                                    timer.cancel();
                                    Intent intent = new Intent(mContext, CollectMoneyDetailActivity.class);
                                    intent.putExtra("money", money);
                                    intent.putExtra("track_no", track_no);
                                    startActivity(intent);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.doToast(mContext, "查询失败", false);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // The timer exists only after a code with a track number was received. Cancelling it stops
        // polling once the screen is gone.
        if(timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
