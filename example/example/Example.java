/*
 * Builds a sample document in memory, gives it a DocumentEditor held by a DocumentManager, and
 * shows it in an ApplicationFrame with an inspector on the east side. Three small editor
 * subclasses each pair a check box with one boolean of a library editor: the box's listener writes
 * the user's choice into the editor, and updatePanel reads the editor's value back into the box.
 * main creates a stub application and sets the look and feel before any window exists, then builds
 * and shows the frame on the Swing event thread.
 */
package example;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.t4l.Application;
import com.t4l.doc.DocumentEditor;
import com.t4l.doc.DocumentManager;
import com.t4l.doc.SelectionModel;
import com.t4l.doc.swing.ApplicationFrame;
import com.t4l.editor.CanvasGridEditor;
import com.t4l.editor.CloseShapeEditor;
import com.t4l.editor.CompoundObjectEditor;
import com.t4l.editor.CropImageEditor;
import com.t4l.swing.TextContextualMenu;
import com.t4l.tree.Document;
import com.t4l.tree.DocumentNode;
import com.t4l.visual.VisualBox;
import com.t4l.visual.VisualCanvas;
import com.t4l.visual.VisualGroup;
import com.t4l.visual.VisualImage;
import com.t4l.visual.VisualShape;
import com.t4l.visual.VisualTextBox;

/**
 * Starts the library as an application does, and shows one window on a new document: a canvas
 * with a box, a shape, a group, an image and text, and an inspector with the grid, close-shape and crop editors.
 */
public class Example {
	/** A check box bound to a boolean of an editor. */
	static abstract class Check extends JCheckBox implements ActionListener {
		/**
		 * Registers itself as its own listener, so each subclass only has to supply
		 * actionPerformed.
		 */
		Check(String text) {
			super(text);
			addActionListener(this);
		}

		/**
		 * Wraps the box in a panel of its own, which each editor hands out from getPanel.
		 */
		JPanel panel() {
			JPanel p = new JPanel();
			p.add(this);
			return p;
		}
	}

	public static class GridEditor extends CanvasGridEditor {
		final Check visible = new Check("Grid") {
			public void actionPerformed(ActionEvent e) {
				setGridVisible(isSelected());
			}
		};
		/**
		 * Must stay below the check box: field initialisers run in textual order, so moving this
		 * line up would call panel() on a null field.
		 */
		JPanel panel = visible.panel();

		public GridEditor(SelectionModel s, DocumentManager m) {
			super(s, m);
		}

		public JPanel getPanel() {
			return panel;
		}

		public void updatePanel() {
			visible.setSelected(isGridVisible());
		}
	}

	public static class CloseEditor extends CloseShapeEditor {
		final Check closed = new Check("Closed") {
			public void actionPerformed(ActionEvent e) {
				setClosed(isSelected());
			}
		};
		JPanel panel = closed.panel();

		public CloseEditor(SelectionModel s, DocumentManager m) {
			super(s, m);
		}

		public JPanel getPanel() {
			return panel;
		}

		public void updatePanel() {
			// isClosed is read only while a shape is set; with none, the box keeps whatever state
			// it last showed.
			if (getShape() != null) closed.setSelected(isClosed());
		}
	}

	public static class CropEditor extends CropImageEditor {
		final Check crop = new Check("Crop") {
			public void actionPerformed(ActionEvent e) {
				setCropping(isSelected());
				// Turning cropping on also applies the editor's default cropping; turning it off
				// only clears the flag.
				if (isSelected()) setDefaultCropping();
			}
		};
		JPanel panel = crop.panel();

		/**
		 * Unlike the other two editors, this one is built from the frame, not from a selection
		 * model and manager.
		 */
		public CropEditor(ApplicationFrame f) {
			super(f);
		}

		public JPanel getPanel() {
			return panel;
		}

		public void updatePanel() {
			crop.setSelected(isCropping());
		}
	}

	/** The document, its frame and its inspector. */
	public static ApplicationFrame createFrame() {
		Document doc = new Document();
		VisualCanvas canvas = new VisualCanvas();
		VisualBox box = new VisualBox(new Rectangle2D.Double(40, 40, 200, 120));
		box.setFill(Color.red);
		VisualShape shape = new VisualShape();
		// The ellipse is built at the origin; the transform below, not its coordinates, moves it
		// to (400, 300).
		shape.setShape(new Ellipse2D.Double(0, 0, 160, 100), false);
		shape.setFill(Color.blue);
		shape.setTransform(AffineTransform.getTranslateInstance(400, 300));
		VisualGroup group = new VisualGroup();
		VisualBox inner = new VisualBox(new Rectangle2D.Double(500, 80, 120, 120));
		inner.setFill(Color.green);
		// The inner green box is the group's only child and keeps its own coordinates, 500 to 620
		// across.
		group.addAll(0, Arrays.asList(new DocumentNode[] { inner }));
		BufferedImage picture = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = picture.createGraphics();
		g.setPaint(new GradientPaint(0, 0, Color.orange, 120, 90, Color.magenta));
		g.fillRect(0, 0, 120, 90);
		// Releases the drawing context once the gradient fills all 120 by 90 pixels, before the
		// image is handed to VisualImage.
		g.dispose();
		VisualImage image = new VisualImage(picture);
		image.setTransform(AffineTransform.getTranslateInstance(60, 380));
		VisualTextBox text = new VisualTextBox();
		text.setText("A canvas with a box, a shape, a group, an image and text");
		text.setFont(new Font("Dialog", Font.BOLD, 18));
		text.setTransform(AffineTransform.getTranslateInstance(40, 540));
		// Adds all five nodes to the canvas in one call, starting at index 0.
		canvas.addAll(0, Arrays.asList(new DocumentNode[] { box, shape, group, image, text }));
		// The tree is complete before any editor or frame is given the document.
		doc.getRoot().addAll(0, Arrays.asList(new DocumentNode[] { canvas }));
		DocumentManager documents = new DocumentManager();
		DocumentEditor editor = new DocumentEditor(doc);
		documents.add(editor);
		ApplicationFrame frame = new ApplicationFrame("Example", documents);
		// The grid and close-shape editors share the document editor's selection model; the crop
		// editor needs the frame, so the frame must be created first.
		CompoundObjectEditor inspector = new CompoundObjectEditor(new GridEditor(editor.getSelectionModel(), documents),
				new CloseEditor(editor.getSelectionModel(), documents), new CropEditor(frame));
		// Fills the check boxes from the editors' current values before the panel is first shown.
		inspector.updatePanel();
		frame.getContentPane().add(inspector.getPanel(), BorderLayout.EAST);
		return frame;
	}

	public static void main(String[] args) {
		// Constructed only for its effect; the object is not kept, and the label below reads the
		// application name back.
		new Application.StubApplication("Example");
		Application.setLookAndFeel();
		// Every Swing component below is built and shown on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = createFrame();
				JTextField text = new JTextField("Right-click for the text menu", 30);
				// Constructed only for its effect on the text field; the menu object is not kept.
				new TextContextualMenu(text);
				frame.getContentPane().add(new JLabel(Application.getApplicationName() + " has started."), BorderLayout.NORTH);
				frame.getContentPane().add(text, BorderLayout.SOUTH);
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				// Sizing comes before setLocationRelativeTo(null), so the window is centred at its
				// final size.
				frame.pack();
				frame.setLocationRelativeTo(null);
				frame.setVisible(true);
			}
		});
	}
}
