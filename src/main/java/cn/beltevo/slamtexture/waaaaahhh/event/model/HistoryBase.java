/*
 * Base for undo/redo histories: subclasses report the two counts, and the can-undo and can-redo
 * flags are derived as count above zero. Subclasses call notifyChanged after each change to push
 * all four values to the single optional listener.
 */
package cn.beltevo.slamtexture.waaaaahhh.event.model;

public abstract class HistoryBase {

    protected void notifyChanged() {
        if (listener != null) {
            listener.onUndoCountChanged(undoCount());
            listener.onUndoStateChanged(canUndo());
            listener.onRedoCountChanged(redoCount());
            listener.onRedoStateChanged(canRedo());
        }
    }

    /**
     * transient keeps the listener out of Java serialization of a history.
     */
    private transient Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean canUndo() {
        return undoCount() > 0;
    }

    public boolean canRedo() {
        return redoCount() > 0;
    }

    public abstract int undoCount();

    public abstract int redoCount();

    public interface Listener {
        void onUndoCountChanged(int count);

        void onUndoStateChanged(boolean canUndo);

        void onRedoCountChanged(int count);

        void onRedoStateChanged(boolean canRedo);
    }
}
