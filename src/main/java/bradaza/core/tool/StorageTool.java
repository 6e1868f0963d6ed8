/*
 * Writes files under a base directory that is fixed when the object is created. It can copy a
 * stream to disk, re-encode an image file as PNG, or re-encode it with a text watermark repeated
 * along a diagonal. The factory makes the directory end with a slash. Each save method joins that
 * directory with the caller's relative path, creates any missing parent folders, writes the file
 * and returns the joined path. A null or empty directory is stored as null, and every save method
 * then throws before it writes anything. The two font-metric helpers measure text on a Graphics2D
 * passed in by the caller; the save methods do not call them.
 */
package bradaza.core.tool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import bradaza.core.util.StringUtils;

public class StorageTool {
    private String directory;

    /**
     * Adding the slash here lets the save methods build paths by plain concatenation: "uploads"
     * and "uploads/" both become "uploads/", so the relative path "a/b.png" yields
     * "uploads/a/b.png".
     */
    private StorageTool(String directory) {
        if (StringUtils.isNullOrEmpty(directory)) {
            this.directory = null;
        } else {
            if (directory.endsWith("/")) {
                this.directory = directory;
            } else {
                this.directory = String.format("%s/", directory);
            }
        }
    }

    public static StorageTool createWithDirectory(String directory) {
        return new StorageTool(directory);
    }

    /**
     * Copies the whole stream to directory + relativePath, overwriting any existing file, and
     * returns that path. The input stream is read to its end but is not closed here, so the caller
     * still owns it.
     */
    public String saveAs(InputStream inputStream, String relativePath) throws Exception {
        if (inputStream == null) {
            throw new Exception("参数错误");
        }
        if (StringUtils.isNullOrEmpty(directory)) {
            throw new Exception("未设置存储目录");
        }

        String filePath = String.format("%s%s", directory, relativePath);
        File file = new File(filePath);
        // The whole missing folder chain is created before the file is opened, because
        // FileOutputStream cannot create parent directories.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream outputStream = new FileOutputStream(filePath)) {
            // The stream is copied in 2 KB chunks. read returns -1 at the end of the stream, and
            // that ends the loop.
            byte[] buffer = new byte[2 * 1024];
            int length = inputStream.read(buffer, 0, buffer.length);
            while (length > 0) {
                outputStream.write(buffer, 0, length);
                length = inputStream.read(buffer, 0, buffer.length);
            }
        }
        return filePath;
    }

    /**
     * Draws waterMarkContent repeatedly in bold 18 pt over a copy of the image at srcPath, writes
     * the result as PNG to directory + relativePath and returns that path. The watermark text is
     * checked before the directory.
     */
    public String saveAsPng(String srcPath, String relativePath, String waterMarkContent) throws Exception {
        if (StringUtils.isNullOrEmpty(waterMarkContent)) {
            throw new Exception("未设置水印文字");
        }
        if (StringUtils.isNullOrEmpty(directory)) {
            throw new Exception("未设置存储目录");
        }

        String filePath = String.format("%s%s", directory, relativePath);
        File file = new File(filePath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream outImgStream = null;
        try {
            File srcImgFile = new File(srcPath);
            Image srcImg = ImageIO.read(srcImgFile);
            int srcImgWidth = srcImg.getWidth(null);
            int srcImgHeight = srcImg.getHeight(null);
            // The buffer has no alpha channel, so the PNG is written fully opaque whatever the
            // source image holds.
            BufferedImage bufImg = new BufferedImage(srcImgWidth, srcImgHeight, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics2D = bufImg.createGraphics();
            graphics2D.drawImage(srcImg, 0, 0, srcImgWidth, srcImgHeight, null);
            graphics2D.setFont(new Font(graphics2D.getFont().getFontName(), Font.BOLD, 18));
            // The text is turned into an outline shape once, so each copy can be both filled and
            // stroked. The shape's bounding box sets the spacing between copies.
            GlyphVector glyphVector = graphics2D.getFont().createGlyphVector(graphics2D.getFontMetrics(graphics2D.getFont()).getFontRenderContext(), waterMarkContent);
            Shape shape = glyphVector.getOutline();
            Rectangle bounds = shape.getBounds();
            int posX = 0;
            int posY = 0;
            // Example: for a 120x14 px outline on a 600x400 image, each copy moves 120 px right
            // and 42 px down. Copies are drawn at offsets 0, 120, 240, 360 and 480, and the loop
            // stops when posX reaches 600, giving 5 copies.
            int deltaY = bounds.height * 3;
            int deltaX = bounds.width;
            // Glyph outlines sit above a baseline at y = 0, so shifting down by one text height
            // keeps the first copy inside the image.
            graphics2D.translate(0, bounds.height);
            while (posX < srcImgWidth && posY < srcImgHeight) {
                graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                // Each copy is filled with a faint near-white and then outlined in an even fainter
                // dark 1 px stroke, so it shows on both light and dark backgrounds.
                graphics2D.setColor(new Color(250, 250, 250, 90));
                graphics2D.fill(shape);
                graphics2D.setColor(new Color(20, 20, 20, 30));
                graphics2D.setStroke(new BasicStroke(1F));
                graphics2D.draw(shape);
                posX += deltaX;
                posY += deltaY;
                // translate adds to the previous shift, so each copy is placed relative to the one
                // before it. posX and posY track the same running total so the loop can stop.
                graphics2D.translate(deltaX, deltaY);
            }
            graphics2D.dispose();

            outImgStream = new FileOutputStream(filePath);
            ImageIO.write(bufImg, "png", outImgStream);
            System.out.println("添加水印完成");
            // The stream is closed and set to null inside the try, so the finally block only
            // closes it when an exception cut the write short.
            outImgStream.close();
            outImgStream = null;
            return filePath;
        } finally {
            try {
                if (outImgStream != null) {
                    outImgStream.close();
                    outImgStream = null;
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Re-encodes the image at srcPath as an opaque PNG at directory + relativePath, with no
     * watermark, and returns that path.
     */
    public String saveAsPng(String srcPath, String relativePath) throws Exception {
        if (StringUtils.isNullOrEmpty(directory)) {
            throw new Exception("未设置存储目录");
        }
        String filePath = String.format("%s%s", directory, relativePath);
        File file = new File(filePath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream outImgStream = null;
        try {
            //读取原始图片信息
            File srcImgFile = new File(srcPath);
            Image srcImg = ImageIO.read(srcImgFile);
            int srcImgWidth = srcImg.getWidth(null);
            int srcImgHeight = srcImg.getHeight(null);
            BufferedImage bufImg = new BufferedImage(srcImgWidth, srcImgHeight, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics2D = bufImg.createGraphics();
            graphics2D.drawImage(srcImg, 0, 0, srcImgWidth, srcImgHeight, null);
            graphics2D.dispose();

            outImgStream = new FileOutputStream(filePath);
            //生成图片
            ImageIO.write(bufImg, "png", outImgStream);
            outImgStream.close();
            outImgStream = null;
            return filePath;
        } finally {
            try {
                if (outImgStream != null) {
                    outImgStream.close();
                    outImgStream = null;
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Width in pixels of the text in g's current font, found by adding up the advance widths of
     * its characters.
     */
    public int getWatermarkLength(String waterMarkContent, Graphics2D g) {
        return g.getFontMetrics(g.getFont()).charsWidth(waterMarkContent.toCharArray(), 0, waterMarkContent.length());

    }

    /**
     * 获取水印文字总高度
     *
     * @param graphics2D Graphics2D 2D图像环境
     * @return 水印的总高度
     */
    public int getHeight(Graphics2D graphics2D) {
        // The height from FontMetrics is the line height of the font: ascent plus descent plus
        // leading.
        return graphics2D.getFontMetrics(graphics2D.getFont()).getHeight();
    }

    /**
     * Joins the directory and the relative path the same way the save methods do, but checks
     * nothing and creates nothing.
     */
    public String getAbsolutePath(String relativePath) throws Exception {
        return String.format("%s%s", directory, relativePath);
    }
}
