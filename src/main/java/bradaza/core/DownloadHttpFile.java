/*
 * Writes a download to a servlet response, either an in-memory image encoded as PNG or the bytes
 * of a file read from disk. The branch pushTo takes depends only on whether an image was given: a
 * non-null image wins, otherwise the file at filePath is streamed. contentType and isImage are
 * package-visible so DownloadResult can set them after construction and before pushTo runs.
 */
package bradaza.core;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletResponse;

import bradaza.core.util.StringUtils;

public class DownloadHttpFile {
    private String filePath;
    private String fileName;
    private InputStream inputStream;
    private BufferedImage bufferedImage;
    String contentType;
    boolean isImage;

    public DownloadHttpFile(String fileName, String filePath) { // 下载本地文件
        this.fileName = fileName;
        this.filePath = filePath;
    }

    public DownloadHttpFile(String fileName, String filePath, String contentType) { // 下载本地文件
        this.fileName = fileName;
        this.filePath = filePath;
        this.contentType = contentType;
    }


    /**
     * Package-private and used by DownloadResult; filePath stays null here, so pushTo must take
     * the image branch.
     */
    DownloadHttpFile(String fileName, BufferedImage bufferedImage) { // 下载带图片的对象
        this.fileName = fileName;
        this.bufferedImage = bufferedImage;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Every header is set before the first write, because a servlet response ignores header
     * changes once it is committed.
     */
    public void pushTo(HttpServletResponse response) throws IOException {
        if (bufferedImage != null) {
            response.setHeader("content-type", "application/octet-stream");
            response.setContentType("application/octet-stream");
            response.setHeader("Content-Disposition",
                    "attachment;filename=" + getFileName());
            OutputStream os = response.getOutputStream();
            // The image is always encoded as PNG, whatever extension the file name carries.
            ImageIO.write(bufferedImage, "png", os);
        } else {

            // A null or empty contentType falls back to application/octet-stream.
            if (StringUtils.isNullOrEmpty(contentType)) {
                response.setHeader("content-type", "application/octet-stream");
                response.setContentType("application/octet-stream");
            } else {
                response.setHeader("content-type", this.contentType);
                response.setContentType(this.contentType);
            }

            // With isImage set, the attachment header is left out, so the file goes out with its
            // content type and no download file name.
            if (!this.isImage) {
                response.setHeader("Content-Disposition",
                        "attachment;filename=" + getFileName());
            }

            OutputStream os = response.getOutputStream();
            InputStream is = new FileInputStream(new File(
                    getFilePath()));
            try {
                byte[] buff = new byte[1024];
                // read returns -1 at end of file, and the loop stops on any count not above zero.
                int length = is.read(buff, 0, buff.length);
                while (length > 0) {
                    os.write(buff, 0, length);
                    os.flush();
                    length = is.read(buff, 0, buff.length);
                }
            } finally {
                // Closes the file even when a write fails; the response stream itself is not
                // closed here.
                is.close();
            }
        }
    }
}
