package com.brasanix.forum.android.service;

import java.io.File;

public interface FileTransferService {

    /**
     * Saves what the url answers into the file; a failed download leaves no file behind.
     */
    void downloadFile(String url, File file);
}
