// Stand-in for the CC component bus (com.billy.cc): the type that a component of the app implements.
package com.billy.cc.core.component;

/**
 * Here onCall returns the answer. In the CC library, onCall returns a boolean and the answer is
 * sent through CC.sendCCResult.
 */
public interface IComponent {
    String getName();

    /**
     * Receives a call; returns the answer, or null when the action is not handled.
     */
    CCResult onCall(CC cc);
}
