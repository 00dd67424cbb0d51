/*
 * Callback that receives export progress; exportPin reports values from 0 to 1.
 */
package com.LorreLio.potobase.service;

public interface ProgressListener {

	void onProgress(float progress);

}
