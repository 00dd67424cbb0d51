package cn.beltevo.slamtexture.frames;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import cn.beltevo.slamtexture.waaaaahhh.pipeline.RenderStage;

/**
 * TextureView that shows a RenderStage, rendered on a GL thread by a TextureViewRenderer.
 */
public class WaaaTextureView extends TextureView {

    public WaaaTextureView(Context context) {
        super(context);
    }

    public WaaaTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaaaTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Call before the view is attached; the stage is sized and drawn once the surface exists.
     */
    public void setMyGlRender(RenderStage stage) {
        setSurfaceTextureListener(new TextureViewRenderer(stage));
    }
}
