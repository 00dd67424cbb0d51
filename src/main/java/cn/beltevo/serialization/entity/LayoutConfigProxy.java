package cn.beltevo.serialization.entity;

/**
 * A layout as described before its SVG is attached: the size is the text "{width,height}" and
 * the shapes are named by svgID. LayoutConfigParser turns it into a LayoutConfig.
 */
public class LayoutConfigProxy {
    private String identity;
    private int type;
    private String size;
    private boolean supportSpace = true;
    private boolean keepRatio;
    private String svgID;

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSize() {
        return size;
    }

    /**
     * @param size "{width,height}", for example "{1080,1920}"
     */
    public void setSize(String size) {
        this.size = size;
    }

    public boolean isSupportSpace() {
        return supportSpace;
    }

    public void setSupportSpace(boolean supportSpace) {
        this.supportSpace = supportSpace;
    }

    public boolean isKeepRatio() {
        return keepRatio;
    }

    public void setKeepRatio(boolean keepRatio) {
        this.keepRatio = keepRatio;
    }

    public String getSvgID() {
        return svgID;
    }

    public void setSvgID(String svgID) {
        this.svgID = svgID;
    }
}
