package com.caverock.androidsvg;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads what SimpleSVG.parseSvg needs from a parsed SVG: its bounds, its closed shapes in document
 * order, and the commands and coordinates of a path. It lives in the SVG library's package for
 * the document's root element.
 */
public final class SvgLayoutReader {

    /** Command codes as SimpleSvgPath replays them. */
    static final byte MOVE = 0;
    static final byte LINE = 1;
    static final byte CUBIC = 2;
    static final byte QUAD = 3;
    static final byte CLOSE = 8;

    private SvgLayoutReader() {
    }

    /**
     * The document's viewBox, or 0, 0, width, height when it has none.
     */
    public static RectF getBound(SVG svg) {
        RectF viewBox = svg.getDocumentViewBox();
        if (viewBox != null) return viewBox;
        return new RectF(0, 0, svg.getDocumentWidth(), svg.getDocumentHeight());
    }

    /**
     * The paths, rects, circles, ellipses, polygons and polylines of the document, depth first in
     * document order, leaving out what is not drawn directly (defs, clip paths, masks...).
     */
    public static List<SVG.GraphicsElement> getLayoutElements(SVG svg) {
        List<SVG.GraphicsElement> elements = new ArrayList<>();
        if (svg.getRootElement() != null) collect(svg.getRootElement(), elements);
        return elements;
    }

    private static void collect(SVG.SvgContainer container, List<SVG.GraphicsElement> elements) {
        for (SVG.SvgObject child : container.getChildren()) {
            if (child instanceof SVG.NotDirectlyRendered) continue;
            if (child instanceof SVG.Path || child instanceof SVG.Rect || child instanceof SVG.Circle
                    || child instanceof SVG.Ellipse || child instanceof SVG.PolyLine) {
                elements.add((SVG.GraphicsElement) child);
            } else if (child instanceof SVG.SvgContainer) {
                collect((SVG.SvgContainer) child, elements);
            }
        }
    }

    /** A length in user units; an attribute the element doesn't have counts as 0. */
    public static float floatValue(SVG.Length length) {
        return length == null ? 0 : length.floatValue();
    }

    /** The commands of a path definition, one byte each. */
    public static byte[] commands(SVG.PathDefinition d) {
        return new Recorder(d).commands();
    }

    /** The coordinates of a path definition, in the order its commands take them. */
    public static float[] coords(SVG.PathDefinition d) {
        return new Recorder(d).coords();
    }

    /** Records a path; an arc is taken as a straight line to its end point. */
    private static final class Recorder implements SVG.PathInterface {
        private final List<Byte> commands = new ArrayList<>();
        private final List<Float> coords = new ArrayList<>();

        Recorder(SVG.PathDefinition d) {
            if (d != null) d.enumeratePath(this);
        }

        private void add(byte command, float... values) {
            commands.add(command);
            for (float v : values) coords.add(v);
        }

        @Override
        public void moveTo(float x, float y) {
            add(MOVE, x, y);
        }

        @Override
        public void lineTo(float x, float y) {
            add(LINE, x, y);
        }

        @Override
        public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
            add(CUBIC, x1, y1, x2, y2, x3, y3);
        }

        @Override
        public void quadTo(float x1, float y1, float x2, float y2) {
            add(QUAD, x1, y1, x2, y2);
        }

        @Override
        public void arcTo(float rx, float ry, float xAxisRotation, boolean largeArcFlag, boolean sweepFlag, float x, float y) {
            add(LINE, x, y);
        }

        @Override
        public void close() {
            add(CLOSE);
        }

        byte[] commands() {
            byte[] result = new byte[commands.size()];
            for (int i = 0; i < result.length; i++) result[i] = commands.get(i);
            return result;
        }

        float[] coords() {
            float[] result = new float[coords.size()];
            for (int i = 0; i < result.length; i++) result[i] = coords.get(i);
            return result;
        }
    }
}
