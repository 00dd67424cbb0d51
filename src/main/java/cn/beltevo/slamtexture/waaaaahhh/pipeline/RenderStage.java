/*
 * Declares what a render stage must offer callers: a width and height that are set together, an x
 * and y offset, a TextureViewRenderer listener, start, stop and release calls, and a collection of
 * GlQueneEvent objects.
 */
package cn.beltevo.slamtexture.waaaaahhh.pipeline;

import cn.beltevo.slamtexture.frames.TextureViewRenderer;
import cn.beltevo.slamtexture.waaaaahhh.event.GlQueneEvent;

import java.util.Collection;

public interface RenderStage {



    public int getWidth();

    public void setSize(int width, int height);

    public void setListener(TextureViewRenderer listener);

    public int getHeight();

    public void setOffset(int x, int y);

    public void start();

    public void stop();

    void release();

    Collection<GlQueneEvent> getEvents();
}
