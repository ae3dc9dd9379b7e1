/*
 * Passed to the CGM server's downloadUpdateFile to report download progress.
 */
package com.welvono.network.cgm.server;

/** Progress of a file download: its whole length first, then each portion read. */
public interface CgmLoadFileListener {
    void startLoad(int totalLength);

    void loadPortion(long bytesRead);
}
