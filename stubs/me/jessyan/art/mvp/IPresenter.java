// Stand-in for MVPArt (me.jessyan.art): a presenter that its view ends.
package me.jessyan.art.mvp;

public interface IPresenter {
    void onDestroy();
}
