package com.LorreLio.potobase.utils.newsvg;

import com.caverock.androidsvg.SvgPath;

/**
 * A layout cell outlined by an SVG path (move, line, cubic, quad and close commands).
 */
public class PathShape extends LayoutShape<SvgPath> {

    public PathShape(String name, SvgPath svgElement, float[] size) {
        super(name, svgElement, size);
    }

    /**
     * Replays the path's commands, taking from the coordinates what each one needs: move and line
     * 2, quad 4, cubic 6, close none.
     */
    @Override
    public void buildShape() {
        PathBuilder pathBuilder = new PathBuilder();
        float[] c = svgElement.getCoords();
        int i = 0;
        for (byte command : svgElement.getCommands()) {
            switch (command) {
                case 0:
                    pathBuilder.moveTo(c[i], c[i + 1]);
                    i += 2;
                    break;
                case 1:
                    pathBuilder.lineTo2(c[i], c[i + 1]);
                    i += 2;
                    break;
                case 2:
                    pathBuilder.cubicTo2(c[i], c[i + 1], c[i + 2], c[i + 3], c[i + 4], c[i + 5]);
                    i += 6;
                    break;
                case 3:
                    pathBuilder.quadTo2(c[i], c[i + 1], c[i + 2], c[i + 3]);
                    i += 4;
                    break;
                case 8:
                    pathBuilder.close();
                    break;
            }
        }
        this.path = pathBuilder.fullPath;
        this.basePoints = pathBuilder.samplePoints();
    }

    /**
     * Even-odd test against the outline sampled in basePoints.
     */
    @Override
    boolean containsPoint(float x, float y) {
        boolean inside = false;
        int n = basePoints.length / 2;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            float xi = basePoints[i * 2], yi = basePoints[i * 2 + 1];
            float xj = basePoints[j * 2], yj = basePoints[j * 2 + 1];
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }
}
