// Stand-in for Fragmentation (me.yokeyword.fragmentation): the enter and exit animations of fragment changes.
package me.yokeyword.fragmentation.anim;

public class FragmentAnimator {
    private final int enter;
    private final int exit;

    /**
     * No animation.
     */
    public FragmentAnimator() {
        this(0, 0);
    }

    public FragmentAnimator(int enter, int exit) {
        this.enter = enter;
        this.exit = exit;
    }

    public int getEnter() {
        return enter;
    }

    public int getExit() {
        return exit;
    }
}
