package com.ixrorio.hsp.core;

/**
 * An HSPHttpResHandler that is answered on the UI thread.
 */
public abstract class HSPUiHttpResHandler extends HSPHttpResHandler {
}
