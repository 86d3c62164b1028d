/*
 * Loads and shows the acceptance-check photos for the current project and node. Each time the
 * fragment resumes, it posts the project and node ids from the application singleton to the server
 * and parses the reply into a CheckPhotoModel. onFinish then picks one of three states: a photo
 * carousel with details, a default image with no photos, or the base class's failed layout. The
 * model and the URL list stored as the carousel's tag are shared by the page-change and click
 * listeners, which keeps page positions matched to the parsed entries. The button opens the photo
 * editing screen to commit a check photo.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbViewUtil;
import com.ab.view.listener.AbOnChangeListener;
import com.ab.view.listener.AbOnItemClickListener;
import com.ab.view.sliding.AbSlidingPlayView;
import com.zennelio.decoration.activity.ImageBrowseActivity;
import com.zennelio.decoration.activity.WorkerNodesDetailEditPhotoActivity;
import com.zennelio.decoration.adapter.ImagePagerAdapter;
import com.zennelio.decoration.global.DecorationEMApplication;
import com.zennelio.decoration.model.CheckPhotoModel;
import com.zennelio.decoration.util.JSONParserUtil;
import com.zennelio.decorationcm.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 节点详细信息  验收界面 fragment
 *
 */
public class WorkerNodesDetailCheckFragment extends BasicFragment implements View.OnClickListener {
    private static final String TAG = "WorkerNodesDetailCheckFragment";
    private AbActivity mContext; // 上下文
    private LoadingFragment dialog; // 加载界面
    private LayoutInflater mInflater;
    /**
     * Created anew on every load that passes the network check, so it stays null until the first
     * request is sent.
     */
    private AbStringHttpResponseListener mAbStringHttpResponseListener; // http请求的handler

    private Button takePhoto;

    // 从服务器返回的model
    private CheckPhotoModel model;

    /**
     * Container of the whole photo area; both non-failure branches of onFinish make it visible.
     */
    private RelativeLayout checkPicShow;
    /**
     * Holds the description, time and address text views, which are only shown when at least one
     * photo came back.
     */
    private LinearLayout hasPicShow; // 有图时显示
    private LinearLayout hasNoPicShow; // 无图时显示

    private TextView mDescription;
    private TextView mUploadTime;
    private TextView mAddress;

    // 图片轮换
    private AbSlidingPlayView mSlidingPlayView = null; // 图片轮换控件
    /**
     * One ImageView dot per photo, rebuilt by initPagerIndicator; its parent is hidden when the
     * server reports no photos.
     */
    private LinearLayout mPagerIndicator; // 指示器 线性布局
    private ImagePagerAdapter mImagePagerAdapter; // 图片轮换数据适配器
    private AbHttpUtil mAbHttpUtil = null; // http请求

    /**
     * 创建一个新的实例 WorkerNodesDetailCheckFragment.
     * 
     * @param args 传给fragment的参数
     * @param checkPicListString 未使用
     * @return
     */
    public static WorkerNodesDetailCheckFragment newInstance(Bundle args, String checkPicListString) {
        WorkerNodesDetailCheckFragment mFragment = new WorkerNodesDetailCheckFragment();
        // Arguments are stored with setArguments so Android can restore them if it recreates the
        // fragment.
        mFragment.setArguments(args);

        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast needs the host to be an AbActivity; its support fragment manager later hosts
        // the loading dialog.
        mContext = (AbActivity)getActivity();
        // A single dialog instance, reused by every request: onStart shows it and onFinish
        // dismisses it under the same isLoadSuccess condition.
        dialog = new LoadingFragment();
        mAbHttpUtil = AbHttpUtil.getInstance(mContext);
        mInflater = LayoutInflater.from(getActivity());
    }



    /**
     * 初始化控件
     * 
     * @param view
     */
    private void initViews(View view) {
        takePhoto=(Button)view.findViewById(R.id.take_photo);
        takePhoto.setOnClickListener(this);
        // The node code comes from the application singleton; for codes "3" and "4" the button is
        // disabled, so onClick cannot be reached from it.
        if("3".equals(DecorationEMApplication.getInstance().getNodeCode()) || 
        		"4".equals(DecorationEMApplication.getInstance().getNodeCode())){
        	takePhoto.setEnabled(false);
        }

        checkPicShow = (RelativeLayout) view.findViewById(R.id.check_pic_show);
        hasPicShow = (LinearLayout) view.findViewById(R.id.worker_nodes_detail_picture_hasPicShow);
        hasNoPicShow = (LinearLayout) view.findViewById(R.id.worker_nodes_detail_picture_hasNoPicShow);

        mDescription = (TextView) view.findViewById(R.id.worker_nodes_detail_picture_description);
        mUploadTime = (TextView) view.findViewById(R.id.worker_nodes_detail_picture_time);
        mAddress = (TextView) view.findViewById(R.id.worker_nodes_detail_picture_place);

        mSlidingPlayView = (AbSlidingPlayView) view.findViewById(R.id.slidingPlayView);
        // 设置页标水平对齐方式
        mSlidingPlayView.setPageLineHorizontalGravity(Gravity.CENTER);

        // 设置页标背景
        Bitmap nullBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
        // The same blank 1×1 alpha-only bitmap is used for both page-line states, so the widget
        // draws no marks of its own and mPagerIndicator supplies the dots instead.
        mSlidingPlayView.setPageLineImage(nullBitmap, nullBitmap);
        mSlidingPlayView.setPadding(0, 0, 0, 0);
        // 设置滑动的页面指示器
        mPagerIndicator = (LinearLayout) view.findViewById(R.id.pager_indicator);

        // 开始自动翻页
        mSlidingPlayView.startPlay();
        // 监听切换
        mSlidingPlayView.setOnPageChangeListener(new AbOnChangeListener() {
            @Override
            public void onChange(int position) {
                // The dots are updated first, even while model is null, because they depend only
                // on the indicator's children.
                setCurPage(position);
                // 更新view
                if (model == null)
                    return;

                // position indexes the model list directly. This works because the carousel pages
                // are built from that list in the same order. For example, with three entries,
                // swiping to position 2 shows the third entry's time, note and address.
                mUploadTime.setText(model.getmList().get(position).getAddTime());
                mDescription.setText(model.getmList().get(position).getNote());
                mAddress.setText(model.getmList().get(position).getAddress());
            }
        });
        // 监听点击
        mSlidingPlayView.setOnItemClickListener(new AbOnItemClickListener() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ImageBrowseActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("image_position_key", position); // 起始item位置
                // The tag cast holds because initPagerIndicator always stores an ArrayList there;
                // the whole URL list goes to the browser so it can page from the tapped item.
                bundle.putSerializable("image_url_list_key",
                        (ArrayList<String>) mSlidingPlayView.getTag());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * 设置页面指示器.
     * 
     * @param position
     *            第几页
     */
    private void setCurPage(int position) {
        // Marks exactly one dot white. For example, with three dots and position 1, dot 1 becomes
        // white and dots 0 and 2 gray. A position outside the child range leaves every dot gray.
        for (int i = 0; i < mPagerIndicator.getChildCount(); i++) {
            if (i == position) {
                ((ImageView) mPagerIndicator.getChildAt(position))
                        .setBackgroundResource(R.drawable.pager_indicator_white_icon);
            }
            else {
                ((ImageView) mPagerIndicator.getChildAt(i))
                        .setBackgroundResource(R.drawable.pager_indicator_glay_icon);
            }
        }
    }

    /**
     * 初始化图片轮换
     */
    private void initPagerIndicator(List<String> photoList) {
        // Old dots and pages are cleared first because this runs after every successful load,
        // including each resume, and would otherwise pile up.
        mPagerIndicator.removeAllViews();
        mSlidingPlayView.removeAllViews();

        List<String> imageUrlList = new ArrayList<String>();
        // The empty list is set as the tag before it is filled; the loop below adds to the same
        // object, so the tag ends up holding every URL.
        mSlidingPlayView.setTag(imageUrlList);

        if (photoList != null && photoList.size() > 0) {
            for (int i = 0; i < photoList.size(); i++) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // A 3 dp margin on each side, converted to pixels for the current screen density.
                lp.setMargins(AbViewUtil.dip2px(mContext, 3), AbViewUtil.dip2px(mContext, 3),
                        AbViewUtil.dip2px(mContext, 3), AbViewUtil.dip2px(mContext, 3));
                ImageView iv = new ImageView(mContext);
                iv.setLayoutParams(lp);
                iv.setBackgroundResource(R.drawable.pager_indicator_glay_icon);
                mPagerIndicator.addView(iv);
                imageUrlList.add(photoList.get(i));
            }
        }

        // A fresh adapter is built from the new URL list on each load, replacing the one from the
        // previous load.
        mImagePagerAdapter = new ImagePagerAdapter(getActivity(), imageUrlList);
        mSlidingPlayView.getViewPager().setAdapter(mImagePagerAdapter);
        // The adapter gets its own item click listener with the same extras as the play view's
        // listener, so a tap opens the browser at the tapped position either way.
        mImagePagerAdapter.setAbOnItemClickListener(new AbOnItemClickListener() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ImageBrowseActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("image_position_key", position); // 起始item位置
                bundle.putSerializable("image_url_list_key",
                        (ArrayList<String>) mSlidingPlayView.getTag());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // 设置默认页
        mSlidingPlayView.getViewPager().setCurrentItem(0);
        // 初始化第一页
        setCurPage(0);
    }

    @Override
    public void onClick(View view) { // 照片按钮跳转
        // Registered only on the takePhoto button, so the clicked view is not checked. The extras
        // ask the edit screen to open its first page in check-photo commit mode for the current
        // node name.
        Intent intent = new Intent();
        String whereToJump = "jump_to_first_page";
        String mRealPicOrCheck = "commit_check_photo";
        intent.setClass(mContext, WorkerNodesDetailEditPhotoActivity.class);
        intent.putExtra("where_to_jump", whereToJump);
        intent.putExtra("realpic_or_check", mRealPicOrCheck);
        intent.putExtra("node_name",DecorationEMApplication.getInstance().getNodeName());
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume also refreshes the photos after returning from the edit photo
        // screen.
        loadDataFromServer();
    }

    /**
     * 从服务器加载数据.
     */
    private void loadDataFromServer() {
        // Without a network only a toast is shown: no request is sent and the content state is
        // left as it was.
        if (!checkNetWork(mContext))
            Toast.makeText(mContext, "网络异常\n请稍候", Toast.LENGTH_LONG).show();
        else {
            mAbStringHttpResponseListener = new AbStringHttpResponseListener() {

                @Override
                public void onSuccess(int statusCode, String content) {
                    try {
                        model = JSONParserUtil.getCheckPhotoModelInfo(content);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // 请求失败
                @Override
                public void onFailure(int statusCode, String content, Throwable error) {
                    // 之前加载的结果不是本次请求的结果
                    model = null;
                    // onFinish reads model, so clearing it here sends onFinish into the failed
                    // branch instead of showing stale photos.
                    setContentLayByLoadState(LOADING_FAILED);
                }

                @Override
                public void onStart() {
                    Log.d(TAG, "onStart");
                    // isLoadSuccess comes from the base class. The dialog and the loading state
                    // appear only while no load has succeeded, so later reloads refresh without a
                    // dialog.
                    if (!isLoadSuccess) { // load时显示dialog
                        dialog.show(mContext.getSupportFragmentManager(), "LoadingFragment");
                        setContentLayByLoadState(LOADING_GOING);
                    }
                }

                @Override
                public void onFinish() {
                    Log.d(TAG, "onFinish");

                    // 隐藏滚动转
                    if (!isLoadSuccess) {
                        // Uses the same condition as onStart, so it dismisses only a dialog that
                        // onStart showed.
                        dialog.dismiss();
                    }

                    // A load counts as unusable when there is no model, the status is not
                    // "success", or the list has no entries.
                    if (model == null
                            || (!"success".equals(model.getStatus()) || model.getmList().size() <= 0)) {

                        // An "error" status with the message "NullError" is shown as a successful
                        // load with no photos, not as a failure.
                        if (model != null && "error".equals(model.getStatus())
                                && "NullError".equals(model.getMessage())) {

                            setContentLayByLoadState(LOADING_SUNCCESS);

                            checkPicShow.setVisibility(View.VISIBLE);

                            // 清除之前加载的图片
                            mSlidingPlayView.getViewPager().setAdapter(null);
                            ((View) mPagerIndicator.getParent()).setVisibility(View.GONE);
                            // 设置默认图片
                            mSlidingPlayView.setBackgroundResource(R.drawable.defulat_big_bg);

                            // Both detail panels are hidden because there is no entry whose text
                            // could be shown.
                            hasNoPicShow.setVisibility(View.GONE);
                            hasPicShow.setVisibility(View.GONE);
                            return;
                        }

                        // Every other unusable result shows the failed layout; its retry handler,
                        // contentLoadFiledBtnClick, reloads.
                        setContentLayByLoadState(LOADING_FAILED);

                    }
                    else {

                        setContentLayByLoadState(LOADING_SUNCCESS);

                        checkPicShow.setVisibility(View.VISIBLE);

                        ((View) mPagerIndicator.getParent()).setVisibility(View.VISIBLE);
                        // Removes the default background that the no-photo branch may have set on
                        // an earlier load.
                        mSlidingPlayView.setBackgroundResource(0);

                        hasNoPicShow.setVisibility(View.GONE);
                        hasPicShow.setVisibility(View.VISIBLE);

                        // The text shows the first entry, matching page 0, which
                        // initPagerIndicator selects.
                        mDescription.setText(model.getmList().get(0).getNote());
                        mUploadTime.setText(model.getmList().get(0).getAddTime());
                        mAddress.setText(model.getmList().get(0).getAddress());
                        // 添加图片
                        List<String> picList = new ArrayList<String>();
                        // Photo URLs are collected in list order, which keeps carousel positions
                        // aligned with the model indexes used in onChange.
                        for (CheckPhotoModel.CheckPhotoDetailModel detailModel : model.getmList()) {
                            picList.add(detailModel.getPhoto());
                        }
                        initPagerIndicator(picList);
                    }
                }
            };

            AbRequestParams params = new AbRequestParams();
            // Both ids are read from the application singleton at request time, so each reload
            // uses the current selection.
            params.put("projectId", DecorationEMApplication.getInstance().getProjectId());
            params.put("nodeId", DecorationEMApplication.getInstance().getNodeId());
            mAbHttpUtil.post(getUrl(), params, mAbStringHttpResponseListener);
        }
    }

    /**
     * 获得Url
     * 
     * @return
     */
    private String getUrl() {
        // On Android File.separator is "/", so it joins the path segments. The pattern contains no
        // format specifiers, so String.format returns the concatenated text.
        return String.format("http://app-server.example:80" + File.separator + "AppWebAPI" + File.separator
                + "ManagerNode/GetCheckResult");
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_worker_nodes_detail_check_layout;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        // Runs after the base class has set up rootView, because initViews looks up its child
        // views.
        initViews(rootView);
    }

    @Override
    protected void contentLoadFiledBtnClick() {
        // Retry from the failed layout simply repeats the same request.
        loadDataFromServer();
    }

    @Override
    protected void contentNoValueBtnClick() {
        // Retry from the no-value layout also repeats the same request.
        loadDataFromServer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skipped when no request was ever created. Otherwise the listener's handler is cleared
        // once the fragment is destroyed.
        if (mAbStringHttpResponseListener != null) {
            mAbStringHttpResponseListener.setHandler(null);
        }
    }
}
