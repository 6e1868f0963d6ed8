/*
 * Makes random verification-code strings and draws them into a noisy image. createCode6 picks six
 * characters from 62 letters and digits using SecureRandom. createImage draws 40 random lines and
 * then each character at a random height, 15 px apart.
 */
package bradaza.core.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.security.SecureRandom;
import java.util.Random;

import bradaza.core.BradazaApplication;

/**
 * 验证码生成。返回BufferedImage和验证码字符串
 */
public class VerifyCodeUtil {
    private static String randString = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    //验证码图片的宽度
    private int width = 80;
    //验证码图片的高度
    private int height = 26;
    //验证码干扰线数
    private int lineSize = 40;
    //验证码字数
    private int stringNum = 4;

    private Font getFont() {
        return new Font("Fixedsys", Font.BOLD, 18);
    }

    /**
     * Each channel runs from fc up to bc minus 16, 14 or 18, exclusive, so bc - fc must be greater
     * than 18 or nextInt throws. For 110 and 133: red is 110–116, green 110–118, blue 110–114.
     */
    private static Color getRandColor(Random random, int fc, int bc) {
        if (fc > 255) {
            fc = 255;
        }
        if (bc > 255) {
            bc = 255;
        }
        int r = fc + random.nextInt(bc - fc - 16);
        int g = fc + random.nextInt(bc - fc - 14);
        int b = fc + random.nextInt(bc - fc - 18);
        return new Color(r, g, b);
    }

    public static String createCode6() {
        return getRandomString(6);
    }

    public static BufferedImage createImage(String code) {
        try {
            Random random = new Random();

            // 15 px per character, matching drawChar's x step, so 6 characters give 90x30. An
            // empty code gives width 0, which throws and is caught and logged.
            int width = 15 * code.length();
            int height = 30;

            Font font = new Font("Times New Roman", Font.PLAIN, 18);
            Font textFont = new Font("Fixedsys", Font.BOLD, 18);

            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_BGR);
            Graphics graphics = image.getGraphics();
            // The whole image is filled with the graphics' initial colour before any lines or
            // characters are drawn.
            graphics.fillRect(0, 0, width, height);
            graphics.setFont(font);

            graphics.setColor(VerifyCodeUtil.getRandColor(random, 110, 133));

            int lineSize = 40;
            for (int index = 0; index < lineSize; index++) {
                drawLine(graphics, width, height, random);
            }

            for (int index = 0; index < code.length(); index++) {
                drawChar(graphics, textFont, width, height, code.charAt(index), index, random);
            }

            return image;
        } catch (Exception ex) {
            BradazaApplication.getLog().error("生成验证码图片失败", ex);
        }

        return null;
    }

    private static void drawChar(Graphics graphics, Font textFont, int width, int height, char value, int index, Random random) {
        graphics.setFont(textFont);
        graphics.setColor(new Color(random.nextInt(150), random.nextInt(151), random.nextInt(152)));
        int y = (int) (height * 0.5);
        // The baseline is half the height plus a random amount below that half: for height 30 it
        // falls between 15 and 29.
        int dy = random.nextInt(y);
        y += dy;
        if (y > height) {
            y = height;
        }

        // Character n is drawn at x = 15n, so six characters fill the 90 px width.
        graphics.drawString(String.valueOf(value), 15 * index, y);
    }

    private static void drawLine(Graphics graphics, int width, int height, Random random) {
        graphics.setColor(new Color(50 + random.nextInt(200), 50 + random.nextInt(201), 50 + random.nextInt(202)));
        // Lines start inside the image and may extend up to one more width and height, so parts
        // past the right and bottom edges are clipped.
        int x = random.nextInt(width - 1);
        int y = random.nextInt(height - 1);
        int xl = random.nextInt(width);
        int yl = random.nextInt(height);
        graphics.drawLine(x, y, x + xl, y + yl);

    }

    /**
     * Each character is picked uniformly from the 62 in randString using SecureRandom.
     */
    private static String getRandomString(int length) {
        Random random = new SecureRandom();
        StringBuilder stringBuilder = new StringBuilder();
        for (int index = 0; index < length; index++) {
            stringBuilder.append(randString.charAt(random.nextInt(randString.length())));
        }

        return stringBuilder.toString();
    }
}
