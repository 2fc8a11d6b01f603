// Stand-in for Fragmentation (me.yokeyword.fragmentation): marks a fragment that a support activity stacks.
package me.yokeyword.fragmentation;

public interface ISupportFragment {
}
