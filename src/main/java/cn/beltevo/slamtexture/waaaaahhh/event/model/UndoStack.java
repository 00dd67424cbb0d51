/*
 * Keeps history items on two stacks: push adds one and clears the redo side, undo moves the top
 * item across to the redo stack and redo moves it back, each returning the moved item. Every
 * change calls notifyChanged. With keepBase, one item on the undo stack is left out of its count.
 */
package cn.beltevo.slamtexture.waaaaahhh.event.model;

import java.util.Stack;

public class UndoStack<T> extends HistoryBase {

    private final Stack<T> undoStack;
    private final Stack<T> redoStack;
    private boolean keepBase = false;//是否保存最基本记录

    public UndoStack(boolean keepBase, Listener listener) {
        undoStack = new Stack<>();
        redoStack = new Stack<>();

        this.keepBase = keepBase;
        setListener(listener);
    }

    public Stack<T> getUndoStack() {
        return undoStack;
    }

    /**
     * Stack.pop throws EmptyStackException when nothing is left to move.
     */
    public T undo() {
        T t = undoStack.pop();
        redoStack.push(t);
        notifyChanged();
        return t;
    }

    public T redo() {
        T t = redoStack.pop();
        undoStack.push(t);
        notifyChanged();
        return t;
    }

    public void push(T item) {
        undoStack.push(item);
        redoStack.clear();
        notifyChanged();
    }

    public int undoCount() {
        return redoStack.size();
    }

    @Override
    public int redoCount() {
        return undoStack.size() - (keepBase ? 1 : 0);
    }

    public T peek() {
        return undoStack.isEmpty() ? null : undoStack.peek();

    }
}
