package com.elrebex.base.fragment.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.manager.BroadcastReceiverManager;

/**
 * Base of the app's fragments: inflates layoutResID() into mContentView, then runs initView and
 * initData (which fills the views), and passes the app's broadcast events on to
 * onFragmentEventReceive while it exists.
 */
public abstract class BaseFragment extends Fragment implements BroadcastReceiverManager.OnEventReceiveListener {
    protected View mContentView;
    protected Context mContext;

    public abstract int layoutResID();

    public void initData() {
    }

    public void initView() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BroadcastReceiverManager.getInstance().registerEventReceive(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContentView = inflater.inflate(layoutResID(), container, false);
        return mContentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BroadcastReceiverManager.getInstance().unregisterEventReceive(this);
    }

    @Override
    public void onEventReceive(int eventCode, Intent intent) {
        onFragmentEventReceive(eventCode, intent);
    }

    protected void onFragmentEventReceive(int eventCode, Intent intent) {
    }

    /**
     * True when the fragment used the Back press itself.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * The activity the fragment is attached to, or null when it is not.
     */
    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    public String getFragmentTag() {
        return getClass().getName();
    }
}
