/*
 * Base activity that calls its subclass hooks in a fixed order in onCreate, so initData can rely
 * on both the content view and mPresenter, and that releases the presenter in onDestroy. It also
 * shows a root fragment in a container with the animations from onCreateFragmentAnimator. It can
 * also find the ISupportFragment listed last by the fragment manager.
 */
package me.jessyan.armscomponent.commonres.xview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.List;

import me.jessyan.art.mvp.IPresenter;
import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * 描述：XView容器Activity基类. The layout comes from initView, then the presenter, then initData.
 */
public abstract class XViewSupportActivity<P extends IPresenter> extends FragmentActivity {
    /**
     * Null before onCreate, after onDestroy, or whenever obtainPresenter returns null, so check it
     * before use.
     */
    protected P mPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(initView(savedInstanceState));
        mPresenter = obtainPresenter();
        initData(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // obtainPresenter is nullable, so onDestroy is skipped for a missing presenter; the field
        // is cleared either way.
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        mPresenter = null;
    }

    public abstract int initView(@Nullable Bundle savedInstanceState);

    public abstract void initData(@Nullable Bundle savedInstanceState);

    @Nullable
    public abstract P obtainPresenter();

    /**
     * 在容器中显示根Fragment; a fragment that is shown already stays as it is.
     */
    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        Fragment fragment = (Fragment) toFragment;
        if (fragment.isAdded()) {
            return;
        }
        FragmentAnimator animator = onCreateFragmentAnimator();
        // commitAllowingStateLoss commits even after the state was saved instead of throwing, at
        // the cost that this change may be lost on restore.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(animator.getEnter(), animator.getExit())
                .replace(containerId, fragment)
                .commitAllowingStateLoss();
    }

    public ISupportFragment getTopFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Walks the manager's list from its end so the last listed ISupportFragment wins; null
        // comes back when the list holds none.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof ISupportFragment) {
                return (ISupportFragment) fragments.get(i);
            }
        }
        return null;
    }

    /**
     * Default animator used by loadRootFragment; override it to change the enter and exit
     * animations.
     */
    public FragmentAnimator onCreateFragmentAnimator() {
        return new FragmentAnimator();
    }
}
