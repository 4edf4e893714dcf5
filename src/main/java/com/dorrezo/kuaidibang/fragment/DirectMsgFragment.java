/*
 * Shows a pull-down list of entries fetched from the server with the token saved in preferences,
 * and opens a detail screen for the tapped entry. init wires the list, reads the token and sends
 * the first request. Every pull-down waits two seconds and then sends the same request again. Each
 * successful reply clears and refills two lists in step: adaptList holds the display strings and
 * ids holds the matching ids, so a row's position maps to its id by index.
 */
package com.dorrezo.kuaidibang.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.activity.MyDynamicDetailActivity;
import com.dorrezo.kuaidibang.adapter.PinglunDongtaiAdapter;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.net.URLS;
import com.dorrezo.kuaidibang.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectMsgFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {


    private XListView mListView;

    /**
     * Created in init and used only to post the two-second delayed refresh and load-more
     * callbacks.
     */
    private Handler mHandler;

    private int start = 0;

    private String token;

    private static int refreshCnt = 0;

    /**
     * adaptList and ids are filled in the same loop and stay equal in length and order, so index i
     * of one matches index i of the other; onItemClick relies on this.
     */
    private List<String> adaptList = new ArrayList<>();
    private List<String> ids = new ArrayList<>();

    @Override
    protected void init() {
        mListView = (XListView) findViewById(R.id.xListView);
        mListView.setOnItemClickListener(this);

        SharedPreferences sp = getActivity().getSharedPreferences("express", Context.MODE_PRIVATE);
        // If no token was ever saved this is null, and null goes into the request map as the token
        // value.
        token = sp.getString("token", null);


        // Pull-down refresh is on and load-more is off; this fragment is the listener for both
        // callbacks.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(this);
        mHandler = new Handler();
        getListParams();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getContextView() {
        return R.layout.frag_direct_msg;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }

    }

    /**
     * Closes both the refresh header and the load-more footer, and sets the refresh time label to
     * the fixed text "刚刚" rather than a clock time.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // After the delay this sends a new request and calls onLoad at once, so the header closes
        // when the request goes out, not when its reply arrives; the loading dialog from
        // getListParams covers the wait.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getListParams();
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // Load-more fetches nothing; after the delay it only closes the footer.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
            }
        }, 2000);
    }

    /**
     * The loading dialog is shown before the request and dismissed on both error and reply; an
     * error shows no message and leaves the list as it was.
     */
    private void getListParams() {
        showCustomDialog("数据加载中...");
        Map<String, Object> params = new HashMap<>();
        params.put("r", "dongtai/dttzlist");
        params.put("token", token);
        BDVolleyHttp.getString(URLS.HOTDONGTAIDETAIL, params, new BDListener<String>() {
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
                    // getJSONArray throws JSONException when "data" is missing or not an array,
                    // even if code is not "1", so such a reply ends in the catch with a toast.
                    JSONArray jsonArray = obj.getJSONArray("data");
                    // Only code "1" touches the lists; any other code leaves the current rows on
                    // screen.
                    if (code != null && "1".equals(code)) {
                        adaptList.clear();
                        ids.clear();
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int j = 0; j < jsonArray.length(); j++) {
                                String content = "";
                                JSONObject item = jsonArray.getJSONObject(j);
                                // optJSONObject gives null when "from_user" is absent or not an
                                // object, and the text is then content alone; with nickname "A"
                                // and content "liked", the text is "Aliked", with no separator.
                                JSONObject innerItem = item.optJSONObject("from_user");
                                if (innerItem != null) {
                                    content = innerItem.getString("nickname") + item.getString("content");
                                } else {
                                    content = item.getString("content");
                                }

                                // Each entry is "<time>&**&<text>", split again by the adapter
                                String itemStr = item.getString("create_on") + "&**&" + content;

                                adaptList.add(itemStr);
                                ids.add(item.getString("dongtai_id"));
                            }

                        }

                        // When the reply has no entries the lists are cleared, but no new adapter
                        // is set.
                        if (adaptList.size() > 0) {
                            // A successful reply builds a new adapter on the same adaptList
                            // object.
                            PinglunDongtaiAdapter adapter = new PinglunDongtaiAdapter(getActivity(), 0, adaptList);
                            mListView.setAdapter(adapter);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing create_on, content or dongtai_id in any entry also ends parsing
                    // here with this toast.
                    ToastUtil.doToast(getActivity(), "获取数据失败", false);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Position 0 is the list header
        if (position - 1 >= 0 && position - 1 < ids.size()) {
            // A tap on position 3 opens the detail screen with ids.get(2) as the "dynamicId"
            // extra; positions outside the ids range do nothing.
            Intent intent = new Intent(getActivity(), MyDynamicDetailActivity.class);
            intent.putExtra("dynamicId", ids.get(position - 1));
            getActivity().startActivity(intent);
        }
    }
}
