// Stand-in for the maker's renderer library (cn.beltevo.gpuimageplus) StillStrengthFilter: the
// skin smoothing of StrengthFilter for a full-size capture, its samples spread in proportion to
// the image so that a photo is smoothed like its smaller preview.
package cn.beltevo.gpuimageplus.filter;

public class StillStrengthFilter extends StrengthFilter {

    @Override
    float sampleStep(int width, int height) {
        return Math.max(1.5f, 1.5f * Math.min(width, height) / 720f);
    }
}
