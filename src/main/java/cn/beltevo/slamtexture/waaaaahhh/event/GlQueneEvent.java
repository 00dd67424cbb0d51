/*
 * Contract for one replayable GL edit: an event can be copied, bound to a FreedomRender, drawn
 * into a FrameTextureBuffer by glDuel, restored, and parceled or serialized.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.os.Parcelable;

import cn.beltevo.slamtexture.frames.FrameTextureBuffer;
import cn.beltevo.slamtexture.waaaaahhh.event.model.HistoryBase;
import cn.beltevo.slamtexture.waaaaahhh.pipeline.state.FreedomRender;

import java.io.Serializable;

public interface GlQueneEvent extends Parcelable, Serializable {

    GlQueneEvent newCopy();

    void setFreedomRender(FreedomRender freedomRender);

    FreedomRender getFreedomRender();

    void glDuel(final FrameTextureBuffer buffer);

    void restore();

    HistoryBase getRedoUndoAnnouncer();
}
