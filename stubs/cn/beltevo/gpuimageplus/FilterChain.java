// Stand-in for the maker's renderer library (cn.beltevo.gpuimageplus) FilterChain: the filters of
// the camera preview or of a capture, run in the order they were added.
package cn.beltevo.gpuimageplus;

public class FilterChain extends FilterGroup {
}
