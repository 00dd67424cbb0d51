/*
 * Standalone copy of an SvgPath's commands and coordinates that replays them into an Android Path.
 * newInstance clones the command array and keeps the array that SvgPath.getCoords builds fresh on
 * each call, so neither array is shared with the source.
 */
package com.caverock.androidsvg;

import android.graphics.Path;

import java.io.Serializable;

public class SimpleSvgPath implements ISimpleSvgPath, Serializable {
    private byte[] mCommands;
    private float[] mCoords;

    private SimpleSvgPath(SvgPath svgPath) {
        this.mCommands = svgPath.getCommands().clone();
        this.mCoords = svgPath.getCoords();
    }

    @SuppressWarnings("unused")
    public SimpleSvgPath() {
    }

    public static SimpleSvgPath newInstance(SvgPath svgPath) {
        return new SimpleSvgPath(svgPath);
    }

    public byte[] getCommands() {
        return mCommands;
    }

    public float[] getCoords() {
        return mCoords;
    }

    @Override
    public Path getPath() {
        Path mPath = new Path();
        int coordIndex = 0;
        // Command codes: 0 move, 1 line, 2 cubic, 3 quad, 8 close
        for (byte mCommand : this.getCommands()) {
            switch (mCommand) {
                case 0:
                    mPath.moveTo(this.getCoords()[coordIndex++], this.getCoords()[coordIndex++]);
                    break;
                case 1:
                    mPath.lineTo(this.getCoords()[coordIndex++], this.getCoords()[coordIndex++]);
                    break;
                case 8:
                    mPath.close();
                    break;
                case 2:
                    mPath.cubicTo(this.getCoords()[coordIndex++], this.getCoords()[coordIndex++],
                            this.getCoords()[coordIndex++], this.getCoords()[coordIndex++],
                            this.getCoords()[coordIndex++], this.getCoords()[coordIndex++]);
                    break;
                case 3:
                    mPath.quadTo(this.getCoords()[coordIndex++], this.getCoords()[coordIndex++],
                            this.getCoords()[coordIndex++], this.getCoords()[coordIndex++]);
                    break;
            }
        }
        return mPath;
    }
}
