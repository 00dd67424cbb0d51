/*
 * Contract for rendering pin data from an Intent into a saved file, reporting progress and
 * returning its path.
 */
package com.LorreLio.potobase.service;

import android.content.Intent;

public interface PinExporter {
	String exportPin(Intent data, ProgressListener param) throws Exception;
}
