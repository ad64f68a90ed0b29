package com.ixrorio.hsp.core;

/**
 * An HSPResHandler that is answered on the UI thread.
 */
public abstract class HSPUiResHandler implements HSPResHandler {
}
