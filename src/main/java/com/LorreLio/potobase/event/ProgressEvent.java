package com.LorreLio.potobase.event;

/**
 * Posted when the download progress changed; handlers read the value from AdDownLoadActivity.
 */
public class ProgressEvent {
}
