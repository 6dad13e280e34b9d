// Stand-in for the install-attribution plug-in's base activity, which no registry serves: the engine activity as is.
package io.openinstall.cocos2dx;

import org.cocos2dx.lib.Cocos2dxActivity;

public class a_2 extends Cocos2dxActivity {
}
