package com.dradarex.weiche;

import org.android.agoo.mezu.MeizuPushReceiver;

/**
 描述：接受魅族的推送消息
 */

public class MeizuReceiverPush extends MeizuPushReceiver {
    
}
