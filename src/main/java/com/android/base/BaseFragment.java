package com.android.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class BaseFragment extends Fragment {

    protected final String TAG = getClass().getSimpleName();

    protected Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * The host activity, from onAttach on.
     */
    protected Activity mContext;

    /**
     * Set by subclasses in onCreateView.
     */
    protected View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = getActivity();
    }

    public abstract void refreshView();

    /**
     * @return true when the fragment handled the back key.
     */
    public abstract boolean onBackPressed();
}
