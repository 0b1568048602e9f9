// Stand-in for the PRDownloader library, which no registry serves: why a download failed. The
// connection exception is null when the server answered with an error status.
package com.downloader;

public class Error {

    private final Throwable connectionException;

    public Error(Throwable connectionException) {
        this.connectionException = connectionException;
    }

    public Throwable getConnectionException() {
        return connectionException;
    }
}
