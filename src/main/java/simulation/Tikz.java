package simulation;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Static helpers that write TikZ drawing commands.
 */
public class Tikz {

	/**
	 * The \definecolor line of each colour that paths have used, by colour.
	 */
	static Map<Color, String> colors = new LinkedHashMap<Color, String>();

	/**
	 * Appends a \draw of the polyline in that colour. random is not used.
	 */
	public static void path(Point2D[] points, Color color, Random random, StringBuilder builder) {
		path(points, color, random, builder, null);
	}

	/**
	 * Appends a \draw of the polyline in that colour, with the label as a node at the first point.
	 */
	public static void path(Point2D[] points, Color color, Random random, StringBuilder builder, String label) {
		String name = String.format("c%06x", color.getRGB() & 0xffffff);
		colors.put(color, "\\definecolor{" + name + "}{RGB}{" + color.getRed() + "," + color.getGreen()
				+ "," + color.getBlue() + "}\n");
		builder.append("\\draw[" + name + "] " + point(points[0]));
		if (label != null) {
			builder.append(" node[right] {" + label + "}");
		}
		for (int i = 1; i < points.length; i++) {
			// a long polyline is cut into draws of 100 segments, as TeX holds each draw in memory
			if (i % 100 == 0) {
				builder.append(";\n\\draw[" + name + "] " + point(points[i - 1]));
			}
			builder.append(" -- " + point(points[i]));
		}
		builder.append(";\n");
	}

	public static void line(Point2D from, Point2D to, String style, StringBuilder builder) {
		builder.append("\\draw[" + style + "] " + point(from) + " -- " + point(to) + ";\n");
	}

	/**
	 * A \definecolor line for each colour that paths have used.
	 */
	public static String getColorString() {
		StringBuilder builder = new StringBuilder();
		for (String line : colors.values()) {
			builder.append(line);
		}
		return builder.toString();
	}

	/**
	 * The point as a TikZ coordinate, in plain decimals (TikZ reads no exponents).
	 */
	static String point(Point2D p) {
		return String.format(Locale.ROOT, "(%.4f,%.4f)", p.getX(), p.getY());
	}
}
