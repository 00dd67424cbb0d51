package cn.beltevo.slamtexture.waaaaahhh.event.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
}
