/*
 * Wraps an uploaded file's name and content stream, derives a lowercase extension, and copies the
 * stream to a file path.
 */
package bradaza.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import bradaza.core.util.StringUtils;

public class UploadHttpFile {
    public String getFileName() { return fileName; }
    public String getExtension() { return extension; }

    public InputStream getInputStream() { return inputStream; }
    private InputStream inputStream;
    private String fileName;
    private String extension;

    public UploadHttpFile(String fileName,InputStream inputStream)
    {
        this.inputStream=inputStream;
        this.fileName=fileName;
        // The extension starts at the last dot and keeps the dot: "Photo.Tar.GZ" gives ".gz", and
        // a name with no dot gives "". fileName must not be null.
        int dotIndex=this.fileName.lastIndexOf(".");
        this.extension=dotIndex<0 ? "" : this.fileName.substring(dotIndex);
        if(!StringUtils.isNullOrEmpty(this.extension))
        {
            this.extension = this.extension.toLowerCase();
        }
    }

    /**
     * Creates any missing parent folders, then copies the stream in 1024-byte chunks. Only the
     * output file is closed here. The stream is read from its current position, so a second call
     * writes only what is left.
     */
    public void saveAs(String filePath ) throws IOException {
        File file=new File(filePath);
        // A bare file name has no parent folder to create.
        if(file.getParentFile()!=null && !file.getParentFile().exists()){
            file.getParentFile().mkdirs();
        }
        try (OutputStream outputStream = new FileOutputStream(filePath)) {
            byte[] b=new byte[1024];
            int i = this.inputStream.read(b,0,b.length);
            while (i>0){
                outputStream.write(b,0,i);
                i = this.inputStream.read(b,0,b.length);
            }
        }
    }

}
