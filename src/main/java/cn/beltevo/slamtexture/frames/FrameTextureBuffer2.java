/*
 * Keeps a ring of same-sized FrameTexture objects. allocate releases any old frames and creates
 * two new ones, each initialised with glInit. nextIndex moves the current slot, and the getters
 * read texture and framebuffer ids for the current and previous slots.
 */
package cn.beltevo.slamtexture.frames;

import cn.beltevo.slamtexture.waaaaahhh.entity.FrameTexture;

import java.util.ArrayList;
import java.util.List;

public class FrameTextureBuffer2 {
    private int width = -1;
    private int height = -1;
    private int index = 0;
    private final List<FrameTexture> frames = new ArrayList<>();

    /**
     * Steps cyclically: with two frames the index goes 0, 1, 0, 1. With no frames it stays at 0.
     */
    public int nextIndex() {
        if (frames.size() == 0) {
            index = 0;
        } else {
            index = (index + 1) % frames.size();
        }

        return index;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * With no frames allocated, frames.get throws IndexOutOfBoundsException.
     */
    public int getCurrentTextureId() {
        return frames.get(index).getTextureId();
    }

    public int getCurrentFrameBufferId() {
        return frames.get(index).getFrameBufferId();
    }

    public List<FrameTexture> getFrames() {
        return frames;
    }

    public int getPreviousTextureId() {
        int previousIndex = index - 1;
        // Wraps around: with two frames and index 0, previousIndex becomes -1 + 2 = 1.
        if (previousIndex < 0) previousIndex += frames.size();
        return frames.get(previousIndex).getTextureId();
    }

    public void allocate(int width, int height) {
        // Old frames are released first, so calling allocate again replaces them instead of adding
        // more.
        releaseAll();
        this.width = width;
        this.height = height;
        for (int i = 0; i < 2; i++) {
            FrameTexture frame = FrameTexture.newInstance(width, height);
            frames.add(frame);
            frame.glInit();
        }
    }

    public void releaseAll() {
        for (int i = 0; i < frames.size(); i++) {
            releaseFrame(frames.get(i));
        }
        // index goes back to 0 so it points at the first slot of the next allocation.
        index = 0;
        frames.clear();
    }

    private void releaseFrame(FrameTexture frame) {
        if (frame != null) {
            frame.glRelease();
        }
    }
}
