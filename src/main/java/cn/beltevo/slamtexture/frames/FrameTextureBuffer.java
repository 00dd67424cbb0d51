package cn.beltevo.slamtexture.frames;

import cn.beltevo.slamtexture.waaaaahhh.entity.FrameTexture;
import cn.beltevo.slamtexture.waaaaahhh.program.TextureProgram;

/**
 * An input frame texture that holds the image and an output texture used as a scratch copy of
 * it. A pass calls draw to copy input into output, draws from the output back into the input's
 * framebuffer, then calls releaseOutput. The output is created on demand, so it has id -1 while
 * released.
 */
public class FrameTextureBuffer {
    private FrameTexture input;
    private FrameTexture output;
    private int width = -1;
    private int height = -1;

    /**
     * Copies from's texture over to's framebuffer, to's viewport.
     */
    public static void drawTexture(TextureProgram program, FrameTexture from, FrameTexture to) {
        program.draw(to.getFrameBufferId(), from.getTextureId(), to.getViewPort(),
                GlUtils.toFloatBuffer(GlUtils.VERTEX_COORDS),
                GlUtils.toFloatBuffer(GlUtils.TEXTURE_COORDS));
    }

    /**
     * Releases what was held, then builds the input texture at the new size.
     */
    public void allocate(int width, int height) {
        releaseAll();
        this.width = width;
        this.height = height;
        input = FrameTexture.newInstance(width, height);
        input.glInit();
        output = FrameTexture.newInstance(width, height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public FrameTexture getInputTexture() {
        return input;
    }

    public FrameTexture getOutputTexture() {
        return output;
    }

    public int getOutputTextureId() {
        return output.getTextureId();
    }

    /**
     * Copies the input into the output, creating the output first when it is released.
     */
    public void draw(TextureProgram program) {
        if (output.getTextureId() == -1) {
            output.glInit();
        }
        drawTexture(program, input, output);
    }

    public void releaseOutput() {
        if (output != null) {
            output.glRelease();
        }
    }

    public void releaseAll() {
        if (input != null) {
            input.glRelease();
        }
        releaseOutput();
    }
}
