// Stand-in for the game engine's script bridge (cocos2d-x): there is no script engine, so each script string it is
// handed is printed, one a line.
package org.cocos2dx.lib;

public class Cocos2dxJavascriptJavaBridge {
    public static int evalString(String script) {
        System.out.println(script);
        return 0;
    }
}
