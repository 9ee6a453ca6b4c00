package quicktime.qd;

/** Stand-in for QuickTime for Java's QDConstants: the pixel formats a graphics world can hold. */
public interface QDConstants {
	int k32ARGBPixelFormat = 32;
	int k24RGBPixelFormat = 24;
	int k32ABGRPixelFormat = 0x41424752; // 'ABGR'
	int k32BGRAPixelFormat = 0x42475241; // 'BGRA'
	int k32RGBAPixelFormat = 0x52474241; // 'RGBA'
	int k24BGRPixelFormat = 0x32344247; // '24BG'
}
