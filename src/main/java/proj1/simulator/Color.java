package proj1.simulator;

/*
 * A colour of the simulated world, held as its 24 RGB bits. Equal colours
 * are equal and hash alike, so they can key a map.
 */
public class Color {
	public static final Color blue = new Color(0, 0, 255);
	public static final Color red = new Color(255, 0, 0);
	public static final Color yellow = new Color(255, 255, 0);
	public static final Color cyan = new Color(0, 255, 255);
	public static final Color magenta = new Color(255, 0, 255);
	public static final Color pink = new Color(255, 175, 175);
	public static final Color orange = new Color(255, 200, 0);
	public static final Color green = new Color(0, 255, 0);
	public static final Color gray = new Color(128, 128, 128);

	private int rgb; // 0xRRGGBB

	//
	// constructors
	//

	public Color(int rgb) {
		this.rgb = rgb & 0x00ffffff;
	}

	public Color(int r, int g, int b) {
		this(((r & 0xff) << 16) | ((g & 0xff) << 8) | (b & 0xff));
	}

	//
	// components
	//

	public int getRGB() {
		return rgb;
	}

	public int getRed() {
		return (rgb >> 16) & 0xff;
	}

	public int getGreen() {
		return (rgb >> 8) & 0xff;
	}

	public int getBlue() {
		return rgb & 0xff;
	}

	public boolean equals(Object obj) {
		return (obj instanceof Color) && ((Color)obj).rgb == rgb;
	}

	public int hashCode() {
		return rgb;
	}

} // Color
