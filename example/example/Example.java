package example;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.t4l.Application;
import com.t4l.doc.DocumentEditor;
import com.t4l.doc.DocumentManager;
import com.t4l.doc.swing.ApplicationFrame;
import com.t4l.swing.TextContextualMenu;
import com.t4l.tree.Document;

/**
 * Starts the library as an application does, and shows one window on a new document.
 */
public class Example {
	public static void main(String[] args) {
		new Application.StubApplication("Example");
		Application.setLookAndFeel();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				DocumentManager documents = new DocumentManager();
				documents.add(new DocumentEditor(new Document()));
				JFrame frame = new ApplicationFrame("Example", documents);
				JTextField text = new JTextField("Right-click for the text menu", 30);
				new TextContextualMenu(text);
				frame.getContentPane().add(new JLabel(Application.getApplicationName() + " has started."), BorderLayout.NORTH);
				frame.getContentPane().add(text, BorderLayout.SOUTH);
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.pack();
				frame.setLocationRelativeTo(null);
				frame.setVisible(true);
			}
		});
	}
}
