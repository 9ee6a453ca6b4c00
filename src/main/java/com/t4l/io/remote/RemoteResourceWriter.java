package com.t4l.io.remote;

import com.t4l.io.ResourceWriter;

/**
 * A resource that a remote publish uploads even when the server already has it.
 */
public interface RemoteResourceWriter extends ResourceWriter {
}
