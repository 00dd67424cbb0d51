// Stand-in for the maker's renderer library (cn.beltevo.gpuimageplus) StartCallback: told when a
// preview has started.
package cn.beltevo.gpuimageplus.callback;

public interface StartCallback {
    void onStarted();
}
