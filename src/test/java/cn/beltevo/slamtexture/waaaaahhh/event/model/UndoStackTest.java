package cn.beltevo.slamtexture.waaaaahhh.event.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UndoStackTest {

    @Test
    public void newEntryDropsRedoHistory() {
        UndoStack<String> stack = new UndoStack<>(false, null);
        assertNull(stack.peek());
        stack.push("a");
        stack.push("b");
        assertEquals("b", stack.undo());
        assertEquals("a", stack.peek());
        stack.push("c");
        assertEquals("c", stack.peek());
        assertEquals(2, stack.getUndoStack().size());
    }

    /**
     * The counts run from the other side of their names, and the editor's callers read them so:
     * with a kept base, redoCount() is the saves past the base that can be taken back, undoCount()
     * the taken-back ones that can be applied again; the listener hears both after each change.
     */
    @Test
    public void keptBaseIsNeverCountedAndTheListenerHearsEachChange() {
        final boolean[] heard = new boolean[2];
        UndoStack<String> saves = new UndoStack<>(true, new HistoryBase.Listener() {
            public void onUndoCountChanged(int count) {
            }

            public void onUndoStateChanged(boolean canUndo) {
                heard[0] = canUndo;
            }

            public void onRedoCountChanged(int count) {
            }

            public void onRedoStateChanged(boolean canRedo) {
                heard[1] = canRedo;
            }
        });
        saves.push("base");
        assertEquals(0, saves.redoCount());
        assertFalse(saves.canRedo());
        saves.push("edit");
        assertEquals(1, saves.redoCount());
        assertTrue(heard[1]);
        assertFalse(heard[0]);
        assertEquals("edit", saves.undo());
        assertEquals(0, saves.redoCount());
        assertEquals(1, saves.undoCount());
        assertTrue(heard[0]);
        assertFalse(heard[1]);
        assertEquals("base", saves.peek());
    }
}
