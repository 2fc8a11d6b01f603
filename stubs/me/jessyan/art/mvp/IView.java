// Stand-in for MVPArt (me.jessyan.art): a view that takes messages from its presenter.
package me.jessyan.art.mvp;

public interface IView {
    void showMessage(String message);

    void handleMessage(Message message);
}
