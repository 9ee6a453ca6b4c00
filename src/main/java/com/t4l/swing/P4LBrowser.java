package com.t4l.swing;

import com.t4l.Cancellable;
import com.t4l.awt.WrapAroundFlowLayout;
import com.t4l.error.ErrorManager;
import com.t4l.i18n.LocalizedButton;
import com.t4l.i18n.LocalizedDialog;
import com.t4l.i18n.LocalizedLabel;
import com.t4l.i18n.LocalizedString;
import com.t4l.i18n.LocalizedTextArea;
import com.t4l.io.MiscIO;
import com.t4l.util.Strings;
import com.t4l.window.WindowManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class P4LBrowser extends JPanel {
	/**
	 * The base URL for Pics4Learning.com
	 */
	public static final String urlBase = "http://www.pics4learning.com/";
	
	/**
	 * The URL for the category list.
	 */
	public static final String categoryBase = urlBase
  + "query.xml?category=root";
	
	/**
	 * The URL base for searches. Append the search text (the query) to this to
	 * create the URL to search.
	 */
	public static final String queryBase = urlBase + "query.xml?query=";
	
	/**
	 * The URL base for images. Append the relative URL to an image to get a URL
	 * to the image.
	 */
	public static final String imageBase = urlBase + "catalog/";
	
	public static final String categoryQueryBase = urlBase + "query.xml?category=";
	public static final String subcategoryQuery = "&subcategory=";
	
	public static final long thresholdErrorWait = 2500;
	
	/**
	 * The LocalizedString to use for the "Insert Image" label.
	 */
	static LocalizedString insertButtonText = new LocalizedString.Basic(Strings
      .getDefaultStrings(), "P4LBrowser.InsertImageLabel");

	private boolean mainCategoriesLoaded = false;

	private static Hashtable windows = new Hashtable();
	
	public static LocalizedDialog prepare(JFrame owner, ActionListener insertListener) {
		return prepare(owner, insertListener, null);
	}

	public static LocalizedDialog prepare(JFrame owner, ActionListener insertListener,
      LocalizedString insertButtonName) {
		// One dialog is cached per owner frame. Later calls return the cached dialog and ignore
		// the listener and button name passed in.
		if (windows.get(owner) != null)
			return (LocalizedDialog)windows.get(owner);
	    
		final P4LBrowser browser = new P4LBrowser(true, true);
		LocalizedDialog window = new LocalizedDialog(owner, Strings.getDefaultStrings(),
      "P4LBrowser.Pics4Learning", true) {
			public void show() {
				// A divider location of 0 or less means the split pane has not been positioned
				// yet, so it is centred once on the first show.
				if (browser.splitPane.getDividerLocation() <= 0) {
					browser.splitPane.setDividerLocation(.5);
				}
				super.show();
			}
		};
		windows.put(owner, window);
		if (insertButtonName != null) {
			// insertButtonText is static, so this name applies to every insert button built after
			// this point, in all browsers.
			insertButtonText = insertButtonName;
		}
		if (insertListener != null) {
			browser.addActionListener(insertListener);
		}
		JPanel contentPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0; gbc.gridy = 0;
		gbc.fill = gbc.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		contentPanel.add(browser, gbc);
		window.getContentPane().add(contentPanel);
		return window;
	}
	
	public static void show(JFrame owner, ActionListener insertListener) {
		JDialog p4lWindow = (JDialog)windows.get(owner);
		if (p4lWindow == null) {
			p4lWindow = prepare(owner, insertListener);
		}
		p4lWindow.pack();
		WindowManager.centerWindow(p4lWindow);
		p4lWindow.show();
	}
	
	/**
	 * The ThreadGroup in charge of loading the category and thumbnail data.
	 */
	ThreadGroup p4lThreads = new ThreadGroup("Pics4Learning Threads");
	
	/**
	 * The text field where the user can enter text for the search.
	 */
	JTextField searchField = new JTextField();
	
	/**
	 * An "idler" icon which tells the user we're working.
	 */
	JIdler spinner = new JIdler();

	/**
	 * A label that can be used to say what the program is currently doing.
	 */
	JLabel indicatorLabel = new JLabel(" ");

	/**
	 * The model containing the hierarchical list of categories and
	 * subcategories.
	 */
	DefaultTreeModel treeModel; 
	
	/**
	 * A comfortable way to view the hierarchical category list to the user.
	 */
	JTree tree = new JTree();
	
	/**
	 * A scrollpane for the tree.
	 */
	JScrollPane leftPanel = new JScrollPane(tree);
	
	/**
	 * The main panel, holding either the split pane or a message.
	 */
	JPanel mainPanel = new JPanel(new GridBagLayout());
	
	/**
	 * A flow manager that displays the contents in the panel.
	 */
	WrapAroundFlowLayout wrapFlowLayout = new WrapAroundFlowLayout();
	
	/**
	 * Where the thumbnails are actually placed when retrieved.
	 */
	JPanel thumbPanel = new JPanel(wrapFlowLayout);
	
	/**
	 * The root node for the categories/subcategories
	 */
	DefaultMutableTreeNode rootNode;
	
	/**
	 * The button that starts a search.
	 */
	LocalizedButton searchButton = new LocalizedButton(Strings.getDefaultStrings()
			, "P4LBrowser.SearchLabel");
	
	/**
	 * The scrollpane holding the thumbPanel.
	 * 
	 * Note the use of the wrapFlowLayout. The WrapAroundFlowLayout is set to
	 * the same width as this object to ensure that everything fits correctly.
	 */
	JScrollPane rightPanel = new JScrollPane(thumbPanel,
      ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
      ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER) {
		/**
		 * Since flowLayout changes based on the width of the component that holds
		 * it, we'll intercept the clientArea updates and register with the
		 * wrapAroundFlowLayout object.
		 */
		public void reshape(int x, int y, int w, int h) {
			wrapFlowLayout.setMaximumWidth(w);
			super.reshape(x, y, w, h);
		}
		
		/**
		 * Since flowLayout changes based on the width of the component that holds
		 * it, we'll intercept the clientArea updates and register with the
		 * wrapAroundFlowLayout object.
		 */
		public void setBounds(int x, int y, int w, int h) {
			wrapFlowLayout.setMaximumWidth(w);
			super.setBounds(x, y, w, h);
		}
    };

	Vector actionListeners = new Vector();
	
	JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
      leftPanel, rightPanel);
	JPanel messagePanel = new JPanel(new GridBagLayout());
	JTextArea messageText = new JTextArea(3, 10);
	LocalizedTextArea infoText = new LocalizedTextArea(Strings.getDefaultStrings(),
    "P4LBrowser.WelcomeMessage", 3, 10);
	GridBagConstraints mainPanelConstraints;
	
	/**
	 * An Action that fires the actionListeners.
	 */
	Action addAction = new AbstractAction() {
	  public void actionPerformed(ActionEvent e) {
	  	fireActionListeners();
	  }
	};
	
	/**
	 * Used to insure that all components have been created before we try to
	 * access them.
	 */
	boolean initialized = false;
	
	/**
	 * Builds a browser that loads the main categories and waits for user input.
	 */
	public P4LBrowser(boolean showCloseButton, boolean showInsertButton) {
		super(new GridBagLayout());
		
		tree.setPreferredSize(new Dimension(200, 400));
		
		// Build the search panel
		JPanel upper = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0; gbc.gridy = 0;
		gbc.anchor = gbc.WEST;
		gbc.fill = gbc.NONE;
		gbc.weightx = 0;
		gbc.weighty = 1;
		gbc.insets = new Insets(10, 10, 10, 10);
		upper.add(new LocalizedLabel(Strings.getDefaultStrings(), "P4LBrowser.SearchFieldLabel"), gbc);
		gbc.gridx++;
		gbc.fill = gbc.HORIZONTAL;
		gbc.weightx = 1;
		upper.add(searchField, gbc);
		gbc.gridx++;
		gbc.fill = gbc.NONE;
		gbc.weightx = 0;
		gbc.anchor = gbc.CENTER;
		upper.add(searchButton, gbc);
		gbc.gridy++;
		gbc.gridx = 0;
		gbc.gridwidth = gbc.REMAINDER;
		gbc.fill = gbc.HORIZONTAL;
		upper.add(infoText, gbc);
		
		// Set up the main panel
		gbc.gridx = 0; gbc.gridy = 0;
		gbc.fill = gbc.HORIZONTAL;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.gridwidth = gbc.REMAINDER;
		add(upper, gbc);
		gbc.gridy++;
		gbc.fill = gbc.BOTH;
		gbc.weightx = 10;
		gbc.weighty = 10;
		add(mainPanel, gbc);

		// Build the lower panel with spinner and insert button
		gbc.gridy++;
		gbc.fill = gbc.HORIZONTAL;
		gbc.weighty = 0;
		gbc.weightx = 1;
		gbc.anchor = gbc.WEST;
		gbc.gridwidth = gbc.REMAINDER;
		gbc.insets = new Insets(2,2,2,2);
		JPanel lowerPanel = new JPanel(new GridBagLayout());
		add(lowerPanel, gbc);
		gbc.gridx = 0; gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.anchor = gbc.WEST;
		gbc.fill = gbc.BOTH;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(5,5,5,5);
		lowerPanel.add(spinner, gbc);
		gbc.gridx++;
		gbc.weightx = 1;
    gbc.fill = gbc.HORIZONTAL;
		lowerPanel.add(indicatorLabel, gbc);
		if (showInsertButton) {
			gbc.gridx++;
			gbc.anchor = gbc.EAST;
			gbc.weightx = 0;
			gbc.fill = gbc.NONE;
			LocalizedButton selectButton = new LocalizedButton(insertButtonText);
			lowerPanel.add(selectButton, gbc);
			selectButton.addActionListener(addAction);
		}
		if (showCloseButton) {
			gbc.gridx++;
			gbc.anchor = gbc.EAST;
			gbc.weightx = 0;
			gbc.fill = gbc.NONE;
			LocalizedButton closeButton = new LocalizedButton(Strings.getDefaultStrings(),
          "P4LBrowser.CloseBrowser");
			lowerPanel.add(closeButton, gbc);
			closeButton.addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent e) {
			  	Window browser = SwingUtilities.getWindowAncestor((Component)e.getSource());
			  	browser.setVisible(false);
			  }
			});
		}
		
		// Initialize the main panel settings
		gbc.gridx = 0; gbc.gridy = 0;
		gbc.fill = gbc.BOTH;
		gbc.weightx = 10;
		gbc.weighty = 10;
		gbc.insets = new Insets(10, 10, 10, 10);
		// Cloned so that later changes to gbc do not alter the constraints reused whenever
		// mainPanel is refilled.
		mainPanelConstraints = (GridBagConstraints)gbc.clone();

		

		// set up the tree
		tree.setCellRenderer(new DefaultTreeCellRenderer() {
		  public Icon getLeafIcon() { return null; }
		  public Icon getClosedIcon() { return null; }
		  public Icon getOpenIcon() { return null; }
		  public Component getTreeCellRendererComponent(
		      JTree tree,
		      Object value,
		      boolean selected,
		      boolean expanded,
		      boolean leaf,
		      int row,
		      boolean hasFocus) {
		    return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		  }
		});
		
		splitPane.setOneTouchExpandable(true);
		splitPane.setContinuousLayout(true);
		splitPane.setDividerLocation(.2);
 
    gbc.gridx = 0; gbc.gridy = 0;
    gbc.fill = gbc.HORIZONTAL;
    gbc.weightx = 1;
    messagePanel.add(messageText, gbc);
    
    messageText.setEditable(false);
    messageText.setOpaque(false);
    messageText.setLineWrap(true);
    messageText.setWrapStyleWord(true);
    messageText.setFont(new Font("Default", Font.PLAIN, 12));

		infoText.setEditable(false);
		infoText.setOpaque(false);
		infoText.setLineWrap(true);
		infoText.setWrapStyleWord(true);
		infoText.setTabSize(3);
		infoText.setFont(new Font("Default", Font.PLAIN, 12));
		
		Dimension prefSize = new Dimension(400, 300);
		splitPane.setPreferredSize(prefSize);
		splitPane.setMinimumSize(prefSize);
		// This address equals categoryBase, so loadPage sends it to loadTree, which loads the
		// category tree in the background.
		loadPage("http://www.pics4learning.com/query.xml?category=root");
		
		ActionListener searchActionListener = new ActionListener() {
		  public void actionPerformed(ActionEvent e) {
		  	Thread loadThumbs = new Thread(p4lThreads, "Searching Pics4Learning") {
		  		public void run() {
		  			searchFor(searchField.getText());
		  		}
		    };
		    startThread(loadThumbs);
		  }
		};
		searchField.addActionListener(searchActionListener);
		searchButton.addActionListener(searchActionListener);
		
		// Set up the expansion listener so that the tree knows its own height.
		tree.addTreeExpansionListener(new TreeExpansionListener() {
		  public void treeCollapsed(TreeExpansionEvent e) {
		    resetTreeSize();
		  }
		  public void treeExpanded(TreeExpansionEvent e) {
        resetTreeSize();
		  }
		});
		
		tree.addTreeSelectionListener(new TreeSelectionListener() {
		  public void valueChanged(TreeSelectionEvent e) {
		  	if (tree.getSelectionCount() == 0) return;
		  	Thread changeThumbs = new BrowserThread(p4lThreads, "Loading Thumbnails") {
		  		public void run() {
		  			String urlString = null;
		  			try {
		  			DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getSelectionPath().getLastPathComponent();
		  			// A node whose parent is the hidden root is a category. Any deeper node is
		  			// queried as a subcategory of its parent. For example: categoryQueryBase +
		  			// "Animals" + "&subcategory=" + "Birds".
		  			if (node.getParent() != rootNode) {
				  		String category = ((DefaultMutableTreeNode)node.getParent()).toString();
				  		String subcategory = node.toString();
				  		urlString = categoryQueryBase + URLEncoder.encode(category, "UTF-8") + subcategoryQuery + URLEncoder.encode(subcategory, "UTF-8");
		  			} else {
		  				String category = node.toString();
		  				urlString = categoryQueryBase + URLEncoder.encode(category, "UTF-8");
		  			}
		  			lastLoadCalled = System.currentTimeMillis();
		  			loadThumbnails(urlString, new LoadingCancellable(lastLoadCalled));
		  			showPanels();
		  			} catch (Exception ex) {
		  			  showErrorPanel(urlString, ex, true);
		  			}
		  		}
		    };
		    startThread(changeThumbs);  	
		  }
		});
		
		initialized = true;
	}
	
	public void addActionListener(ActionListener l) {
		actionListeners.add(l);
	}
	
	public void removeActionListener(ActionListener l) {
		actionListeners.remove(l);
	}
	
	/**
	 * Fires the action listeners once for every selected image.
	 * 
	 * @see com.t4l.swing.P4LBrowser#fireActionListeners(java.awt.event.ActionEvent)
	 */
	protected void fireActionListeners() {
		// Fires one event per selected thumbnail. The command string is the button text.
		for (int i = 0; i < thumbPanel.getComponentCount(); i++) {
			if (!(thumbPanel.getComponent(i) instanceof ImageButton))
				continue;
			ImageButton imageButton = (ImageButton)thumbPanel.getComponent(i);
			if (imageButton.isSelected()) {
				fireActionListeners(new ActionEvent(imageButton, 0
          , imageButton.getText()));
			}
		}
	}
	
	protected void fireActionListeners(ActionEvent e) {
		for (int i = 0; i < actionListeners.size(); i++) {
			((ActionListener)actionListeners.get(i)).actionPerformed(e);
		}
	}
	
	public void searchFor(String query) {
		// Clearing the selection keeps the tree from pointing at a category while search results
		// are shown.
		tree.setSelectionRows(new int[0]);
		try {
			loadPage(queryBase + URLEncoder.encode(query, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			ErrorManager.println(e);
		}
	}
	
	long lastLoadCalled = 0;
	
	public boolean loadPage(String address) {
		try {
			// The stamp is taken before the cancellable is built, so every earlier
			// LoadingCancellable sees a later time and stops at its next check.
			lastLoadCalled = System.currentTimeMillis();
			mainPanel.removeAll();
			mainPanel.add(splitPane, mainPanelConstraints);
			loadPage(new URL(address), new LoadingCancellable(lastLoadCalled));
			
			return true;
		} catch (Exception e) {
			// A failure on the category list takes over the whole main area. Other failures are
			// confined to the right half.
			showErrorPanel(address, e, !address.startsWith(categoryBase));			
		}
		return false;
	}
	
	public boolean loadPage(URL url, Cancellable cancel) {
		// Only the exact category list URL builds the tree. Every other URL is treated as a
		// thumbnail listing.
		if (url.toString().equals(categoryBase))
			loadTree(url, cancel);
		else {
			try {
				// The String overload is tried first because it escapes spaces. If that text does
				// not form a valid URL, the URL object is used as given.
				loadThumbnails(url.toString(), cancel);
			} catch (MalformedURLException e) {
				loadThumbnails(url, cancel);
			}
		}
		return true;
	}

	public void showErrorPanel(String address, Exception e, boolean showInRightHalfOnly) {
		ErrorManager.println(e);
		showMessage(Strings.getDefaultStrings().get("P4LBrowser.ErrorLoadingPageMessage"), showInRightHalfOnly);
	}
	
	public void showMessage(String message, boolean showInRightHalfOnly) {
		messageText.setText("\n" + message);
	  // A message for the whole main area replaces it. A right-half message restores the split
	  // pane and places the text in the thumbnail area.
	  if (!showInRightHalfOnly) {
	  	mainPanel.removeAll();
			mainPanel.add(messageText, mainPanelConstraints);
			mainPanel.repaint();
	  } else {
	  	showPanels();
	  	thumbPanel.removeAll();
	  	thumbPanel.add(messageText);
	  }
	}
	
	public void showPanels() {
  	// Does nothing when the split pane is already showing, so repeated calls during loading do not
  	// rebuild the layout.
  	if (!mainPanel.isAncestorOf(splitPane)) {
			mainPanel.removeAll();
			mainPanel.add(splitPane, mainPanelConstraints);
			mainPanel.repaint();
			splitPane.revalidate();
		  resetTreeSize();
  	}
	}

	protected void resetTreeSize() {
	  Dimension treeSize = tree.getPreferredSize();
	  // The height is rows times row height. For example, 20 rows at 18 px gives 360. A row height
	  // of 0 means rows vary in height, so 15 px per row is used instead.
	  treeSize.height = tree.getRowCount() * tree.getRowHeight();
	  if (treeSize.height == 0)
	    treeSize.height = tree.getRowCount() * 15;
	  tree.setPreferredSize(treeSize);
	  // The scroll step is a tenth of the visible height, but never less than 5. For example, a
	  // 400 px pane gives 40.
	  leftPanel.getVerticalScrollBar().setUnitIncrement(Math.max(5, leftPanel.getHeight() / 10));
	  leftPanel.revalidate();		
	}
	
	protected void loadTree(URL url, Cancellable cancellable) {
	  try {
	  	tree.setRootVisible(false);
	  	tree.setShowsRootHandles(true);
	  	Thread loadTree = new BrowserThread(p4lThreads, "Loading Main Categories") {
	  		public void run() {
			  	BufferedReader br = null;
		  		try {
						// Each load builds a fresh root. The model is created only on the first
						// load and simply re-rooted after that.
						rootNode = new DefaultMutableTreeNode("Categories");
						if (treeModel == null) {
				  		treeModel = new DefaultTreeModel(rootNode);
				  		tree.setModel(treeModel);
						}
				  	treeModel.setRoot(rootNode);
			  		DefaultMutableTreeNode category = null;
			  		DefaultMutableTreeNode subcategory = null;
			  		
			  		String line;
			  		int categoryCtr = 0;
			  		int subcategoryCtr = 0;
			  		
			  		br = new BufferedReader(new InputStreamReader(url.openStream()));
			  		line = br.readLine();
			  		while (line != null) {
			  			line = line.trim();
			  			if (cancellable != null && cancellable.isCancelled())
			  				return;
			  			if (line.startsWith("<category")) {
					  		category = new DefaultMutableTreeNode(parseTag(line), true);
					  		// The running counters keep categories, and subcategories within each
					  		// category, in the order the server lists them.
					  		treeModel.insertNodeInto(category, rootNode, categoryCtr++);
					  		subcategoryCtr = 0;
					  		TreePath treePath = new TreePath(category.getPath());
					  		tree.scrollPathToVisible(treePath);
			  			} else if (line.startsWith("<subcategory")) {
					  		subcategory = new DefaultMutableTreeNode(parseTag(line), true);
					  		treeModel.insertNodeInto(subcategory, category, subcategoryCtr++);
			  			} 		
			  			showPanels();
				  		line = br.readLine();
			  		}
		  		} catch (Exception e) {
		  			ErrorManager.println(e);
		  			showConnectionError(false);
		  		} finally {
		  			if (br != null) {
		  				try {
		  					br.close();
		  				} catch (Exception e) {
		  				}
		  			}
		  			resetTreeSize();
		  			mainCategoriesLoaded = true;
		  			stopSpinner();
		  		}
	  		}
	  	};
	  	spinner.start();
	  	indicatorLabel.setText(Strings.getDefaultStrings().get("P4LBrowser.LoadingMainCategoriesMessage"));
			startThread(loadTree);
			tree.setModel(treeModel);
	  } catch (Exception e) {
	    ErrorManager.println(e);
	  }
	}
	
	public void loadThumbnails(String urlString, Cancellable cancellable) throws MalformedURLException {
		// Spaces become %20 so that category names with spaces still form a URL.
		urlString = MiscIO.replaceText(urlString, " ", "%20");
		urlString = MiscIO.replaceText(urlString, "'", "\\'");  	
		loadThumbnails(new URL(urlString), cancellable);
	}
	
	public void loadThumbnails(URL url, Cancellable cancellable) {
    BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(url.openStream()));
			
			spinner.start();
			indicatorLabel.setText(Strings.getDefaultStrings().get("P4LBrowser.LoadingThumbnailsMessage"));
  		String line;
  		line = br.readLine();
  		// Clear the thumbPanel, unless a newer load has replaced this one while it waited
  		if (cancellable != null && cancellable.isCancelled())
  			return;
  		SwingUtilities.invokeLater(new Runnable() {
  			public void run() {
	  			thumbPanel.removeAll();
	  			thumbPanel.repaint();
	  			rightPanel.getVerticalScrollBar().setValue(0);
  			}
  		});
  		while (line != null) {
  			line = line.trim();
  			if (line.startsWith("<image>")) {
  				String group = "";
  				// After an <image> line, every following line up to </image> is gathered, one
  				// trimmed line per row, into a single block for parseKeys.
  				line = br.readLine().trim();
  				while (line != null && !line.startsWith("</image>")) {
  					group += line + "\n";
  					line = br.readLine();
  					if (line != null)
  						line = line.trim();
  				}
  				// Cancellation is checked once per complete image block, so a load replaced by a
  				// newer one stops adding thumbnails.
  				if (cancellable != null && cancellable.isCancelled())
  					return;
  				addThumbnail(group);
  			}
  			line = br.readLine();
  		}
		} catch (ConnectException e) {
			// A refused connection is reported in the right half with the system's message. Other
			// errors are only logged.
			showMessage(Strings.getDefaultStrings().get("P4LBrowser.Pics4LearningAccessError1")
          + "\n" + e.getLocalizedMessage() + "\n\n\n"
          + Strings.getDefaultStrings().get("P4LBrowser.Pics4LearningAccessError2"), true);
		} catch (Exception e) {
			ErrorManager.println(e);  		
  	} finally {
  		if (br != null) {
  			try {
  				br.close();
  			} catch (Exception e) {
  			}
  		}
			stopSpinner();
		}
	}
	
	Thread idleWatcher = null;
	
	private void startThread(Thread thread) {
		thread.start();

		// Build another thread that will display the connection error message if
		// the system becomes inactive for a certain length of time.
		if (idleWatcher == null || !idleWatcher.isAlive()) {
			idleWatcher = new Thread(p4lThreads, "Activity Monitor") {
				public void run() {
					boolean componentsReady = false;

					// early on we might be trying to access an uninitialized component,
					// but if we wait a little longer it should fix itself.
					while (!initialized || !componentsReady) {
						try { Thread.sleep(100); } catch (InterruptedException e) { Thread.yield(); }
						try {
							if (thumbPanel != null && tree != null)
								componentsReady = true;
						} catch (Exception e) {
							ErrorManager.println(e);
							componentsReady = false;
						}
					}

					// Check to see if anything comes out of the server.
					long lastLoaded = System.currentTimeMillis();
					// The array is sized from activeCount, which is only an estimate, so it is
					// regrown whenever the group reports more threads than it holds.
					Thread[] threads = new Thread[p4lThreads.activeCount()];
					// Starts at 1 so the loop runs at least once. The loop then keeps running only
					// while some BrowserThread is alive in the group.
					int ctr = 1;
					while (ctr > 0) {
						if (p4lThreads.activeCount() > threads.length)
							threads = new Thread[p4lThreads.activeCount()];
						// Only the first n slots hold live threads; the rest may be left from an
						// earlier pass.
						int n = p4lThreads.enumerate(threads);
						ctr = 0;
						for (int i = 0; i < n; i++) {
							// Only BrowserThread instances keep the watcher alive. The plain
							// search Thread built in the constructor is not counted.
							if (threads[i] instanceof BrowserThread)
								ctr++;
						}
						try {
							if (thumbPanel != null && tree != null &&
	  							(thumbPanel.getComponentCount() > 0 ||
	  									tree.getModel().getChildCount(tree.getModel().getRoot()) > 0)) {
								lastLoaded = System.currentTimeMillis();
							}
						} catch (NullPointerException e) {}  // Couldn't tell if it is loaded...

						// With 2500 ms as the threshold, the error is shown when a BrowserThread
						// has been running for over 2500 ms while both the thumbnail panel and the
						// tree stayed empty. The check runs every 1250 ms.
						if (ctr > 0 && System.currentTimeMillis() - lastLoaded > thresholdErrorWait) {
							showConnectionError(true);
						}
						try { Thread.sleep(thresholdErrorWait / 2); } catch (InterruptedException e) { Thread.yield(); }
					}
				}
	    };
	    idleWatcher.start();
		}
	}
	
  protected void showConnectionError(boolean addPreviousTotalError) {
  	infoText.setText(Strings.getDefaultStrings().get("P4LBrowser.Pics4LearningConnectionErrorMessage"));
    showMessage(Strings.getDefaultStrings().get("P4LBrowser.Pics4LearningConnectionError1a") + "\n\n"
        + Strings.getDefaultStrings().get("P4LBrowser.Pics4LearningConnectionError1b") + "\n\n"
        + Strings.getDefaultStrings().get("P4LBrowser.Pics4LearningConnectionError2") + "\n\n"
        + Strings.getDefaultStrings().get("P4LBrowser.Pics4LearningConnectionError3"), addPreviousTotalError);
		
  }
	
	public void stopSpinner() {
		spinner.stop();
		// The status label is cleared only once the spinner reports it is no longer running.
		if (!spinner.isRunning()) {
			indicatorLabel.setText(" ");
		}
	}
	
	protected String parseTag(String tag) {
		try {
			// Returns the text between the first two double quotes, for example "Animals" from
			// <category name="Animals">. With no quotes, the second substring throws and null is
			// returned.
			String n = tag.substring(tag.indexOf("\"") + 1);  	
			n = n.substring(0, n.indexOf("\""));
			return n;
		} catch (Exception e) {
			return null;
		}
	}

	public static String encodeURL(String urlString) {
		StringBuffer url = new StringBuffer();
		for (int i = 0; i < urlString.length(); i++) {
			char c = urlString.charAt(i);
			if (Character.isLetterOrDigit(c)
			    || c == '/'
			    || c == ':'
			    || c == '.'
			    || c == '?'
			    || c == '&'
			    || c == '_'
			    || c == '=')
				url.append(c);
			else if (c != '\r')
				url.append("%" + Integer.toHexString(c));
		}
		return url.toString();
	}
	
	public String translateURL(URL url, boolean noCode) {
		String urlString = url.toString();
		if (urlString.startsWith(categoryQueryBase)) {
			urlString = urlString.substring(categoryQueryBase.length());
  		byte[] text = urlString.getBytes();
  		for (int i = 0; i < text.length; i++) {
  			if (i == 0 || text[i - 1] == ' ') {
  				text[i] = (byte)Character.toUpperCase((char)text[i]);
  			}
  		}
			return new String(text);
		} else if (urlString.startsWith(queryBase)) {
			urlString = urlString.substring(queryBase.length());
  		// The base URL is removed and the first letter of each word is capitalized. For example,
  		// "red fox" becomes "Red Fox".
  		byte[] text = urlString.getBytes();
  		for (int i = 0; i < text.length; i++) {
  			if (i == 0 || text[i - 1] == ' ') {
  				text[i] = (byte)Character.toUpperCase((char)text[i]);
  			}
  		}
  		urlString = new String(text);
  		return new String(Strings.getDefaultStrings().get("P4LBrowser.SearchForMessage")
      + urlString);
		}
		return null;
	}
	
	public void addThumbnail(String imageKeys) {
		synchronized (thumbPanel) {
			// A one-element array lets the final reference be used inside the Runnable and still
			// be read in the catch block.
			final JComponent[] buttons = new JComponent[1];
			try {
				buttons[0] = parseKeys(imageKeys);

				// We need to do this in the swing thread for multithreading to
				// work correctly.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						thumbPanel.add(buttons[0]);
						thumbPanel.validate();
						// Other runnables may have appended components, so the search walks back
						// from the end to find this button's actual position.
						int ctr = thumbPanel.getComponentCount() - 1;
						while (thumbPanel.getComponent(ctr) != buttons[0])
							--ctr;
						// Chains focus from the previous thumbnail to this one, so keyboard focus
						// follows display order. The first component has no predecessor.
						if (ctr > 0)
							((JComponent)thumbPanel.getComponent(ctr - 1)).setNextFocusableComponent(thumbPanel.getComponent(ctr));
						rightPanel.getVerticalScrollBar().setUnitIncrement(Math.max(5, rightPanel.getHeight() / 10));
					}
				});
			} catch (Exception e) {
				if (buttons[0] == null) {
					System.err.println("Error parsing the following information:\n************\n"
              + imageKeys + "\n");
				} else {
					System.err.println("Error loading the image \""
              + buttons[0].getClientProperty("src") + "\":");
				}
				ErrorManager.println(e);
			}
		}
	}

	public String parseProperty(ImageButton button, String keyString, String defaultValue) {
		String property = (String)button.getClientProperty(keyString);
		// A missing or blank property falls back to defaultValue.
		if (property == null || property.trim().length() == 0)
			property = defaultValue;
		return property;
	}
	
	protected IBListener imageButtonListener = new IBListener();

	class IBListener extends MouseAdapter implements FocusListener {
		public void focusGained(FocusEvent e) {
			// Scroll the focused thumbnail into view.
			JViewport viewport = rightPanel.getViewport();
			Point pt = e.getComponent().getLocation();
			if (!viewport.getViewRect().contains(pt.x, pt.y))
				viewport.setViewPosition(pt);
		}

		public void focusLost(FocusEvent e) {}

		public void mousePressed(MouseEvent e) {
			ImageButton button = ((ImageButton)e.getSource());
			String info = "";
			info += "\n" + Strings.getDefaultStrings().get("P4LBrowser.ImageNameLabel"
          , parseProperty(button, "name", "untitled"))
          + " (" + parseProperty(button, "width", " ?") + " x "
          + parseProperty(button, "height", " ?") + " pixels).";
			info += "\n" + Strings.getDefaultStrings().get("P4LBrowser.PhotographerLabel"
          , parseProperty(button, "photographer", "unknown")) + ". "
          + "\t" + Strings.getDefaultStrings().get("P4LBrowser.DateLabel",
          parseProperty(button, "date", "unknown")) + ".";
			info += "\n" + Strings.getDefaultStrings().get("P4LBrowser.LocationLabel"
          , parseProperty(button, "location", "unknown")) + ".";
			info += "\n" + Strings.getDefaultStrings().get("P4LBrowser.DescriptionLabel"
          , parseProperty(button, "caption", ""));
			infoText.setText(info);
			// A double click inserts this image directly, whether or not it is selected.
			if (e.getClickCount() > 1)
				fireActionListeners(new ActionEvent(button, 0, button.getLabel()));
		}
	}

	/**
	 * Builds an ImageButton based on the information in the given string.  Expects
	 * lines something like the following:
	 * 
	 * <property>values</property>
	 * 
	 * with, among others,
	 *      thumbsrc: the source URL for the thumbnail <br>
	 *    thumbwidth: the width of the thumbnail in pixels <br>
	 *   thumbheight: the height of the thumbnail in pixels <br>
	 *          name: the title of the image <br>
	 *       caption: a description of the photograph <br>
	 *          date: date of shooting <br>
	 *      location: where the photograph was taken <br>
	 *  photographer: who took the photograph <br>
	 *         width: the width of the image in pixels <br>
	 *        height: the height of the image in pixels
	 *          
	 * @param keys The information as a string.
	 * @return The ImageButton that has all relevant information appended.
	 */
	public ImageButton parseKeys(String keys) {
		try {
			Hashtable imageParameters = new Hashtable();
			BufferedReader keysStream = new BufferedReader(new StringReader(keys));
			String line = keysStream.readLine();
			String key = null;
			String token = null;
			String data = "";
			while (line != null) {
				data += line;
				data = data.trim();
				// A key is read only at the start of a tag. The text after it builds up across
				// lines, joined with no separator, until the matching closing tag appears. For
				// example, "<name>Oak" followed by "tree</name>" gives name = "Oaktree".
				if ((key == null) && (data.charAt(0) == '<')) {
					data = data.substring(1);
					key = data.substring(0, data.indexOf(">"));
					data = data.substring(key.length() + 1);
				}
				if (data.indexOf("</" + key + ">") != -1) {
				  token = data.substring(0, data.indexOf("</" + key + ">"));
				  if (token.startsWith("http:/"))
				    token = MiscIO.replaceText(token, " ", "%20");
				  imageParameters.put(key, token);
					data = ""; key = null;
				}

				line = keysStream.readLine();
			}
			// A block without thumbwidth or thumbheight fails here with NumberFormatException.
			// addThumbnail catches it and logs the raw block.
			int w = Integer.parseInt((String)imageParameters.get("thumbwidth"));
			int h = Integer.parseInt((String)imageParameters.get("thumbheight"));
			ImageButton button = new ImageButton((String)imageParameters.get("thumbsrc")
          , (String)imageParameters.get("name")
					, w, h, p4lThreads);
			button.addMouseListener(imageButtonListener);
			// Enter on a focused thumbnail runs addAction, which fires once for every selected
			// thumbnail.
			button.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), addAction);
			button.getActionMap().put(addAction, addAction);
			Enumeration e = imageParameters.keys();
			while (e.hasMoreElements()) {
				String keyValue = (String)e.nextElement();
				button.putClientProperty(keyValue, imageParameters.get(keyValue));
			}
			button.setToolTipText(parseProperty(button, "caption", ""));
			button.addFocusListener(imageButtonListener);
			return button;
		} catch (IOException e) {
			ErrorManager.println(e);
			throw new RuntimeException(Strings.getDefaultStrings().get("P4LBrowser.ImageInformationError"));
		}
		
	}
	
	/**
	 * A marker type: the activity monitor counts only threads of this class when deciding whether
	 * loading is still in progress.
	 */
	class BrowserThread extends Thread {
		public BrowserThread(ThreadGroup tg, String s) {
			super(tg, s);
		}
		
		public String toString() {
			String sup = super.toString();
			return "Browser " + sup;
		}
	}
	
	class LoadingCancellable implements Cancellable {
		long startedAt;
		boolean cancelled = false;
		
		public LoadingCancellable(long startTime) {
			startedAt = startTime;
		}
		
		public void cancel() {
			cancelled = true;
		}
		
		public boolean isCancelled() {
			// Only the newest load counts: each loadPage call stamps lastLoadCalled, so a load
			// started at 1000 ms reads as cancelled once another starts at 1500 ms. Two calls in
			// the same millisecond do not cancel each other.
			if (lastLoadCalled > startedAt || cancelled)
				return true;
			return false;
		}
	}
}
