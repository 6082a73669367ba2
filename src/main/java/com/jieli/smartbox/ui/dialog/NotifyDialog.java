/*
 * A dialog built by one of two factories and shown through show. Title and content come from
 * resource ids when these are nonzero, else from the strings; button labels are always resource
 * ids. onCreateView fills the layout, shows or hides the content, adds an optional custom view and
 * wires the buttons to the listeners. isShowing is set by show and cleared by dismiss and by
 * onDismiss, so it also follows a close by back key or outside touch.
 */
package com.jieli.smartbox.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jieli.smartbox.R;

/**
 * 提示对话框：标题、内容（或自定义View）和两个按钮。
 * 按钮只回调监听器，是否关闭由调用者决定。
 */
public class NotifyDialog extends DialogFragment {
    private String mTitle;
    private String mContent;
    /**
     * Nonzero ids take precedence over mTitle and mContent in onCreateView.
     */
    private int mTitleId;
    private int mContentId;
    /**
     * Passed to setText(int), so both must be valid string resource ids.
     */
    private int mNegativeId;
    private int mPositiveId;
    private View mItemView;
    /**
     * Non-null only between onCreateView and onDestroyView, which lets setContent update an open
     * dialog.
     */
    private TextView tvContent;
    private boolean isShowing;
    private OnNegativeClickListener mNegativeListener;
    private OnPositiveClickListener mPositiveListener;

    public interface OnNegativeClickListener {
        void onClick();
    }

    public interface OnPositiveClickListener {
        void onClick();
    }

    /**
     * @param content 内容的资源ID，0 表示没有内容
     */
    public static NotifyDialog newInstance(int title, int content, int negative, int positive,
                                           OnNegativeClickListener negativeListener,
                                           OnPositiveClickListener positiveListener) {
        // Reuses the String factory with null texts; the ids set after it win, since onCreateView
        // prefers nonzero ids.
        NotifyDialog dialog = newInstance((String) null, null, negative, positive, negativeListener, positiveListener);
        dialog.mTitleId = title;
        dialog.mContentId = content;
        return dialog;
    }

    /**
     * Everything is stored in fields, not in arguments, so it is lost if the framework re-creates
     * the dialog.
     */
    public static NotifyDialog newInstance(String title, String content, int negative, int positive,
                                           OnNegativeClickListener negativeListener,
                                           OnPositiveClickListener positiveListener) {
        NotifyDialog dialog = new NotifyDialog();
        dialog.mTitle = title;
        dialog.mContent = content;
        dialog.mNegativeId = negative;
        dialog.mPositiveId = positive;
        dialog.mNegativeListener = negativeListener;
        dialog.mPositiveListener = positiveListener;
        return dialog;
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void setContent(String content) {
        mContent = content;
        // Clears the id so this string is used when the view is built again.
        mContentId = 0;
        if (tvContent != null) {
            tvContent.setText(content);
            // Made visible because onCreateView hides the view when the first content was empty.
            tvContent.setVisibility(View.VISIBLE);
        }
    }

    public void setItemView(View itemView) {
        mItemView = itemView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No window title: the layout has its own title view. Theme 0 keeps the default dialog
        // theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_notify, container, false);
        TextView tvTitle = view.findViewById(R.id.tv_notify_title);
        tvContent = view.findViewById(R.id.tv_notify_content);
        FrameLayout itemLayout = view.findViewById(R.id.fl_notify_item);
        Button btnNegative = view.findViewById(R.id.btn_notify_negative);
        Button btnPositive = view.findViewById(R.id.btn_notify_positive);
        // With id 0 and mTitle null the title view shows nothing.
        tvTitle.setText(mTitleId != 0 ? getString(mTitleId) : mTitle);
        String content = mContentId != 0 ? getString(mContentId) : mContent;
        tvContent.setText(content);
        // Null or empty content hides the text view, leaving room for the custom view.
        tvContent.setVisibility(content == null || content.isEmpty() ? View.GONE : View.VISIBLE);
        if (mItemView != null) {
            // A view can have one parent only; without removing it from the container of an
            // earlier showing, addView would throw IllegalStateException.
            if (mItemView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mItemView.getParent()).removeView(mItemView);
            }
            itemLayout.addView(mItemView);
        }
        btnNegative.setText(mNegativeId);
        btnPositive.setText(mPositiveId);
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only calls the listener; the caller closes the dialog itself when it wants.
                if (mNegativeListener != null) mNegativeListener.onClick();
            }
        });
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPositiveListener != null) mPositiveListener.onClick();
            }
        });
        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Set before super.show, which commits the transaction that adds the dialog.
        isShowing = true;
        super.show(manager, tag);
    }

    @Override
    public void dismiss() {
        isShowing = false;
        // With no fragment manager the dialog is not attached, so there is nothing for
        // super.dismiss to remove.
        if (getFragmentManager() != null) {
            super.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        isShowing = false;
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        // Dropped so setContent never writes to a view that has been torn down.
        tvContent = null;
        super.onDestroyView();
    }
}
