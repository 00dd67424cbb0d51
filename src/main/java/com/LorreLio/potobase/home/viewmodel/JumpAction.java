package com.LorreLio.potobase.home.viewmodel;

/**
 * A "jumpAction" banner: the name of the in-app action from its "argument".
 */
public class JumpAction implements HomeAction {
    public final String actionName;

    public JumpAction(String actionName) {
        this.actionName = actionName;
    }
}
