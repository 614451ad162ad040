/*
 * Writes the history flow as PostScript to dump.ps, using the display's own version and token
 * mapping. The file holds a black page-sized rectangle, a thin white line per version, then a
 * filled band for each token that carries into the next version. Each helper prints one fragment
 * to the shared writer, and showpage ends the page.
 */
package cue.diff.viz;

import cue.diff.Diff;
import cue.diff.data.DiffVersion;
import cue.diff.data.Token;

import java.awt.Color;
import java.awt.Polygon;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class PostscriptRenderer {

    public static void renderToFile(final DisplayInfo display, final int w, final int h) throws IOException {
        // The name is fixed and relative, so each call overwrites dump.ps in the current
        // directory.
        final FileOutputStream fos = new FileOutputStream("dump.ps");
        final PrintWriter out = new PrintWriter(new OutputStreamWriter(fos));
        out.println("%!PS-2.0");

        printColor(Color.black, out);
        Polygon p = new Polygon();
        p.addPoint(0,0);
        p.addPoint(w,0);
        p.addPoint(w,h);
        p.addPoint(0,h);
        printPoly(p, out);

        printColor(Color.white, out);
        printLineWidth(.1, out);

        final DiffVersion[] diffVersions = display.getDiffManager().diffVersions;
        int x;
        for (int i = 0; i < diffVersions.length; i++) {
            DiffVersion d = diffVersions[i];
            x = display.getX(w, d);
            // A version without tokens has no start point for its line, so it is only reported on
            // standard output.
            if (d.tokens.length > 0)
                printLine(x, display.getY(h, d.tokens[0].start), x, h-50, out);
            else
                System.out.println("bad version:" + d.version.getContent() + ": " + d.version.getDate());
        }

        int x2;
        Diff diff;
        Token t1, t2;
        // Each version flows into the next one, so the last version has no flows of its own.
        for (int i = 0; i < diffVersions.length; i++) {
            DiffVersion d = diffVersions[i];
            final double current = display.scale(d);
            x = display.getX(w, d);
            if (i == diffVersions.length-1) break;
            DiffVersion d2 = diffVersions[i+1];
            x2 = display.getX(w, d2);
            diff = display.getDiffManager().getDiffToNext(d);
            if (diff == null) continue;
            for(int j = 0; j < d.tokens.length; j++) {
                t1 = d.tokens[j];
                final int k = diff.firstToSecond(j);

                if (k != Diff.NO_CORRESPONDENCE) {
                    t2 = d2.tokens[k];
                    // Bands are written only when the matching token in the next version has at
                    // least 3 characters.
                    if (t2.string.length() >= 3) {
                        p = new Polygon();
                        p.addPoint(x, display.getY(h, t1.start));
                        p.addPoint(x, display.getY(h, t1.start + t1.length));
                        p.addPoint(x2, display.getY(h, t2.start+t2.length));
                        p.addPoint(x2, display.getY(h, t2.start));

                        printColor(display.getColor(current, t1), out);
                        printPoly(p, out);
                    }
                }
            }
        }

        out.println("showpage");
        out.flush();
        out.close();
        // The writer keeps its errors to itself until asked.
        if (out.checkError()) throw new IOException("Cannot write dump.ps");
    }

    private static void printLineWidth(double width, PrintWriter out) {
        out.println(width + " setlinewidth");
    }

    private static void printLine(double x0, double y0, double x1, double y1, PrintWriter out) {
        out.println(x0 + " " + y0 + " moveto");
        out.println(x1 + " " + y1 + " lineto");
        out.println("stroke");
    }

    private static void printColor(Color c, PrintWriter out) {
        // Channels from 0 to 255 become PostScript's 0 to 1 range, so white prints as 1.0 1.0 1.0;
        // alpha is not written.
        out.println((c.getRed()/255.0) + " " + (c.getGreen()/255.0) + " " +(c.getBlue()/255.0) + " setrgbcolor");
    }

    /**
     * Needs at least one point; the path is closed back to the first point and filled with the
     * current colour.
     */
    private static void printPoly(Polygon p, PrintWriter out) {
        out.println(p.xpoints[0] + " " + p.ypoints[0] + " moveto");
        for (int i = 1; i < p.npoints; i++) {
            out.println(p.xpoints[i] + " " + p.ypoints[i] + " lineto");
        }
        out.println("closepath");
        out.println("fill");
    }
}
