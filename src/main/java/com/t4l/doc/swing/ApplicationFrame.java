package com.t4l.doc.swing;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import com.t4l.doc.DocumentEditor;
import com.t4l.doc.DocumentManager;
import com.t4l.doc.SelectionModel;
import com.t4l.error.ErrorManager;
import com.t4l.prefs.PreferenceManager;
import com.t4l.swing.FeedbackPanel;
import com.t4l.tree.DocumentNode;
import com.t4l.visual.VisualCanvas;
import com.t4l.visual.swing.VisualCanvasPanel;

/**
 * A main window of the application. It shows the tree of the selected document of a
 * DocumentManager, with Undo and Redo, and remembers its size.
 */
public class ApplicationFrame extends JFrame {
	protected DocumentManager documentManager;
	/** What the frame shows, such as "MDI_APPLICATION_FRAME_SLIDE_MODE"; set by the application. */
	protected String mode;
	private DefaultTreeModel treeModel;
	private VisualCanvasPanel visualCanvasPanel;

	/**
	 * Shows the selected document of the manager, whose editor gets this frame as its root: its
	 * tree, and its canvas when it has one, repainted after each action.
	 */
	public ApplicationFrame(String title, DocumentManager manager) {
		super(title);
		documentManager = manager;
		final DocumentEditor editor = manager.getSelectedDocumentEditor();
		editor.setRootFrame(this);
		treeModel = new DefaultTreeModel(editor.getDocument().getRoot().getTreeNodeView());
		final JTree tree = new JTree(treeModel);
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				TreePath[] paths = tree.getSelectionPaths();
				DocumentNode[] nodes = new DocumentNode[paths == null ? 0 : paths.length];
				for (int i = 0; i < nodes.length; i++) {
					nodes[i] = ((DocumentNode.TreeNodeView) paths[i].getLastPathComponent()).getDocumentNode();
				}
				editor.getSelectionModel().setSelection(nodes);
			}
		});
		VisualCanvas canvas = (VisualCanvas) editor.get("VisualCanvas", null);
		if (canvas == null) {
			getContentPane().add(new JScrollPane(tree));
		} else {
			visualCanvasPanel = new VisualCanvasPanel(canvas);
			JScrollPane canvasPane = new JScrollPane(visualCanvasPanel);
			canvasPane.setPreferredSize(new Dimension(600, 450));
			JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), canvasPane);
			split.setDividerLocation(200);
			getContentPane().add(split);
			editor.getActionManager().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					visualCanvasPanel.repaint();
				}
			});
		}
		JMenu edit = new JMenu("Edit");
		edit.add(new AbstractAction("Undo") {
			public void actionPerformed(ActionEvent e) {
				try {
					editor.getActionManager().undo();
				} catch (Exception x) {
					ErrorManager.println(x);
				}
			}
		}).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK));
		edit.add(new AbstractAction("Redo") {
			public void actionPerformed(ActionEvent e) {
				try {
					editor.getActionManager().redo();
				} catch (Exception x) {
					ErrorManager.println(x);
				}
			}
		}).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK));
		JMenuBar bar = new JMenuBar();
		bar.add(edit);
		setJMenuBar(bar);
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	/** The manager of the frame's documents. */
	public DocumentManager getSimpleDocumentManager() {
		return documentManager;
	}

	/** The selected document's editor, or null. */
	public DocumentEditor getDocumentEditor() {
		return documentManager == null ? null : documentManager.getSelectedDocumentEditor();
	}

	/** The live selection of the selected document. */
	public SelectionModel getSelectionModel() {
		return getDocumentEditor().getSelectionModel();
	}

	public SelectionModel getSelectionModelDelegate() {
		return getSelectionModel();
	}

	/** The view of the document's canvas, or null. */
	public VisualCanvasPanel getVisualCanvasPanel() {
		return visualCanvasPanel;
	}

	/** Shows a progress panel in a dialog over this frame. */
	public FeedbackPanel showFeedbackMonitor(String note, String title) {
		FeedbackPanel panel = new FeedbackPanel(note, 0, 100);
		panel.createDialog(this, title, 400);
		return panel;
	}

	/** The document tree: a model whose nodes are TreeNodeViews, or null. */
	public DefaultTreeModel getTreeModel() {
		return treeModel;
	}

	/** Stores the frame's bounds in the roaming preferences, under a key for this frame. */
	public void saveWindowSize() {
		if (PreferenceManager.roaming != null)
			PreferenceManager.roaming.setRectangle("ApplicationFrame." + getName() + ".bounds", getBounds());
	}
}
