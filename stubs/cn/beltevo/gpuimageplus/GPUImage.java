// Stand-in for the maker's renderer library (cn.beltevo.gpuimageplus) GPUImage: the renderer behind
// a GPUImageView. No GL runs in the stand-in: it shows its source bitmap (a camera frame) in the
// view as it is and keeps the filter it is given; the texture matrix maps view coordinates to the
// source (mirrored for a front camera).
package cn.beltevo.gpuimageplus;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUImage {

    private final GPUImageView view;
    private final float[] textureMatrix = new float[16];
    private GPUImageFilter filter;
    private Bitmap image;

    GPUImage(GPUImageView view) {
        this.view = view;
        Matrix.setIdentityM(textureMatrix, 0);
    }

    /** Shows the bitmap as the source; call on the main thread. */
    public void setImage(Bitmap bitmap) {
        this.image = bitmap;
        view.showImage(bitmap);
    }

    public Bitmap getImage() {
        return image;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** A copy of the 4x4 column-major texture matrix. */
    public float[] getTextureMatrix() {
        return textureMatrix.clone();
    }

    public void setTextureMatrix(float[] matrix) {
        System.arraycopy(matrix, 0, textureMatrix, 0, 16);
    }

    public GPUImageView getView() {
        return view;
    }
}
