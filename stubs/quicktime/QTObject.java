package quicktime;

import java.io.Serializable;

/**
 * Stand-in for QuickTime for Java's QTObject, the base of the native objects. Here the objects
 * live in Java memory, so disposing only marks them.
 */
public class QTObject implements Serializable {
	protected transient boolean disposed;

	public void disposeQTObject() throws QTException {
		disposed = true;
	}
}
