// Stand-in for MVPArt (me.jessyan.art): a message from a presenter to its view.
package me.jessyan.art.mvp;

public class Message {
    public int what;
    public Object obj;
    private IView target;

    public static Message obtain(IView target) {
        Message message = new Message();
        message.target = target;
        return message;
    }

    /**
     * Hands the message to its view, then clears it for reuse.
     */
    public void handleMessageToTarget() {
        handleMessageToTargetUnrecycle();
        recycle();
    }

    public void handleMessageToTargetUnrecycle() {
        if (target == null) {
            throw new IllegalStateException("the message has no target view");
        }
        target.handleMessage(this);
    }

    private void recycle() {
        what = 0;
        obj = null;
        target = null;
    }
}
