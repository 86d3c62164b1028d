/*
 * Loads one project node's scores and photo URLs from a server and shows them as three read-only
 * rating bars and an auto-playing image pager with indicator dots. onCreate must run first, since
 * it sets the context, HTTP helper and loading dialog that every later step uses. The base class
 * calls initView, which runs initViews; initViews wires the widgets and sends the request from
 * loadDataFromServer. The response listener stores the parsed reply in the model field, and
 * onFinish reads it to pick a load state and fill the ratings and pager. The retry hooks and the
 * two buttons lead back into that request or out to other activities.
 */
package com.zennelio.decoration.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbViewUtil;
import com.ab.view.listener.AbOnChangeListener;
import com.ab.view.listener.AbOnItemClickListener;
import com.ab.view.sliding.AbSlidingPlayView;
import com.zennelio.decoration.activity.CommentListActivity;
import com.zennelio.decoration.activity.ImageBrowseActivity;
import com.zennelio.decoration.activity.ReleasrCommentActivity;
import com.zennelio.decoration.adapter.ImagePagerAdapter;
import com.zennelio.decoration.db.TakePhotoInfoDao;
import com.zennelio.decoration.global.DecorationEMApplication;
import com.zennelio.decoration.model.CommentModel;
import com.zennelio.decoration.util.JSONParserUtil;
import com.zennelio.decorationcm.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkerNodesDetailReplyFragment extends BasicFragment implements View.OnClickListener {

    private static final String TAG = "WorkerNodesDetailReplyFragment";

    /**
     * Set in onCreate by casting the host activity, so the fragment only works inside an
     * AbActivity; any other host throws ClassCastException.
     */
    private AbActivity mContext;
    private LayoutInflater mInflater;

    private AbSlidingPlayView mSlidingPlayView = null;

    private LinearLayout mPagerIndicator;

    private AbHttpUtil mAbHttpUtil = null;

    private ImagePagerAdapter mImagePagerAdapter;

    private RatingBar mServiceAtti;

    private RatingBar mProce;

    private RatingBar mSatis;

    private Button queryReplys;

    private Button releaseComment;

    /**
     * Created once in onCreate, shown in onStart and dismissed in onFinish, both only while the
     * inherited isLoadSuccess flag is false.
     */
    private LoadingFragment dialog;

    /**
     * Kept in a field so onDestroy can detach it from its handler.
     */
    private AbStringHttpResponseListener mAbStringHttpResponseListener;

    /**
     * 网络请求返回的结果
     */
    private CommentModel model = null;

    /**
     * Returns a new instance of this fragment with the given arguments.
     */
    public static WorkerNodesDetailReplyFragment newInstance(Bundle bundle, String items) {
        WorkerNodesDetailReplyFragment newFragment = new WorkerNodesDetailReplyFragment();
        newFragment.setArguments(bundle);
        return newFragment;

    }

    public WorkerNodesDetailReplyFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = (AbActivity) getActivity();
        mInflater = LayoutInflater.from(getActivity());
        mAbHttpUtil = AbHttpUtil.getInstance(mContext);
        dialog = new LoadingFragment();
    }

    /**
     * 初始化视图
     * @param view
     */
    private void initViews(View view) {
        mSlidingPlayView = (AbSlidingPlayView) view.findViewById(R.id.slidingPlayView);

        mSlidingPlayView.setBackgroundResource(R.drawable.defulat_big_bg);
        //设置小圆点的位置
        mSlidingPlayView.setPageLineHorizontalGravity(Gravity.CENTER);
        //为了隐藏滑动图片下的白圆点,这里使用空的图片

        Bitmap nullBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
        // The same 1x1 bitmap serves as both the selected and unselected dot, so the view draws no
        // visible dots; mPagerIndicator shows the position instead.
        mSlidingPlayView.setPageLineImage(nullBitmap, nullBitmap);
        mSlidingPlayView.setPadding(0, 0, 0, 0);

        mPagerIndicator = (LinearLayout) view.findViewById(R.id.pager_indicator);

        // Playback starts before any pages exist; pages are added later by initPagerIndicator once
        // the reply arrives.
        mSlidingPlayView.startPlay();

        mSlidingPlayView.setOnPageChangeListener(new AbOnChangeListener() {
            @Override
            public void onChange(int position) {
                setCurPage(position);
            }
        });

        mServiceAtti = (RatingBar) view.findViewById(R.id.serRatingBar);
        mProce = (RatingBar) view.findViewById(R.id.proRatingBar);
        mSatis = (RatingBar) view.findViewById(R.id.satisfacRatingBar);

        // Indicator mode makes all three bars display-only, so a touch cannot change a
        // server-supplied score.
        mServiceAtti.setIsIndicator(true);
        mProce.setIsIndicator(true);
        mSatis.setIsIndicator(true);

        queryReplys = (Button) view.findViewById(R.id.query_reply_btn);

        queryReplys.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CommentListActivity.class);
                startActivity(intent);

                getActivity().overridePendingTransition(R.anim.activity_global_open_enter, R.anim.activity_global_open_exit);

            }
        });

        /**
         * 点击事件
         */
        mSlidingPlayView.setOnItemClickListener(new AbOnItemClickListener() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ImageBrowseActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("image_position_key", position);
                // The tag holds the ArrayList set in initPagerIndicator; before any photos have
                // loaded the tag is still null, so a null list is passed.
                bundle.putSerializable("image_url_list_key", (ArrayList<String>) mSlidingPlayView.getTag());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        releaseComment = (Button) view.findViewById(R.id.release_comment);
        releaseComment.setOnClickListener(this);

        // A request goes out on every view initialization, not only the first.
        loadDataFromServer();

    }

    @Override
    public void onResume() {
        super.onResume();


    }

    private void initPagerIndicator(List<String> dataList) {
        // Both containers are emptied first, so a retry replaces the dots and pages instead of
        // adding more.
        mPagerIndicator.removeAllViews();
        mSlidingPlayView.removeAllViews();

        List<String> imageUrlList = new ArrayList<String>();
        // The empty list is set as the tag before the loop fills it; because it is the same
        // object, the tag ends up with every URL.
        mSlidingPlayView.setTag(imageUrlList);
        for (int i = 0; i < dataList.size(); i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(AbViewUtil.dip2px(mContext, 3), AbViewUtil.dip2px(mContext, 3), AbViewUtil.dip2px(mContext, 3), AbViewUtil.dip2px(mContext, 3));
            ImageView iv = new ImageView(mContext);
            iv.setLayoutParams(lp);
            iv.setBackgroundResource(R.drawable.pager_indicator_glay_icon);
            mPagerIndicator.addView(iv);
            imageUrlList.add(dataList.get(i));
            // One blank placeholder per URL keeps the sliding view's child count equal to the
            // image count; the images themselves come from the adapter set below.
            mSlidingPlayView.addView(new View(mContext));
        }


        mImagePagerAdapter = new ImagePagerAdapter(getActivity(), imageUrlList);

        mSlidingPlayView.getViewPager().setAdapter(mImagePagerAdapter);

        mImagePagerAdapter.setAbOnItemClickListener(new AbOnItemClickListener() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ImageBrowseActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("image_position_key", position);
                bundle.putSerializable("image_url_list_key", (ArrayList<String>) mSlidingPlayView.getTag());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });


        // Jumps back to the first page and lights its dot, e.g. with 3 photos dot 0 turns white
        // and dots 1 and 2 stay grey.
        mSlidingPlayView.getViewPager().setCurrentItem(0);
        setCurPage(0);
    }

    /**
     * 设置游标的显示位置
     * @param page
     */
    private void setCurPage(int page) {
        // Exactly one dot turns white when page is in range; an out-of-range page leaves every dot
        // grey.
        for (int i = 0; i < mPagerIndicator.getChildCount(); i++) {
            if (i == page) {
                ((ImageView) mPagerIndicator.getChildAt(i)).setBackgroundResource(R.drawable.pager_indicator_white_icon);
            } else {
                ((ImageView) mPagerIndicator.getChildAt(i)).setBackgroundResource(R.drawable.pager_indicator_glay_icon);
            }
        }

    }

    private void loadDataFromServer() {

        // Offline, only a toast appears: no load state changes and no request or listener is
        // created.
        if (!checkNetWork(mContext)) {
            Toast.makeText(mContext, "网络异常\n请稍候", Toast.LENGTH_LONG).show();
        } else {
            AbRequestParams params = new AbRequestParams();

            JSONObject jsonObj = new JSONObject();
            try {
                // Both ids come from the application singleton and travel as one JSON string in
                // the form field "param".
                jsonObj.put("projectId", DecorationEMApplication.getInstance().getProjectId());
                jsonObj.put("nodeId", DecorationEMApplication.getInstance().getNodeId());

            } catch (JSONException e) {
                // On JSONException the partly filled object is still sent.
                e.printStackTrace();
            }

            params.put("param", jsonObj.toString());

            mAbStringHttpResponseListener = new AbStringHttpResponseListener() {
                // Each request builds a new listener, so this timeout flag starts false for every
                // attempt.
                private boolean isOutTime = false;

                @Override
                public void onSuccess(int statusCode, String content) {
                    // 获取数据成功会调用这里
                    model = JSONParserUtil.GetCommentModelInfo(content);
                }

                // 失败，调用
                @Override
                public void onFailure(int statusCode, String content, Throwable error) {
                    // The reply of an earlier request is not this request's reply.
                    model = null;
                    // 601 is the only status handled here; setting isOutTime stops onFinish from
                    // also showing the generic failure toast and state.
                    switch (statusCode) {
                        case 601:
                            isOutTime = true;
                            setContentLayByLoadState(LOADING_OUTTIME);
                            break;
                        default:
                            break;
                    }

                }

                // 开始执行前
                @Override
                public void onStart() {
                    // 打开进度框
                    Log.d(TAG, "onStart");

                    // When an earlier load has succeeded, the dialog is neither shown nor
                    // dismissed.
                    if (!isLoadSuccess) {
                        dialog.show(mContext.getSupportFragmentManager(), "LoadingFragment");
                    }

                }

                // 完成后调用，失败，成功
                @Override
                public void onFinish() {
                    // 关闭进度框
                    if (!isLoadSuccess) {
                        dialog.dismiss();
                    }

                    // onFinish runs after both success and failure. model holds this request's
                    // parsed reply, or null if it failed, and that case ends in the generic error
                    // branch unless status 601 has shown state 5.
                    if (model != null && "success".equals(model.getStatus())) {

                        // An info value of "{}" leaves the ratings as they were and the load state
                        // unchanged, yet the photo list below is still processed.
                        if (!"{}".equals(model.getInfo())) {
                            setContentLayByLoadState(LOADING_SUNCCESS);


                            // Each server rate is halved, e.g. a rate of 7 shows as 3.5 stars.
                            mServiceAtti.setRating(model.getServiceAttitudeRate() / 2.0f);

                            mProce.setRating(model.getWorkScheduleRate() / 2.0f);

                            mSatis.setRating(model.getBuildSatisfactionRate() / 2.0f);
                        }
                        // A null or empty photo list keeps whatever pager was built by an earlier
                        // load.
                        if (model.getmPicList() != null && model.getmPicList().size() > 0) {
                            initPagerIndicator(model.getmPicList());
                        }

                    } else if (model != null && "error".equals(model.getStatus())
                            && "NullError".equals(model.getMessage())) {
                        // On the server's "NullError" reply, its data text is shown as the toast.
                        Toast.makeText(getActivity(), model.getData(), Toast.LENGTH_SHORT).show();

                        setContentLayByLoadState(LOADING_NOVALUE);

                    } else if (!isOutTime) {
                        // Reached for a null model or any other status, except after a 601
                        // timeout.
                        Toast.makeText(getActivity(), "请求服务器失败，请重试", Toast.LENGTH_SHORT).show();

                        setContentLayByLoadState(LOADING_FAILED);

                    }
                }
            };

            // The post is asynchronous: onStart runs first, then onSuccess or onFailure, then
            // onFinish.
            mAbHttpUtil.post(getUrl(), params, mAbStringHttpResponseListener);
        }

    }

    /**
     * 获得网络地址
     * @return
     */
    private String getUrl() {

        // String.format is given no arguments, so it returns the concatenated path unchanged as
        // long as it holds no percent sign.
        return String.format("http://releaseserver.example:80" + File.separator + "AppWebAPI" + File.separator
                + "ManagerComment/GetNodeScore");
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_worker_nodes_detail_reply_layout;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);

        // initViews runs after the base class has handled rootView, and looks up every widget
        // inside that root.
        initViews(rootView);
    }

    /**
     * Every retry button simply repeats the same request.
     */
    @Override
    protected void contentLoadFiledBtnClick() {
        loadDataFromServer();

    }

    @Override
    protected void contentNoValueBtnClick() {
        loadDataFromServer();
    }

    @Override
    protected void contentOutTimeBtnClick() {
        loadDataFromServer();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.release_comment:
                // 清除数据库中数据
                new TakePhotoInfoDao(mContext).clearPhotoData();

                // The photo table is cleared before the release screen opens, so that screen
                // starts without photos from an earlier session.
                Intent intent = new Intent();
                intent.setClass(mContext, ReleasrCommentActivity.class);
                intent.putExtra("change_info_flag", "2");

                startActivity(intent);

                getActivity().overridePendingTransition(R.anim.activity_global_open_enter, R.anim.activity_global_open_exit);
                break;

            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mAbStringHttpResponseListener != null) {
            // Detaching the handler stops responses that arrive after destruction from reaching
            // callbacks that touch this fragment's views.
            mAbStringHttpResponseListener.setHandler(null);
        }

    }
}
