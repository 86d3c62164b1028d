/*
 * Shows and edits the delay reason for the current node, which is fetched from a server and posted
 * back to it. When the base fragment builds the view, initView wires up the text box and the
 * commit button, then starts loadDataFromServer; the node code held by the application object
 * decides whether the box can be edited. The commit button checks for non-blank text and calls
 * upLoadDataToServer. onBackPressed compares the box with the last loaded or saved reason before
 * leaving. onDestroy detaches both request listeners.
 */
package com.zennelio.decoration.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.zennelio.decoration.global.DecorationEMApplication;
import com.zennelio.decoration.model.BaseModel;
import com.zennelio.decoration.util.JSONParserUtil;
import com.zennelio.decorationcm.R;

import java.io.File;

import org.json.JSONException;

public class WorkerNodesDetailDelayReasonFragment extends BasicFragment
        implements View.OnClickListener {
    /**
     * Log tag shared by the fragment and by the anonymous listeners and filter inside it.
     */
    private static final String TAG = "WorkerNodesDetailDelayReasonFragment";

    private Button commitButton;

    private AbActivity mContext;
    private LoadingFragment dialog;
    private int createNum = 0;
    private AbHttpUtil mAbHttpUtil = null;

    private EditText mDelayReason;
    /**
     * Last reason known to match the server: set by a successful load on an editable node or by a
     * successful upload. It stays null otherwise, so onBackPressed treats any non-blank text as
     * unsaved.
     */
    private String initReason;

    /**
     * Only args is stored; the fragment reads the node id and node code from
     * DecorationEMApplication instead.
     */
    public static WorkerNodesDetailDelayReasonFragment newInstance(Bundle args,
                                                                    String ComId) {
        WorkerNodesDetailDelayReasonFragment fragment = new WorkerNodesDetailDelayReasonFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity to be an AbActivity, because its support fragment
        // manager shows the loading dialog.
        mContext = (AbActivity) getActivity();
        // One LoadingFragment is reused by both the load request and the upload request.
        mAbHttpUtil = AbHttpUtil.getInstance(mContext);
        dialog = new LoadingFragment();
    }

    private void initViews(View myFragmentView) {

        mDelayReason = (EditText) myFragmentView
                .findViewById(R.id.worker_nodes_detail_reason_text);

        // Caps the combined text at 200 characters, as NumberPickerInputFilter below shows.
        InputFilter numberPickerInputFilter = new NumberPickerInputFilter();
        mDelayReason.setFilters(new InputFilter[] { numberPickerInputFilter });

        commitButton = (Button) myFragmentView
                .findViewById(R.id.worker_nodes_detail_reason_commit);
        commitButton.setOnClickListener(this);
    }

    /**
     * 网络上传数据
     */
    private void upLoadDataToServer() {
        // With no network, no request is sent, so no listener callbacks run and the loading dialog
        // never appears.
        if (!checkNetWork(mContext)) {
            Toast.makeText(mContext, "网络异常\n请稍候", Toast.LENGTH_LONG).show();
        } else {
            AbRequestParams params = new AbRequestParams();

            // The server identifies the record by the node id from the application object, not by
            // fragment arguments.
            params.put("nodeId", DecorationEMApplication.getInstance()
                    .getNodeId());

            params.put("reason", mDelayReason.getText().toString());

            // A new listener is built for each upload, so its model field starts null on every
            // attempt.
            mUploadAbStringHttpResponseListener = new AbStringHttpResponseListener() {
                private BaseModel model;

                @Override
                public void onSuccess(int statusCode, String content) {
                    try {
                        model = JSONParserUtil.getUploadDataFeedBackInfo(
                                content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String content,
                        Throwable error) {
                    Log.d(TAG, "onFailure");
                    switch (statusCode) {
                        // Status 601 is reported as a connection timeout. Because model is still
                        // null afterwards, onFinish also shows the generic failure toast.
                        case 601:
                            Toast.makeText(mContext, "连接超时,请稍后再试!",
                                    Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onStart() {
                    Log.d(TAG, "onStart");
                    dialog.setLoadMessage("正在上传\n请稍后");
                    dialog.show(mContext.getSupportFragmentManager(),
                            "LoadingFragment");
                }

                @Override
                public void onFinish() {
                    Log.d(TAG, "onFinish");
                    dialog.dismiss();
                    // A "success" reply makes the uploaded text the new saved baseline, so a later
                    // back press leaves without asking. Both "success" and "error" show the
                    // server's data string as the toast text.
                    if (model != null
                            && "success".equals(model.getStatus())) {
                        initReason = mDelayReason.getText().toString();
                        Toast.makeText(mContext, model.getData(),
                                Toast.LENGTH_LONG).show();
                    } else if (model != null
                            && "error".equals(model.getStatus())) {
                        Toast.makeText(mContext, model.getData(),
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, "请求服务器失败，请重试",
                                Toast.LENGTH_LONG).show();
                    }

                };
            };
            mAbHttpUtil.post(getUpLoadUrl(), params,
                    mUploadAbStringHttpResponseListener);
        }
    }

    private AbStringHttpResponseListener mUploadAbStringHttpResponseListener;

    /**
     * Assembles the upload endpoint from host, API root and controller path. On Android,
     * File.separator is "/".
     */
    private String getUpLoadUrl() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("http://server.example:80");
        stringBuilder.append(File.separator);
        stringBuilder.append("AppWebAPI");
        stringBuilder.append(File.separator);
        stringBuilder.append("ManagerNode/" + "ModifiedDelayReason");
        return stringBuilder.toString();
    }

    /**
     * 网络加载数据
     */
    private void loadDataFromServer() {
        if (!checkNetWork(mContext)) {
            Toast.makeText(mContext, "网络异常\n请稍候", Toast.LENGTH_LONG).show();
        } else {
            // Like the upload listener, each load builds a fresh listener, so model and isOutTime
            // reset on every retry.
            mAbStringHttpResponseListener = new AbStringHttpResponseListener() {
                private BaseModel model;
                private boolean isOutTime = false;

                @Override
                public void onSuccess(int statusCode, String content) {
                    try {
                        model = JSONParserUtil.getUploadDataFeedBackInfo(
                                content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String content,
                        Throwable error) {
                    switch (statusCode) {
                        case 601:
                            // isOutTime stops onFinish from replacing the timeout state with the
                            // generic failure state.
                            isOutTime = true;
                            setContentLayByLoadState(LOADING_OUTTIME);
                            break;
                        default:
                            break;
                    }

                }

                @Override
                public void onStart() {
                    Log.d(TAG, "onStart");
                    dialog.show(mContext.getSupportFragmentManager(),
                            "LoadingFragment");
                    // The content area is switched to the loading state while the request runs,
                    // and the dialog is shown on top of it.
                    setContentLayByLoadState(LOADING_GOING);
                }

                @Override
                public void onFinish() {
                    Log.d(TAG, "onFinish");
                    dialog.dismiss();
                    if (model != null
                            && "success".equals(model.getStatus())) {
                        // On success the server's data is the saved reason. Only node codes "2"
                        // and "4" get an editable box, an active button style and a baseline in
                        // initReason. Any other code shows the text read-only with a grey button,
                        // and initReason stays null.
                        setContentLayByLoadState(LOADING_SUNCCESS);

                        if ("2".equals(DecorationEMApplication
                                .getInstance().getNodeCode())
                                || "4".equals(DecorationEMApplication
                                        .getInstance().getNodeCode())) {
                            mDelayReason.setEnabled(true);
                            commitButton.setEnabled(true);
                            initReason = model.getData();
                            mDelayReason.setText(model.getData());
                            commitButton.setBackgroundResource(R.drawable.sel_login_btn);
                        } else {
                            mDelayReason.setEnabled(false);
                            commitButton.setEnabled(false);
                            mDelayReason.setText(model.getData());
                            commitButton.setBackgroundResource(R.drawable.grey_click_button_nor);
                        }
                    } else if (model != null
                            && "error".equals(model.getStatus())
                            && "NullError".equals(model.getMessage())) {
                        setContentLayByLoadState(LOADING_SUNCCESS);

                        if ("2".equals(DecorationEMApplication
                                .getInstance().getNodeCode())
                                || "4".equals(DecorationEMApplication
                                        .getInstance().getNodeCode())) {
                            mDelayReason.setEnabled(true);
                            commitButton.setEnabled(true);
                            mDelayReason.setHint(model.getData());
                            commitButton.setBackgroundResource(R.drawable.sel_login_btn);
                        } else {
                            mDelayReason.setEnabled(false);
                            commitButton.setEnabled(false);
                            mDelayReason.setHint(model.getData());
                            commitButton.setBackgroundResource(R.drawable.grey_click_button_nor);
                        }

                    } else if (!isOutTime) {
                        // Any other outcome shows state 3, including a failed request or an
                        // unparseable reply, but a 601 keeps state 5. The retry buttons call
                        // loadDataFromServer again.
                        setContentLayByLoadState(LOADING_FAILED);
                    }

                }

            };
            // The request carries only the node id; the response listener above decides how the
            // reply updates the views.
            AbRequestParams params = new AbRequestParams();
            params.put("nodeId", DecorationEMApplication.getInstance()
                    .getNodeId());

            mAbHttpUtil.post(getDownLoadUrl(), params,
                    mAbStringHttpResponseListener);
        }
    }

    private AbStringHttpResponseListener mAbStringHttpResponseListener;

    private String getDownLoadUrl() {
        return String.format("http://server.example:80"
                + File.separator
                + "AppWebAPI"
                + File.separator
                + "ManagerNode/" + "GetDelayReason");
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_worker_nodes_detail_reason_layout;
    }

    @Override
    protected void initView(View myFragmentView) {
        // The views must be bound before loadDataFromServer, because its onFinish writes to
        // mDelayReason and commitButton.
        super.initView(myFragmentView);
        initViews(myFragmentView);

        loadDataFromServer();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.worker_nodes_detail_reason_commit:
                // Whitespace-only input counts as empty. For example, "   " trims to length 0, so
                // the prompt toast is shown and nothing is sent.
                if (mDelayReason.getText().toString().trim().length() > 0) {
                    upLoadDataToServer();
                } else {
                    Toast.makeText(getActivity(), "请填写延误原因", Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                break;
        }

    }

    public void onBackPressed() {
        // A confirmation is needed only when the box is editable, non-blank and different from
        // initReason. For example, after a "NullError" load initReason is null, so typing "rain"
        // asks first, while a disabled box always leaves at once.
        if (mDelayReason.isEnabled()
                && mDelayReason.getText().toString().trim().length() > 0
                && !mDelayReason.getText().toString().equals(initReason)) {

            Bundle mBundle = new Bundle();
            mBundle.putString("dialog_title", "提示信息");
            mBundle.putString("dialog_context",
                    "返回将不保存本次数据，确定返回吗?");
            mBundle.putString("dialog_cancle", "取消");
            mBundle.putString("dialog_confirm", "确定");

            // The dialog calls this handler on confirm; it then finishes the activity with the
            // same close animation as the direct path.
            Handler mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    getActivity().finish();
                    getActivity().overridePendingTransition(
                            R.anim.activity_global_close_enter,
                            R.anim.activity_global_close_exit);
                }
            };

            ConfirmDialogFragment mConfirmDialogFragment = ConfirmDialogFragment
                    .newInstance();
            mConfirmDialogFragment.setMessage("返回将不保存本次数据，确定返回吗?");
            mConfirmDialogFragment.setmHandler(mHandler);
            mConfirmDialogFragment.setArguments(mBundle);
            mConfirmDialogFragment.show(getActivity()
                    .getSupportFragmentManager(), "ConfirmDialogFragment");
        } else {
            getActivity().finish();
            getActivity().overridePendingTransition(
                    R.anim.activity_global_close_enter,
                    R.anim.activity_global_close_exit);
        }
    }

    /**
     * Limits the full edited text to 200 characters by rejecting any single change that would go
     * past the limit.
     */
    private class NumberPickerInputFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {

            Log.i(TAG, "source = " + source.toString() + " start = "
                    + start + " end = " + end + " dest = " + dest
                    + " dstart = " + dstart + " dend = " + dend);
            CharSequence sourceString = String
                    .valueOf(source.subSequence(start, end));
            // Rebuilds the text as it would be after the edit: the old text before dstart, the
            // inserted part, then the old text from dend on.
            String destString = dest.subSequence(0, dstart) + "" + sourceString
                    + dest.subSequence(dend, dest.length());

            // For example, with 195 characters and 10 pasted at the end, the result is 205, so ""
            // is returned, the paste is dropped and a toast explains the limit. Returning the
            // unchanged slice accepts the edit as typed.
            if (destString.length() > 200) {
                Toast.makeText(
                        getActivity(),
                        getResources().getString(
                                R.string.setting_text_maxsize),
                        Toast.LENGTH_SHORT).show();
                sourceString = "";
            }

            return sourceString;
        }
    }

    /**
     * The three retry hooks for the failed, empty and timed-out states all repeat the same load
     * request.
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
    public void onDestroy() {
        super.onDestroy();
        // Each listener is null until its first request, so each one is checked before its handler
        // is cleared.
        if (mAbStringHttpResponseListener != null) {
            mAbStringHttpResponseListener.setHandler(null);
        }
        if (mUploadAbStringHttpResponseListener != null) {
            mUploadAbStringHttpResponseListener.setHandler(null);
        }
    }
}
