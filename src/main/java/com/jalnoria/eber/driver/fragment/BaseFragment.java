package com.jalnoria.eber.driver.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jalnoria.eber.driver.MainDrawerActivity;
import com.jalnoria.eber.driver.interfaces.ResponseListener;

/**
 * A fragment shown in MainDrawerActivity: it reaches the drawer through activity and answers
 * server replies and clicks.
 */
public abstract class BaseFragment extends Fragment implements ResponseListener,
        View.OnClickListener {

    protected MainDrawerActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainDrawerActivity) context;
    }
}
