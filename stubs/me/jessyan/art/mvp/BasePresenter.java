// Stand-in for MVPArt (me.jessyan.art): a presenter that disposes its Rx work when it ends.
package me.jessyan.art.mvp;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class BasePresenter implements IPresenter {
    protected final String TAG = getClass().getSimpleName();
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public BasePresenter() {
    }

    public void addDispose(Disposable disposable) {
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void onDestroy() {
        mCompositeDisposable.clear();
    }
}
