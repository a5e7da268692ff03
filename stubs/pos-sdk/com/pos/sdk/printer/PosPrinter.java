/*
 * Stand-in for the terminal SDK's thermal printer class com.pos.sdk.printer.PosPrinter (with its
 * nested Parameters and EventListener). It has paper at a normal temperature. print() moves the
 * cache onto the "paper" at once and then reports the finished state (1) through the listener, so
 * jobs sent back to back each come out whole. The paper is a text file, one printed line per line
 * (an image as "[image NAME WIDTHxHEIGHT]"), at the path of the system property pos.printer.out
 * (default: java.io.tmpdir/pos-printer.txt), and the same lines stay in memory for getPaper(), each
 * image's BMP file as it was when added for getImages().
 * The system property pos.printer.paper set to 0 takes the paper out: getPrinterInfo then reports
 * no paper, and print() prints nothing, ends in the no-paper state (4) and reports onError 2.
 */
package com.pos.sdk.printer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PosPrinter {

    /** Printer events. */
    public interface EventListener {
        /** what: 1 overheat, 2 no paper. */
        void onError(PosPrinter printer, int what, int extra);

        /** Read the state with getPrintStateInfo. */
        void onInfo(PosPrinter printer, int what, int extra);

        void onCursorChanged(PosPrinter printer, int x, int y, int lastX, int lastY);
    }

    /** Print settings; getParameters hands back a copy of what setParameters stored. */
    public static class Parameters {
        private int fontSize = 24;
        private int fontEffet = 0;
        private int printAlign = 0;
        private String fontName = "";
        private int printStepByKeyStroke = 1;
        private int printGray = 500;
        private int lineSpace = 0;

        public void setFontSize(int fontSize) {
            this.fontSize = fontSize;
        }

        /** 0 normal, 1 bold, 2 italic, 3 bold italic. */
        public void setFontEffet(int fontEffet) {
            this.fontEffet = fontEffet;
        }

        /** 0 left, 1 center, 2 right. */
        public void setPrintAlign(int printAlign) {
            this.printAlign = printAlign;
        }

        public void setFontName(String fontName) {
            this.fontName = fontName;
        }

        public void setPrintStepByKeyStroke(int printStepByKeyStroke) {
            this.printStepByKeyStroke = printStepByKeyStroke;
        }

        public void setPrintGray(int printGray) {
            this.printGray = printGray;
        }

        public void setLineSpace(int lineSpace) {
            this.lineSpace = lineSpace;
        }

        private Parameters copy() {
            Parameters p = new Parameters();
            p.fontSize = fontSize;
            p.fontEffet = fontEffet;
            p.printAlign = printAlign;
            p.fontName = fontName;
            p.printStepByKeyStroke = printStepByKeyStroke;
            p.printGray = printGray;
            p.lineSpace = lineSpace;
            return p;
        }
    }

    private static final int PIXEL_X = 384;
    private static final int TEMPERATURE = 35;

    private static final PosPrinter printer = new PosPrinter();
    private static final List<String> paper = new ArrayList<String>();
    private static final List<byte[]> images = new ArrayList<byte[]>();

    private Parameters parameters = new Parameters();
    private final List<String> cache = new ArrayList<String>();
    private final List<byte[]> cacheImages = new ArrayList<byte[]>();
    private EventListener listener;
    private int state = 0;

    private PosPrinter() {
    }

    /** The terminal has one printer; every open() returns it. */
    public static PosPrinter open() {
        return printer;
    }

    public static int getNumberOfPrinters() {
        return 1;
    }

    /** Returns 0 and fills info for printer 0, -1 for any other index. */
    public static int getPrinterInfo(int index, PosPrinterInfo info) {
        if (index != 0) {
            return -1;
        }
        info.mPixelX = PIXEL_X;
        info.mHavePaper = havePaper() ? 1 : 0;
        info.mTemperature = TEMPERATURE;
        return 0;
    }

    /** Every line printed so far in this process, oldest first. */
    public static synchronized List<String> getPaper() {
        return Collections.unmodifiableList(new ArrayList<String>(paper));
    }

    /** Every image printed so far, as its BMP file's bytes: the n-th is the n-th "[image ...]" line of getPaper(). */
    public static synchronized List<byte[]> getImages() {
        return Collections.unmodifiableList(new ArrayList<byte[]>(images));
    }

    public synchronized void release() {
        listener = null;
        cleanCache();
        state = 0;
    }

    public synchronized void setOnEventListener(EventListener listener) {
        this.listener = listener;
    }

    public synchronized void cleanCache() {
        cache.clear();
        cacheImages.clear();
    }

    /** One text block; each "\n" ends a line, so "\n\n\n" feeds three empty lines. */
    public synchronized void addTextToCurCache(String text) {
        String[] lines = text.split("\n", -1);
        int count = text.endsWith("\n") ? lines.length - 1 : lines.length;
        for (int i = 0; i < count; i++) {
            cache.add(lines[i]);
        }
    }

    /** Adds the bitmap file at path (a BMP) as one image. */
    public synchronized void addBmpToCurCache(String path) {
        File file = new File(path);
        cache.add("[image " + file.getName() + " " + bmpSize(file) + "]");
        try {
            cacheImages.add(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            cacheImages.add(new byte[0]);
        }
    }

    public void print() {
        EventListener l;
        boolean noPaper;
        synchronized (this) {
            state = 3;
            List<String> job = new ArrayList<String>(cache);
            List<byte[]> jobImages = new ArrayList<byte[]>(cacheImages);
            cleanCache();
            if (havePaper()) {
                synchronized (PosPrinter.class) {
                    paper.addAll(job);
                    images.addAll(jobImages);
                }
                writeOut(job);
                state = 1;
            } else {
                state = 4;
            }
            l = listener;
            noPaper = state == 4;
        }
        if (l != null && noPaper) {
            l.onError(this, 2, 0);
        } else if (l != null) {
            l.onInfo(this, 1, 0);
        }
    }

    public synchronized int getPrintStateInfo(PosPrintStateInfo info) {
        info.mState = state;
        return 0;
    }

    public synchronized Parameters getParameters() {
        return parameters.copy();
    }

    public synchronized void setParameters(Parameters parameters) {
        this.parameters = parameters.copy();
    }

    private static boolean havePaper() {
        return !"0".equals(System.getProperty("pos.printer.paper"));
    }

    private static String bmpSize(File file) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            byte[] header = new byte[26];
            in.readFully(header);
            if (header[0] != 'B' || header[1] != 'M') {
                return "not-a-bmp";
            }
            return le32(header, 18) + "x" + Math.abs(le32(header, 22));
        } catch (IOException e) {
            return "unreadable";
        }
    }

    private static int le32(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    private static void writeOut(List<String> lines) {
        String path = System.getProperty("pos.printer.out",
                new File(System.getProperty("java.io.tmpdir"), "pos-printer.txt").getPath());
        try (Writer w = new OutputStreamWriter(new FileOutputStream(path, true), StandardCharsets.UTF_8)) {
            for (String line : lines) {
                w.write(line);
                w.write('\n');
            }
        } catch (IOException e) {
            System.err.println("PosPrinter stand-in: cannot write " + path + ": " + e);
        }
    }
}
