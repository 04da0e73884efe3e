/*
 * Confirmation dialog shown when the user declines the agreement: a scrollable notice and two
 * buttons that report to an IButtonClickListener and then dismiss the dialog. The exit button maps
 * to onDisagree, while the back button and the back key both map to onCheck. The listener comes in
 * through newInstance and is held in a field.
 */
package com.xd.intl.common.ui;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.xd.intl.common.R;
import com.xd.sdk.core.ui.BaseDialogFragment;
import com.xd.sdk.common.utils.Res;

/**
 * 用户点击"不同意"的提示弹窗
 */
public class AgreementDisagreeTipsDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = "AgreementDisagreeTipsDialogFragment";

    private TextView tvTips;
    private TextView btnDisagree;
    private TextView btnCheckProtocol;
    private IButtonClickListener mListener;

    /**
     * The listener is held in a field, not in arguments; the fragment is retained across its
     * activity's recreation, so the listener stays.
     */
    public static AgreementDisagreeTipsDialogFragment newInstance(IButtonClickListener listener) {
        AgreementDisagreeTipsDialogFragment fragment = new AgreementDisagreeTipsDialogFragment();
        fragment.setButtonClickListener(listener);
        fragment.setRetainInstance(true);
        return fragment;
    }

    private void setButtonClickListener(IButtonClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_agreement_disagree_tips;
    }

    @Override
    public void initView(@NonNull View contentView) {

        tvTips = contentView.findViewById(R.id.tv_tips);
        btnDisagree = contentView.findViewById(R.id.btn_disagree);
        btnCheckProtocol = contentView.findViewById(R.id.btn_check_protocol);

        tvTips.setText(Res.getStringValue(getActivity(), "xdg_decline_agreement_tips"));
        btnDisagree.setText(Res.getStringValue(getActivity(), "xdg_common_exit_game"));
        btnCheckProtocol.setText(Res.getStringValue(getActivity(), "xdg_common_back"));


        // Lets a long notice scroll inside the TextView.
        tvTips.setMovementMethod(ScrollingMovementMethod.getInstance());

        btnDisagree.setOnClickListener(this);
        btnCheckProtocol.setOnClickListener(this);

        convertData();
    }

    private void convertData() {

    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view return early without dismissing; both buttons fall through to
        // dismissAllowingStateLoss after the listener runs.
        if(v == btnDisagree){
            if(mListener != null){
                mListener.onDisagree();
            }
        }else if(v == btnCheckProtocol){
            if(mListener != null){
                mListener.onCheck();
            }
        }else{
            return;
        }

        dismissAllowingStateLoss();
    }

    public interface IButtonClickListener{
        void onDisagree(); // 用户点击弹窗上的"不同意"按钮
        void onCheck(); // 用户点击弹窗上的"查看协议"按钮
    }

    /**
     * 主动点击返回键对应回调"查看协议"方法
     */
    @Override
    protected void onDialogBackPressed() {
        // The back key reports onCheck before the base class handles it, the same as tapping the
        // back button.
        if (mListener != null) {
            mListener.onCheck();
        }
        super.onDialogBackPressed();
    }
}
