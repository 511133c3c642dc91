/*
 * Lists upcoming training events in a pull-to-refresh list that is loaded one page at a time from
 * the server. The list is reset to page 1 in three cases: when the fragment resumes, when the
 * "com.elearning.com.back" broadcast arrives (its receiver calls onResume directly), and when the
 * user pulls down. In each case currentPage goes back to 1 and getData(true) replaces the rows.
 * Pulling up calls getData(false), which appends the next page. The success callback mutates the
 * shared list that the adapter built in onStart reads, then advances currentPage, so the field
 * holds the next page to request. Tapping a row opens the detail fragment for a logged-in user,
 * and the adapter's sign button opens the sign-up dialog.
 */
package com.jalreto.elearning.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.edu.rimiflat.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.adapter.UpcomingEventsAdapter;
import com.jalreto.elearning.dialog.LoginDialog;
import com.jalreto.elearning.dialog.UpcomingEventsDialog;
import com.jalreto.elearning.model.UpcomingEvents;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.RequestParam;
import com.jalreto.elearning.util.SharedPreferenceUtil;
import com.jalreto.elearning.view.SearchPopupWindwo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 即将开班活动
 */
public class UpcomingEventsFragment extends Fragment implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {

    private UpcomingEventsAdapter adapter;
    /**
     * The adapter holds this same instance, so it is only cleared and refilled in place, never
     * reassigned.
     */
    private List<UpcomingEvents> list = new ArrayList<UpcomingEvents>(); // 集合
    private PullToRefreshListView mPullRefreshListView;
    private Context mContext;
    private View view;
    private EditText et_search;
    private ImageView iv_search;
    private SearchPopupWindwo pop;
    private LinearLayout ll_search;

    /**
     * Total page count from the last successful response; it stays 0 until the first one arrives.
     */
    private int pageCount;
    /**
     * Number of the page getData will request next: it is reset to 1 before a full reload and
     * incremented after each successful load.
     */
    public int currentPage = 1;

    private ElearningRequest meElearningRequest;
    private SharedPreferenceUtil mSp = SharedPreferenceUtil.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // The preference helper is initialised here so that onItemClick can check for a stored
        // "userid".
        mSp.init(mContext);

        Log.e("my1", "------onc-------");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.upcoming_events_fragment, container, false);
        this.mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.upcoming_events_list);
        mPullRefreshListView.setOnRefreshListener(this);
        iv_search = (ImageView) view.findViewById(R.id.head_top_search);
        et_search = (EditText) view.findViewById(R.id.head_top_edit);
        // Caps the search text at 20 characters.
        et_search.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});
        ll_search = (LinearLayout) view.findViewById(R.id.head_top_ll_search);
        ll_search.setVisibility(View.VISIBLE);
        et_search.setHint("请输入课程名");
        iv_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new popup is built on every tap, anchored to the search bar, and given the
                // trimmed query.
                pop = new SearchPopupWindwo(getActivity(), ll_search);
                pop.search(et_search.getText().toString().trim());

            }
        });
        Log.e("my1", "------oncv-------");
        return view;
    }

    /**
     * 初始化原数据
     */
    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.elearning.com.back");
        // Registered here and unregistered in onStop, so onResume, which the receiver calls by
        // hand, does not register it again. The two calls must stay paired, because unregistering
        // a receiver that is not registered throws.
        mContext.registerReceiver(this.myReceiver, intentFilter);
        // Rebuilt on each onStart over the shared list. Its sign callback indexes list with the
        // adapter's own position, with no offset.
        adapter = new UpcomingEventsAdapter(mContext, list, new UpcomingEventsAdapter.SignListener() {

            /**
             * 报名按钮
             */
            @Override
            public void click(int position) {
                String id = list.get(position).getId();
                String title = list.get(position).getName();
                // Passes this fragment along with the event id and name.
                UpcomingEventsDialog dialog = new UpcomingEventsDialog(mContext, id, title,
                        UpcomingEventsFragment.this);
                dialog.show();
            }
        });
        mPullRefreshListView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("my1", "------onA-------");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("my1", "------up-------");

        // Every resume, including one triggered by the broadcast, throws away appended pages and
        // starts again from page 1.
        currentPage = 1;
        ((MainActivity) mContext).endAppliction();
        getData(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the register call in onStart.
        mContext.unregisterReceiver(this.myReceiver);
    }

    /**
     * 监听是否刷新界面
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-runs the resume reload without the fragment actually being paused.
            if (intent.getAction().equals("com.elearning.com.back")) {
                onResume();
            }
        }
    };

    /**
     * 点击item进入活动详情界面
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a stored "userid" only the login dialog opens and no navigation happens.
        if (!mSp.contains("userid")) {
            LoginDialog loginDialog = new LoginDialog(mContext, true);
            loginDialog.show();
        } else {
            Bundle bundle = new Bundle();
            // The click position counts one row ahead of the data, so row 1 maps to list index 0.
            bundle.putSerializable("event", list.get(position - 1));
            UpcomingEventsInfoFragment upcomingEventsInfoFragment = new UpcomingEventsInfoFragment();
            upcomingEventsInfoFragment.setArguments(bundle);
            // Replacing the container and adding to the back stack lets the detail screen's
            // popBackStack return here.
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragmentlayout, upcomingEventsInfoFragment)
                    .addToBackStack(null)
                    .commit();
        }

    }

    /**
     * 拉取获取即将开班的课程数据
     */
    public void getData(final boolean isCleanList) {
        // The JSON body is left empty; the page number reaches the server only through reParam
        // appended to the URL.
        JSONObject param = new JSONObject();
        RequestParam reParam = new RequestParam();
        reParam.put("pageNum", currentPage);
        meElearningRequest = new ElearningRequest(
                getActivity(), "http://campus.example//frontTrainAndSubject/subjectrelist.html"
                        + reParam,
                param, true, new ElearningRequest.Listener() {
                    @Override
                    public boolean onNoNetworkException() {
                        return false;
                    }

                    @Override
                    public boolean onLicenseExpired() {
                        return false;
                    }

                    @Override
                    public void onSucceed(JSONObject data) {
                        try {
                            JSONArray obj = data.getJSONArray("data");
                            List<UpcomingEvents> ueList = new ArrayList<UpcomingEvents>();
                            // Converts the "data" array into event objects with fastjson.
                            ueList = JSON.parseArray(obj.toString(), UpcomingEvents.class);
                            pageCount = data.getInt("pageCount");
                            // A refresh clears old rows only once a response has arrived, so a
                            // failed refresh leaves them on screen.
                            if (isCleanList) {
                                list.clear();
                            }
                            mPullRefreshListView.onRefreshComplete();
                            // The check runs before currentPage is incremented. With pageCount 3,
                            // loading pages 1 and 2 keeps BOTH, loading page 3 switches to
                            // pull-down only, and pageCount 0 never enables pull-up.
                            mPullRefreshListView.setMode(pageCount == currentPage || pageCount == 0
                                    ? PullToRefreshBase.Mode.PULL_FROM_START
                                    : PullToRefreshBase.Mode.BOTH);
                            list.addAll(ueList);
                            adapter.notifyDataSetChanged();
                            // Advanced only after a successful parse. A failure or JSONException
                            // leaves it unchanged, so the next pull-up asks for the same page
                            // again.
                            currentPage++;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public boolean onFailed(JSONObject errorData) {
                        // On failure only the refresh indicator is stopped; the list and
                        // currentPage stay as they were.
                        mPullRefreshListView.onRefreshComplete();
                        return false;
                    }

                    @Override
                    public void onDrawble(Bitmap bd) {

                    }

                    @Override
                    public boolean onCanceled() {
                        return false;
                    }
                });
        meElearningRequest.execute();
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        currentPage = 1;
        getData(true);
    }

    /**
     * 上拉加载
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // With pageCount 3 and currentPage 4 after the last page, 3 >= 4 fails and no request is
        // made.
        if (pageCount >= currentPage) {
            getData(false);
        }
    }
}
