/*
 * Component that answers only OpenMainActivity by navigating to MainActivity; every other action
 * gets a null result.
 */
package com.dradarex.weiche;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.CCUtil;
import com.billy.cc.core.component.IComponent;

/**
 * 主组件: OpenMainActivity opens MainActivity with the call's params (pushType, callback, pushData).
 */
public class ComponentMain implements IComponent {

    @Override
    public String getName() {
        return "ComponentMain";
    }

    @Override
    public CCResult onCall(CC cc) {
        if (!"OpenMainActivity".equals(cc.getActionName())) {
            return null;
        }
        // Success is returned as soon as the start is requested, so the caller gets no result back
        // from the opened activity.
        CCUtil.navigateTo(cc, MainActivity.class);
        return CCResult.success();
    }
}
