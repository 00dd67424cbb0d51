package com.caverock.androidsvg;

import android.graphics.Path;

import java.io.Serializable;

/**
 * Serializable shape that can be turned into an Android Path for drawing.
 */
public interface ISimpleSvgPath extends Serializable {

    Path getPath();

}
