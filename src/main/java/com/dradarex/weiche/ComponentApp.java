/*
 * Component that answers only the action JumpWeb: it starts an ACTION_VIEW activity for the url
 * param and reports success, and every other action gets a null result.
 */
package com.dradarex.weiche;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

/**
 * 应用组件: JumpWeb opens the param url in the browser.
 */
public class ComponentApp implements IComponent {

    @Override
    public String getName() {
        return "ComponentApp";
    }

    @Override
    public CCResult onCall(CC cc) {
        if (!"JumpWeb".equals(cc.getActionName())) {
            return null;
        }
        Context context = cc.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) cc.getParams().get("url")));
        // A context that is not an Activity has no task of its own, and Android refuses
        // startActivity from it unless FLAG_ACTIVITY_NEW_TASK is set.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return CCResult.success();
    }
}
