package com.LorreLio.potobase.utils.network;

/**
 * Posted when a download finished unusable, so screens refresh their download state.
 */
public class NetworkEvent {
}
