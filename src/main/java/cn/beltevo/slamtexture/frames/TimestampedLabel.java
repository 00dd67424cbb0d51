/*
 * Pairs a label string with the wall-clock time, in milliseconds, at which the object was created.
 */
package cn.beltevo.slamtexture.frames;

public class TimestampedLabel {
    private String label;
    private long createdAt = System.currentTimeMillis();

    public TimestampedLabel(String label) {
        this.label = label;
    }

}
