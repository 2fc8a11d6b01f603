/*
 * Base fragment that takes its view from initView and, once the host activity is created, obtains
 * the presenter and then runs initData. The presenter is released in onDestroy. setData is an
 * abstract hook that takes any object, null included.
 */
package me.jessyan.armscomponent.commonres.xview;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.jessyan.art.mvp.IPresenter;
import me.yokeyword.fragmentation.ISupportFragment;

/**
 * 描述：XView Fragment基类. The view comes from initView, then the presenter, then initData.
 */
public abstract class XViewSupportFragment<P extends IPresenter> extends Fragment implements ISupportFragment {
    protected P mPresenter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Obtained in onActivityCreated, which comes after onCreateView, so initData sees both the
        // view and the presenter.
        mPresenter = obtainPresenter();
        initData(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because obtainPresenter may return null; the field is cleared afterwards either
        // way.
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        mPresenter = null;
    }

    public abstract View initView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    public abstract void initData(@Nullable Bundle savedInstanceState);

    public abstract void setData(@Nullable Object data);

    @Nullable
    public abstract P obtainPresenter();
}
