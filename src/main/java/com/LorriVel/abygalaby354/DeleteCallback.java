package com.LorriVel.abygalaby354;

/**
 * Finishes a delete started by AudioCacheService.deleteItem once DeleteFileTask is done.
 */
public class DeleteCallback {
    final AudioCacheService service;
    final String uri;
    final String filename;

    public DeleteCallback(AudioCacheService service, String uri, String filename) {
        this.service = service;
        this.uri = uri;
        this.filename = filename;
    }

    // Called on the main thread with whether the file was deleted
    void onDeleted(boolean deleted) {
        if (deleted) {
            this.service.setComplete(this.uri, false);
            this.service.broadcastDeleted(this.uri, this.filename);
        } else {
            this.service.broadcastErrorMessage(this.uri, "Could not delete " + this.filename);
        }
    }
}
