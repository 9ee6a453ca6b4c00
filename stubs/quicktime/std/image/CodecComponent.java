package quicktime.std.image;

/** Stand-in for QuickTime for Java's CodecComponent: which compressor to use. */
public class CodecComponent {
	public static CodecComponent anyCodec = new CodecComponent(), bestFidelityCodec = new CodecComponent();
}
