/*
 * Service result that carries either an error code and message or a DownloadHttpFile.
 * invokeDownload in HttpInvoke reads the file through getFile and pushes it only when the result
 * reports success.
 */
package bradaza.core;

import java.awt.image.BufferedImage;

public class DownloadResult extends ServiceResult {
    private DownloadHttpFile file;

    public DownloadResult(int error, String message) {
        super(error, message);
    }

    public DownloadResult(String fileName, String filePath) {  // 下载
        file = new DownloadHttpFile(fileName, filePath);
    }

    /**
     * Passes a null file name and marks the file as image/png with isImage set, so pushTo sends it
     * without an attachment header.
     */
    public static DownloadResult createWithPng(String filePath) {  // 下载
        DownloadResult result = new DownloadResult(null, filePath);
        result.file.contentType = "image/png";
        result.file.isImage = true;
        return result;
    }

    public DownloadResult(String fileName, BufferedImage bufferedImage) { // 下载
        file = new DownloadHttpFile(fileName, bufferedImage);
    }

    DownloadHttpFile getFile() {
        return file;
    }
}
