/*
 * Holds a two-valued idle or active flag that starts idle. markActive and markIdle switch it, and
 * because the int only ever holds 0 or 2, exactly one of isIdle and isActive is true at any time.
 */
package cn.beltevo.slamtexture.waaaaahhh.pipeline.state;

public class ProcessState {
    private int state = 0; // 0 idle, 2 active

    public ProcessState() {
    }

    public void markActive() {
        state = 2;
    }

    public void markIdle() {
        state = 0;
    }

    public boolean isIdle() {
        return state == 0;
    }

    public boolean isActive() {
        return state == 2;
    }
}
