package com.youku.usercenter.passport.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youku.usercenter.passport.R;

/**
 * A passport page shown over its activity's content. Back closes it.
 */
public abstract class BaseFragment extends Fragment implements BackHandler {

    protected View rootView;

    /**
     * Inflates the page, which takes the touches meant for the content below, then lets the
     * subclass find its views.
     */
    protected View inflateView(LayoutInflater inflater, ViewGroup container, int layoutId) {
        rootView = inflater.inflate(layoutId, container, false);
        rootView.setClickable(true);
        initView();
        initViews();
        return rootView;
    }

    protected void initView() {
    }

    protected void initViews() {
    }

    /**
     * Leaves the page: one opened on the back stack is popped, any other slides out.
     */
    public void close() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.animator.passport_slide_in_right, R.animator.passport_slide_out_right);
            transaction.remove(this);
            transaction.commit();
        }
    }

    public void closeFragment() {
        close();
    }

    public void onBack() {
        close();
    }

    @Override
    public void goBack() {
        onBack();
    }
}
