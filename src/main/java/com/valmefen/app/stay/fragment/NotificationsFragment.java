/*
 * Shows the signed-in member's message box as a list that loads one page at a time as the user
 * scrolls down. Once the view exists, it resets the stored notification count, hooks up the scroll
 * listener and, 300 ms later, asks the server for the first page. Each response is appended to
 * arrayList, the one list the inner adapter reads, and underMsgId moves to the last message
 * received so the next request continues after it. A page shorter than pagingSize ends the paging.
 * The scroll listener raises lastItemVisibleFlag at the bottom and calls getData when scrolling
 * settles there.
 */
package com.valmefen.app.stay.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valmefen.app.stay.R;
import com.valmefen.app.stay.activity.MainActivity;
import com.valmefen.app.stay.application.AnalyticsApplication;
import com.valmefen.app.stay.consts.FCMConst;
import com.valmefen.app.stay.consts.HostConst;
import com.valmefen.app.stay.interfaces.BaseInterface;
import com.valmefen.app.stay.record.RecordNotificationList;
import com.valmefen.app.stay.service.RetrofitService;
import com.valmefen.app.stay.util.SessionDBSingleton;
import com.valmefen.app.stay.util.Utils;
import com.valmefen.app.stay.util.retrofit.RetrofitRequest;
import com.valmefen.app.stay.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationsFragment extends Fragment implements View.OnClickListener {
    private static final String LOG_TAG = NotificationsFragment.class.getName();

    private Context context;
    private BaseInterface baseInterface;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private RecyclerViewAdapter adapter;
    private CustomProgressDialog progressDialog;
    private ImageView goSetting;
    private LinearLayout layoutOkData;
    private LinearLayout layoutNoData;
    /**
     * Thirty days in seconds (30 × 24 × 60 × 60 = 2,592,000); isMonthBefore multiplies it by 1000
     * to compare it against millisecond times.
     */
    private long monthTimeStamp = 30 * 24 * 60 * 60L;
    /**
     * Every page received so far, in arrival order; RecyclerViewAdapter reads positions and size
     * straight from it, so it must exist before the list's first layout pass.
     */
    private List<RecordNotificationList.ResponseData> arrayList;
    /**
     * True from sending a request until its response or failure arrives; while it is set,
     * onScrolled leaves lastItemVisibleFlag unchanged.
     */
    private boolean isLoading = false;
    /**
     * Set by each response when the page came back short or empty; once true, reaching the bottom
     * requests nothing more.
     */
    private boolean isLast = false;
    private boolean lastItemVisibleFlag = false;

    /**
     * Page size sent to the server and also the threshold for the last page: a response with fewer
     * than 30 items sets isLast.
     */
    private String pagingSize = "30";
    private String upperMsgId = "0";
    /**
     * Message id of the last item received, sent with each request; it starts at "0" for the first
     * page and changes only when a non-empty page arrives.
     */
    private String underMsgId = "0";

    /**
     * onScrolled decides whether the bottom is in view, and onScrollStateChanged acts on that
     * decision only once the list comes to rest, so loading is not attempted on every scroll
     * frame.
     */
    private void eventListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Both conditions are needed: the idle state alone fires after every scroll, and
                // the flag alone would request while the list is still moving.
                if ((newState == RecyclerView.SCROLL_STATE_IDLE) && lastItemVisibleFlag) {
                    if (!isLast) {
                        getData();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!isLoading) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                    // Going down, the bottom is reached when the first visible position plus the
                    // number of visible rows covers the whole list; e.g. 30 items, first visible
                    // 24, 6 on screen gives 24 + 6 = 30, so the flag is set.
                    if (dy > 0) {
                        // 스크롤이 내려갔다면
                        if (totalItemCount > 0) {
                            if ((pastVisibleItems + visibleItemCount >= totalItemCount)) {  // 바닥 도달, 로딩
                                lastItemVisibleFlag = true;
                            } else { // 아직 바닥이 아님
                                lastItemVisibleFlag = false;
                            }
                        } else { // 전체 아이템이 하나도 없음. (비정상)
                            lastItemVisibleFlag = false;
                        }
                    } else { // 스크롤이 올라갔다면
                        // For upward scrolls and for a dy of 0, which RecyclerView reports after a
                        // layout changes the visible range, the flag is set only when every item
                        // has a view on screen, e.g. 5 items with 5 child views.
                        if (visibleItemCount == totalItemCount) { // 전체 리스트가 화면안에 있음, 로딩
                            lastItemVisibleFlag = true;
                        } else { // 아직 위에 아이템이 더 있음
                            lastItemVisibleFlag = false;
                        }
                    }
                }
            }
        });
    }

    /**
     * layoutManager is kept in a field because the scroll listener queries it for counts and
     * positions; LinearLayoutManager built from a context lays rows out vertically.
     */
    private void initLayout(View view) {
        layoutOkData = (LinearLayout) view.findViewById(R.id.layout_ok_data);
        layoutNoData = (LinearLayout) view.findViewById(R.id.layout_no_data);

        goSetting = (ImageView) view.findViewById(R.id.go_setting);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecyclerViewAdapter(context);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        goSetting.setOnClickListener(this);
    }

    private void initVariable() {
        // Opening this screen resets the stored notification count to zero.
        FCMConst.setNotificationCount(context, 0);

        arrayList = new ArrayList<>();
    }

    /**
     * True when a millisecond timestamp lies more than 30 days before now; e.g. with now at
     * 3,000,000,000 ms the cutoff is 3,000,000,000 − 2,592,000,000 = 408,000,000, so 400,000,000
     * counts as before it and 500,000,000 does not.
     */
    private boolean isMonthBefore(long timeStamp) {
        return (timeStamp < (System.currentTimeMillis() - (monthTimeStamp * 1000L)));
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // The host activity must implement BaseInterface; any other activity makes this cast throw
        // ClassCastException.
        baseInterface = (BaseInterface) activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.go_setting: {
                // The settings icon leaves this screen by popping the top back-stack entry and
                // then having the host add SettingFragment; popBackStack is asynchronous, so the
                // pop is only queued when addFragment runs.
                getFragmentManager().popBackStack();
                baseInterface.addFragment(new SettingFragment());
                break;
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifiactions, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Sends one analytics screen view named "<app category> - <notifications title>"; any
            // exception, such as an application that is not AnalyticsApplication, is swallowed so
            // tracking cannot stop the screen from starting.
            Tracker tracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();
            tracker.setScreenName(String.format("%s - %s", getString(R.string.ga_screen_name_category_app), getString(R.string.notifications_title)));
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {

        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // context is taken here rather than in onAttach, so the helpers below and getData rely on
        // onViewCreated having run first.
        context = getActivity();
        initLayout(view);
        initVariable();
        eventListener();
        // The first page is requested 300 ms after the view is set up, through a Handler on the
        // main thread; later pages come only from the scroll listener.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }, 300);
    }

    @Override
    public void setArguments(@Nullable Bundle bundle) {
        super.setArguments(bundle);
    }

    /**
     * The member's next page of messages, older than the last one shown; a short page is the last.
     */
    public void getData() {
        // Marks a request in flight so onScrolled stops updating the bottom flag until a callback
        // clears it.
        isLoading = true;
        // Sends the member number from the session database together with the paging values;
        // enqueue runs the call asynchronously, and on Android Retrofit delivers the callbacks on
        // the main thread, which is why they touch views directly.
        RetrofitRequest.createRetrofitService(RetrofitService.class, HostConst.getApiMobile() + "/", true)
                .receiveMessageListGCM("GetMsgBoxList", SessionDBSingleton.getInstance(context).getSessionDBQuery().select().getMemNo(),
                        pagingSize, upperMsgId, underMsgId, "", Utils.getAI(context, "|"))
                .enqueue(new Callback<RecordNotificationList>() {
                    @Override
                    public void onResponse(Call<RecordNotificationList> call, Response<RecordNotificationList> response) {
                        isLoading = false;
                        List<RecordNotificationList.ResponseData> data = response.body() == null ? null : response.body().getResData();
                        // A missing body or list counts as the end; otherwise, e.g., 30 items keep
                        // paging open and 12 items (12 < 30) close it.
                        isLast = data == null || data.size() < Integer.parseInt(pagingSize);
                        if (data != null && !data.isEmpty()) {
                            arrayList.addAll(data);
                            // The last message of this page becomes the cursor for the next
                            // request.
                            underMsgId = data.get(data.size() - 1).getMsgId();
                            adapter.notifyDataSetChanged();
                        }
                        // Visibility is recomputed after every response, so an empty first page
                        // shows the no-data layout while a later empty page keeps the list
                        // showing.
                        layoutOkData.setVisibility(arrayList.isEmpty() ? View.GONE : View.VISIBLE);
                        layoutNoData.setVisibility(arrayList.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFailure(Call<RecordNotificationList> call, Throwable t) {
                        // A failed request only clears the loading flag and prints the error; the
                        // list and layouts stay as they were, and a later idle-at-bottom scroll
                        // tries again while isLast is still false.
                        isLoading = false;
                        t.printStackTrace();
                    }
                });
    }

    /**
     * Holds no list of its own: it reads the fragment's arrayList, so the notifyDataSetChanged in
     * getData is what makes new pages appear.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
        private Context context;

        public RecyclerViewAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int position) {
            final RecordNotificationList.ResponseData item = arrayList.get(position);

            viewHolder.titleView.setText(item.getTitle());

            try {
                // The icon follows the message type: "event", "notice" and "etc" get their own
                // drawables, and anything else, null included, falls back to the push icon.
                if ("event".equals(item.getMsgType())) {
                    viewHolder.iconView.setImageResource(R.drawable.ico_notification_sale);
                } else if ("notice".equals(item.getMsgType())) {
                    viewHolder.iconView.setImageResource(R.drawable.ico_notification_push);
                } else if ("etc".equals(item.getMsgType())) {
                    viewHolder.iconView.setImageResource(R.drawable.ico_notification_coupon);
                } else {
                    viewHolder.iconView.setImageResource(R.drawable.ico_notification_push);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // created holds a numeric timestamp string formatted as yyyy.MM.dd; when it cannot
                // be parsed the text is cleared, because a recycled row would otherwise keep the
                // previous item's date.
                viewHolder.dateView.setText(Utils.getTimestampToStringFormat(Long.parseLong(item.getCreated()), "yyyy.MM.dd"));
            } catch (Exception e) {
                viewHolder.dateView.setText("");
                e.printStackTrace();
            }

            viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = item.getLink();
                    MainActivity mainActivity = (MainActivity) getActivity();

                    // getActivity() is null once the fragment is detached, and casting null
                    // succeeds, so this check makes a tap on a detached fragment do nothing;
                    // otherwise the link opens and this screen is popped.
                    if (mainActivity instanceof MainActivity) {
                        mainActivity.openUrl(url);
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflating against viewGroup without attaching gives each row the RecyclerView's
            // layout params.
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.notifications_list_item, viewGroup, false);
            return new ViewHolder(view, viewType);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * Row views are looked up once per holder, so binding does not search the view
             * hierarchy again.
             */
            LinearLayout mainLayout;
            ImageView iconView;
            TextView titleView;
            TextView dateView;

            public ViewHolder(View itemView, int viewType) {
                super(itemView);
                mainLayout = (LinearLayout) itemView.findViewById(R.id.main);
                iconView = (ImageView) itemView.findViewById(R.id.icon);
                titleView = (TextView) itemView.findViewById(R.id.title);
                dateView = (TextView) itemView.findViewById(R.id.date);
            }
        }
    }
}
