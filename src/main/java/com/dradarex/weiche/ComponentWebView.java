package com.dradarex.weiche;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

/**
 * Web容器组件: getXViewFragment answers with the fragment for main_container. The web module is not
 * part of these sources, so that is the placeholder TestFragment.
 */
public class ComponentWebView implements IComponent {

    @Override
    public String getName() {
        return "ComponentWebView";
    }

    @Override
    public CCResult onCall(CC cc) {
        if (!"getXViewFragment".equals(cc.getActionName())) {
            return null;
        }
        // Each call makes a new fragment under the key "fragment", which callers read with
        // getDataItem("fragment").
        return CCResult.success("fragment", TestFragment.newInstance());
    }
}
