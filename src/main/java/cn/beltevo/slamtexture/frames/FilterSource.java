package cn.beltevo.slamtexture.frames;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Supplies the GPU filter for a filter id, or null when there is none.
 */
public interface FilterSource {
    GPUImageFilter getFilter(int filterId);
}
