package cn.beltevo.serialization.entity;

import com.caverock.androidsvg.SimpleSVG;

import java.util.Map;

/**
 * Builds a LayoutConfig from a LayoutConfigProxy and the parsed SVGs it may name.
 */
public class LayoutConfigParser {

    private LayoutConfigParser() {
    }

    /**
     * @param proxy the layout's description
     * @param svgs  parsed SVGs by id; the one named by proxy.getSvgID() becomes the layout's shapes
     * @throws IllegalArgumentException if the size is not "{width,height}" or the SVG is missing
     */
    public static LayoutConfig parse(LayoutConfigProxy proxy, Map<String, SimpleSVG> svgs) {
        SimpleSVG svg = svgs.get(proxy.getSvgID());
        if (svg == null) {
            throw new IllegalArgumentException("No SVG named " + proxy.getSvgID());
        }
        float[] size = parseSize(proxy.getSize());
        LayoutConfig config = new LayoutConfig();
        config.id = proxy.getIdentity();
        config.type = proxy.getType();
        config.width = size[0];
        config.height = size[1];
        config.supportSpace = proxy.isSupportSpace();
        config.keepRatio = proxy.isKeepRatio();
        config.svg = svg;
        return config;
    }

    /**
     * "{1080,1920}" gives {1080, 1920}.
     */
    static float[] parseSize(String size) {
        String[] parts = size == null ? new String[0] : size.trim().replace("{", "").replace("}", "").split(",");
        if (parts.length != 2) {
            throw new IllegalArgumentException("Size must be {width,height}: " + size);
        }
        return new float[]{Float.parseFloat(parts[0].trim()), Float.parseFloat(parts[1].trim())};
    }
}
