// Stand-in for Nokia's com.nokia.mid.ui.FullCanvas, which no package registry serves: only what
// BaseCanvas needs, a Canvas that puts itself in full-screen mode.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
    protected FullCanvas()
    {
        setFullScreenMode(true);
    }
}
