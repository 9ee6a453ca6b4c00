/*
 * A modal Swing dialog for keeping a list of remote accounts and editing the host, user, password,
 * port, timeout and starting directory of the one selected. Subclasses supply the localized text,
 * the stored account ids and the account objects, and the base class builds the site table, two
 * editor tabs and the OK/Cancel row in init(). The list is always rebuilt from getStoredAccounts()
 * by updateSitesList(), so row i of the table and element i of sites refer to the same account.
 * Selection, cell edits and mouse clicks route through three listeners that share currentSite and
 * the adjustingControls flag. Leaving a site writes the editor fields back into it via saveSite.
 */
package com.t4l.io.remote;

import com.t4l.OSTricks;
import com.t4l.awt.MiscAWT;
import com.t4l.image.ImageUtilities;
import com.t4l.swing.FileLabel;
import com.t4l.swing.IntegerPanel;
import com.t4l.util.Strings;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public abstract class RemoteSiteManager extends JDialog {

  public abstract Strings getStrings();

  public abstract String getSimpleName();

  /**
   * updateSitesList reads only the keys ending in ".id" and parses each value with Long.parseLong,
   * so those values must be decimal numbers or a NumberFormatException escapes.
   */
  public abstract Properties getStoredAccounts();

  /**
   * Every text key is formed as this prefix plus a fixed suffix with no separator in between, so
   * any separator must be part of the prefix itself.
   */
  public abstract String getStringsPrefix();

  /**
   * Localized captions read once in init() and used when the controls are built, so they must be
   * set before listPanel, accountPanel and buttonsPanel run.
   */
  String title;
  String hostTitle;
  String userTitle;
  String passTitle;
  String rememberPassTitle;

  protected String portTitle;

  protected String timeoutTitle;

  protected String initialDirTitle;

  String newButtonTitle;
  String copyButtonTitle;
  String deleteButtonTitle;

  String tabsLabelGeneral;
  String tabsLabelAdvanced;

  String okButtonTitle;
  String cancelButtonTitle;

  String defaultSiteName;
  String defaultCopySiteSuffix;
  String errorPortNotANumber;
  String errorTimeoutNotANumber;

  JFrame frame;
  /**
   * Accounts in display order, sorted with Collections.sort; the listeners index it with table row
   * numbers, so it must be rebuilt together with the table model.
   */
  Vector sites = new Vector();
  JTable sitesTable;
  JTextField hostField;
  JTextField userField;
  JPasswordField passField;
  JCheckBox rememberPasswordCheckbox;
  JTabbedPane tabs;

  protected IntegerPanel portField;
  protected IntegerPanel timeoutField;

  protected JTextField initialDirField;

  JButton newButton;
  JButton copyButton;
  JButton deleteButton;
  JButton okButton;
  JButton cancelButton;
  /**
   * The account whose values the editor fields currently show and into which saveSite writes them;
   * null when no site is loaded.
   */
  RemoteAccount currentSite;
  /**
   * Set while controls are changed by code, so the model, mouse and selection listeners neither
   * recurse nor save half-cleared fields into an account.
   */
  boolean adjustingControls;
  /**
   * Name cell value from the previous single click; matching it by identity on the next click is
   * what starts in-place editing.
   */
  Object cacheObject;

  /**
   * Copies the editor fields into the account; the field shows seconds but the account stores
   * milliseconds, so 30 in the field becomes 30000.
   */
  protected void saveSite(RemoteAccount info) {
    if (info == null)
      return;
    info.setHost(this.hostField.getText());
    info.setUser(this.userField.getText());
    String p = new String(this.passField.getPassword());
    info.setRememberPass(this.rememberPasswordCheckbox.isSelected());
    info.setPassword(p);
    info.setPort(this.portField.getInt());
    info.setTimeout(this.timeoutField.getInt() * 1000);
    info.setDefaultDir(this.initialDirField.getText());
  }

  /**
   * Inverse of saveSite; the timeout uses integer division, so a stored 45500 ms shows as 45 and
   * is saved back as 45000 on the next save.
   */
  protected void loadSite(RemoteAccount info) {
    this.hostField.setText(info.getHost());
    this.userField.setText(info.getUser());
    String p = info.getPassword();
    this.passField.setText(p);
    this.rememberPasswordCheckbox.setSelected(info.getRememberPass());
    this.portField.setInt(info.getPort());
    this.timeoutField.setInt(info.getTimeout() / 1000);
    this.initialDirField.setText(info.getDefaultDir());
    this.setEditable(true);
  }

  /**
   * Disables the editors when no site is selected, so typed values have no account to land in.
   */
  protected void setEditable(boolean b) {
    this.hostField.setEnabled(b);
    this.userField.setEnabled(b);
    this.passField.setEnabled(b);
    this.rememberPasswordCheckbox.setEnabled(b);
    this.portField.setEnabled(b);
    this.timeoutField.setEnabled(b);
    this.initialDirField.setEnabled(b);
    this.tabs.setEnabled(b);
  }

  /**
   * Runs init(), and so calls the abstract getters, before any subclass field initializer has run.
   * Implementations of getStrings, getStringsPrefix, getStoredAccounts and getAccount must not
   * depend on subclass fields. The editors are enabled once refresh() has loaded a site.
   */
  public RemoteSiteManager(JFrame frame) throws HeadlessException {
    super(frame);
    this.frame = frame;
    title = getStrings().getString(getStringsPrefix()+"DialogTitle");
    this.setTitle(title);
    // Modal, so setVisible(true) blocks its caller until OK or Cancel hides the dialog.
    this.setModal(true);
    this.setResizable(false);
    init();
    this.pack();
    this.pack();
    this.setLocationRelativeTo(null);
    setEditable(currentSite != null);
  }

  public JFrame getFrame() {
    return frame;
  }

  /**
   * Clears the fields first, so with an empty list no values from an earlier site remain. Then it
   * selects row 0. The selection listener may already load it, but it skips reloading an account
   * equal to currentSite, so the explicit load covers that case. adjustingControls stops the
   * listener from saving the blanked fields into the old site.
   */
  public void refresh() {
    adjustingControls = true;
    updateSitesList();
    tabs.setSelectedIndex(0);
    this.hostField.setText("");
    this.userField.setText("");
    this.passField.setText("");
    if (sites.size() > 0) {
      this.sitesTable.setRowSelectionInterval(0, 0);
      currentSite = (RemoteAccount) sites.get(0);
      loadSite(currentSite);
    }
    adjustingControls = false;
  }

  /**
   * The text fields, the password field and the IntegerPanels are created before listPanel and
   * accountPanel, because those methods attach tooltips to them and place them in the layout.
   */
  protected void init() {
    title = getStrings().getString(
        getStringsPrefix()+"DialogTitle");
    hostTitle = getStrings().getString(
        getStringsPrefix()+"HostLabel");
    userTitle = getStrings().getString(
        getStringsPrefix()+"UsernameLabel");
    passTitle = getStrings().getString(
        getStringsPrefix()+"PasswordLabel");
    rememberPassTitle = getStrings().getString(
        getStringsPrefix()+"RemeberPasswordLabel");

    portTitle = getStrings().getString(
        getStringsPrefix()+"PortLabel");

    timeoutTitle = getStrings().getString(
        getStringsPrefix()+"TimeoutLabel");

    initialDirTitle = getStrings().getString(
        getStringsPrefix()+"InitialDirectoryLabel");

    newButtonTitle = getStrings().getString(
        getStringsPrefix()+"NewSiteLabel");
    copyButtonTitle = getStrings().getString(
        getStringsPrefix()+"CopySiteLabel");
    deleteButtonTitle = getStrings().getString(
        getStringsPrefix()+"DeleteSiteLabel");

    tabsLabelGeneral = getStrings().getString(getStringsPrefix()+"GeneralTabLabel");
    tabsLabelAdvanced = getStrings().getString(getStringsPrefix()+"AdvancedTabLabel");

    okButtonTitle = getStrings().getString(getStringsPrefix()+"OKLabel");
    cancelButtonTitle = getStrings()
        .getString(getStringsPrefix()+"CancelLabel");
    defaultSiteName = getStrings()
        .getString(getStringsPrefix()+"NewSiteDefaultName");
    defaultCopySiteSuffix = getStrings()
        .getString(getStringsPrefix()+"CopiedSiteDefaultSuffix");
    errorPortNotANumber = getStrings()
        .getString(getStringsPrefix()+"PortInputNotANumber");
    errorTimeoutNotANumber = getStrings().getString(
        getStringsPrefix()+"TimeoutInputNotANumber");
    hostField = new JTextField();
    userField = new JTextField();
    passField = new JPasswordField();
    passField.setFont(hostField.getFont());
    rememberPasswordCheckbox = new JCheckBox(this.rememberPassTitle);
    // On Mac the checkbox text is set to 10 points, derived from its current font.
    if ( OSTricks.usingMac )
      rememberPasswordCheckbox
          .setFont(rememberPasswordCheckbox.getFont().deriveFont(10.0f));
    portField = new IntegerPanel(0, 50000, 21, 1);
    timeoutField = new IntegerPanel(0, 60, 30, 1);
    initialDirField = new JTextField();
    // The tabs get the list panel's preferred size, so both halves of row 0 match. The button row
    // below spans both columns and sits to the right.
    JPanel lPanel = listPanel();
    JTabbedPane aPanel = accountPanel();
    aPanel.setPreferredSize(lPanel.getPreferredSize());
    GridBagLayout gbl = new GridBagLayout();
    Container container = getContentPane();
    container.setLayout(gbl);
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.insets = new Insets(5, 5, 5, 5);
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    container.add(lPanel, gbc);
    gbc.gridx++;
    container.add(aPanel, gbc);
    gbc.gridy++;
    gbc.gridx = 0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.gridwidth = 2;
    gbc.anchor = GridBagConstraints.EAST;
    container.add(buttonsPanel(), gbc);
    // Fills the table from stored accounts and loads the first one; the constructor's setEditable
    // call then depends on whether this found a site.
    refresh();
  }

  private JPanel listPanel() {
    // Column 0 holds the folder icon and is read-only; only the name column can be edited.
    DefaultTableModel model = new DefaultTableModel() {
      public boolean isCellEditable(int rowIndex, int mColIndex) {
        if (mColIndex == 0)
          return false;
        return true;
      }
    };
    sitesTable = new JTable(model) {
      // Does the scroll pane setup of JTable but never installs the table header as the column
      // header, so no header row appears above the list.
      protected void configureEnclosingScrollPane() {
        Container p = getParent();
        if (p instanceof JViewport) {
          Container gp = p.getParent();
          if (gp instanceof JScrollPane) {
            JScrollPane scrollPane = (JScrollPane) gp;
            JViewport viewport = scrollPane.getViewport();
            if (viewport == null || viewport.getView() != this) {
              return;
            }
            scrollPane.getViewport().setBackingStoreEnabled(true); 
            scrollPane.setBorder(UIManager.getBorder("Table.scrollPaneBorder"));
          }
        }
      }
    };
    sitesTable.setToolTipText(getStrings().getString(getStringsPrefix()+"ListTip"));
    sitesTable.setCellSelectionEnabled(false);
    sitesTable.setRowSelectionAllowed(true);
    Icon ico = new ImageIcon(FOLDER_IMAGE);
    // Each addColumn call supplies one value, which leaves a single placeholder row;
    // updateSitesList removes it when refresh runs at the end of init.
    model.addColumn("Icon", new Object[] { ico });
    model.addColumn("Name", new Object[] { "" });
    sitesTable.setShowGrid(false);
    sitesTable.setIntercellSpacing(new Dimension(0, 0));
    sitesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    sitesTable.getTableHeader().setResizingAllowed(false);
    sitesTable.getTableHeader().setVisible(false);
    sitesTable.getTableHeader().setEnabled(false);
    sitesTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    TableColumn col = sitesTable.getColumnModel().getColumn(0);
    col.setPreferredWidth(20);
    col.setMinWidth(20);
    col.setMaxWidth(20);
    // The Icon renderer paints the ImageIcon as a picture instead of its toString text, inside a
    // fixed 20-pixel column.
    col.setCellRenderer(sitesTable.getDefaultRenderer(Icon.class));
    col = sitesTable.getColumnModel().getColumn(1);
    DefaultCellEditor editor = new DefaultCellEditor(new JTextField());
    // editing is started by the mouse listener, not by the editor's click count
    editor.setClickCountToStart(99);
    col.setCellEditor(editor);
    Dimension dim = new Dimension(200, 150);
    sitesTable.setPreferredScrollableViewportSize(dim);
    // The model listener renames accounts after cell edits. The mouse listener starts those edits.
    // The selection listener switches the account being edited.
    sitesTable.getModel().addTableModelListener(tableModelListener);
    sitesTable.addMouseListener(mouseAdapter);
    sitesTable.getSelectionModel()
        .addListSelectionListener(listSelectionListener);
    JScrollPane scroll = new JScrollPane(sitesTable);
    scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    scroll
        .setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    scroll.setBackground(Color.white);
    scroll.getViewport().setBackground(Color.white);
    newButton = new JButton(this.newButtonTitle);
    copyButton = new JButton(this.copyButtonTitle);
    deleteButton = new JButton(this.deleteButtonTitle);
    newButton.setToolTipText(getStrings().getString(getStringsPrefix()+"NewButtonTip"));
    copyButton.setToolTipText(getStrings().getString(getStringsPrefix()+"CopyButtonTip"));
    deleteButton.setToolTipText(getStrings().getString(getStringsPrefix()+"DeleteButtonTip"));
    newButton.addActionListener(actionListener);
    copyButton.addActionListener(actionListener);
    deleteButton.addActionListener(actionListener);
    JPanel p = new JPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.gridheight = 1;
    gbc.gridwidth = 3;
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.insets = new Insets(5, 5, 5, 5);
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    p.add(scroll, gbc);
    gbc.gridy++;
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    p.add(newButton, gbc);
    gbc.gridx++;
    p.add(copyButton, gbc);
    gbc.gridx++;
    p.add(deleteButton, gbc);
    MiscAWT.equalizeButtons(new JComponent[] { newButton, copyButton,
        deleteButton });
    return p;
  }

  /**
   * The tabs are kept in a field so refresh can return to the first tab and setEditable can
   * disable them.
   */
  private JTabbedPane accountPanel() {
    tabs = new JTabbedPane();
    tabs.add(tabsLabelGeneral, generalPanel());
    tabs.add(tabsLabelAdvanced, advancedPanel());
    return tabs;
  }

  /**
   * Labels sit in column 0, right-aligned, and fields in column 1 take the spare width. The
   * checkbox spans both columns, and the last empty panel with weighty 1 takes the spare height so
   * the rows stay at the top.
   */
  private JPanel generalPanel() {
    hostField.setToolTipText(getStrings().getString(
        getStringsPrefix()+"FTPFileDialog.HostFieldTip"));
    userField.setToolTipText(getStrings().getString(
        getStringsPrefix()+"FTPFileDialog.UsernameFieldTip"));
    passField.setToolTipText(getStrings().getString(
        getStringsPrefix()+"FTPFileDialog.PasswordFieldTip"));
    rememberPasswordCheckbox
        .setToolTipText(getStrings().getString(
            getStringsPrefix()+"RemeberPasswordCheckboxTip"));
    JPanel p = new JPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.EAST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.gridheight = 1;
    gbc.gridwidth = 1;
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.insets = new Insets(5, 5, 5, 5);
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    p.add(new JLabel(hostTitle), gbc);
    gbc.gridy++;
    p.add(new JLabel(userTitle), gbc);
    gbc.gridy++;
    p.add(new JLabel(passTitle), gbc);
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1.0;
    gbc.gridy = 0;
    gbc.gridx = 1;
    p.add(hostField, gbc);
    gbc.gridy++;
    p.add(userField, gbc);
    gbc.gridy++;
    p.add(passField, gbc);
    gbc.gridy++;
    gbc.gridx = 0;
    gbc.anchor = GridBagConstraints.EAST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.gridwidth = 2;
    p.add(rememberPasswordCheckbox, gbc);
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weighty = 1.0;
    gbc.gridy++;
    p.add(new JPanel(), gbc);
    return p;
  }

  /**
   * Protected so subclasses can supply their own tab. It runs during init, after portField,
   * timeoutField and initialDirField exist, and uses the same label/field grid as generalPanel.
   */
  protected JPanel advancedPanel() {
    portField.setToolTipText(getStrings()
        .getString(getStringsPrefix()+"PortTip"));
    timeoutField.setToolTipText(getStrings().getString(
        getStringsPrefix()+"TimeoutTip"));
    initialDirField.setToolTipText(getStrings().getString(
        getStringsPrefix()+"DefaultDirectoryTip"));
    JPanel p = new JPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.EAST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.gridheight = 1;
    gbc.gridwidth = 1;
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.insets = new Insets(5, 5, 5, 5);
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    p.add(new JLabel(portTitle), gbc);
    gbc.gridy++;
    p.add(new JLabel(timeoutTitle), gbc);
    gbc.gridy++;
    p.add(new JLabel(initialDirTitle), gbc);
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 1.0;
    gbc.gridy = 0;
    gbc.gridx = 1;
    p.add(portField, gbc);
    gbc.gridy++;
    p.add(timeoutField, gbc);
    gbc.gridy++;
    gbc.fill = GridBagConstraints.BOTH;
    p.add(initialDirField, gbc);
    gbc.weighty = 1.0;
    gbc.gridy++;
    p.add(new JPanel(), gbc);
    return p;
  }

  private JPanel buttonsPanel() {
    okButton = new JButton(okButtonTitle);
    cancelButton = new JButton(cancelButtonTitle);
    okButton.addActionListener(actionListener);
    cancelButton.addActionListener(actionListener);
    JPanel p = new JPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.EAST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.gridheight = 1;
    gbc.gridwidth = 1;
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.insets = new Insets(0, 5, 0, 5);
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    p.add(cancelButton, gbc);
    gbc.gridx++;
    p.add(okButton, gbc);
    MiscAWT
        .equalizeButtons(new JComponent[] { cancelButton, okButton });
    return p;
  }

  ActionListener actionListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      Object obj = e.getSource();
      // A name edit still in progress is committed first. That fires a model update, and the
      // rebuild that follows drops the selection, so the row is selected again before the fields
      // are saved.
      if (obj == okButton) {
        if (sitesTable.getCellEditor() != null) {
          int r = sitesTable.getSelectedRow();
          sitesTable.getCellEditor().stopCellEditing();
          sitesTable.setRowSelectionInterval(r, r);
        }
        saveSite(currentSite);
        setVisible(false);
      } else if (obj == cancelButton) {
        setVisible(false);
      } else if (obj == newButton) {
        newSite(null);
      } else if (obj == deleteButton) {
        int r = sitesTable.getSelectedRow();
        if (r >= 0) {
          RemoteAccount curr = (RemoteAccount) sites.get(r);
          curr.delete();
          // Cleared so the deleted account is not the target of saveSite when refresh selects the
          // first remaining row.
          currentSite = null;
          refresh();
        }
      } else if (obj == copyButton) {
        int r = sitesTable.getSelectedRow();
        if (r >= 0) {
          RemoteAccount curr = (RemoteAccount) sites.get(r);
          curr.getName();
          curr = (RemoteAccount) curr.clone();
          updateSitesList();
        }
      }
    }
  };

  /**
   * Stops editing first so a pending edit is not left on a row about to be removed. The model
   * listener is detached while rows are removed and added, so rebuilding does not trigger renames.
   * Accounts for which getAccount returns null are left out.
   */
  private void updateSitesList() {
    if (sitesTable.getCellEditor() != null)
      sitesTable.getCellEditor().stopCellEditing();
    DefaultTableModel model = (DefaultTableModel) sitesTable.getModel();
    model.removeTableModelListener(tableModelListener);
    int rowcount = model.getRowCount();
    if (rowcount > 0) {
      for (int i = rowcount - 1; i >= 0; i--)
        model.removeRow(i);
    }
    sites.clear();
    Properties prefs = getStoredAccounts();
    Enumeration e = prefs.keys();
    while (e.hasMoreElements()) {
      String s = (String) e.nextElement();
      if (s.endsWith(".id")) {
        String n = (String) prefs.get(s);
        long id = Long.parseLong(n);
        RemoteAccount curr = getAccount(id);
        if (curr != null) {
          sites.add(curr);
        }
      }
    }
    Collections.sort(sites);
    for (int i = 0; i < sites.size(); i++) {
      RemoteAccount a = (RemoteAccount) sites.get(i);
      model.addRow(new Object[] { new ImageIcon(FOLDER_IMAGE), a.getName() });
    }
    model.addTableModelListener(tableModelListener);
  }

  /**
   * Returns the account for a stored id, or null to leave that id out of the list.
   */
  public abstract RemoteAccount getAccount(long id);

  /**
   * newSite expects the new account to show up in getStoredAccounts afterwards, so it can be found
   * by name and selected.
   */
  public abstract RemoteAccount createAccount(String name);

  /**
   * Picks the first free name by adding a counter. With default "Site" and existing "Site" and
   * "Site 1", it tries "Site", then "Site 1", then chooses "Site 2". The match is case-sensitive.
   */
  public void newSite(String defaultName) {
    if (defaultName == null)
      defaultName = this.defaultSiteName;
    int c = 1;
    String defname = defaultName;
    boolean okName = false;
    while (!okName) {
      boolean goodname = true;
      for (int i = 0; i < sites.size(); i++) {
        RemoteAccount a = (RemoteAccount) sites.get(i);
        if (a.getName().equals(defname)) { // already exists..
          goodname = false;
        }
      }
      if (goodname) {
        okName = true;
      } else {
        defname = defaultName + " " + (c++);
      }
    }
    // Clearing the selection before the rebuild means the final setSelectionInterval counts as a
    // change, so the listener saves the old site's fields and loads the new account.
    sitesTable.getSelectionModel().clearSelection();
    setEditable(false);
    RemoteAccount n = createAccount(defname);
    updateSitesList();
    int idx = -1;
    for (int i = 0; i < sites.size(); i++) {
      RemoteAccount z = (RemoteAccount) sites.get(i);
      if (z.getName().equals(n.getName())) {
        idx = i;
      }
    }
    sitesTable.getSelectionModel().setSelectionInterval(idx, idx);
  }

  /**
   * Handles only UPDATE events for rows inside sites. A name that is empty or only whitespace is
   * ignored, and the list is then rebuilt from storage in either case, so a rejected edit shows
   * the stored name again and a rename moves to its sorted position.
   */
  TableModelListener tableModelListener = new TableModelListener() {
    public void tableChanged(TableModelEvent e) {
      if (adjustingControls) // no recursion
        return;
      adjustingControls = true;
      int r = e.getFirstRow();
      if (r < sites.size() && e.getType() == TableModelEvent.UPDATE) {
        RemoteAccount a = (RemoteAccount) sites.get(r);
        Object o = sitesTable.getValueAt(r, 1);
        String newval = a.getName();
        // An edited cell holds the text from the editor; a cell filled by the rebuild holds the
        // name string, so both kinds are read as text.
        if (o instanceof JLabel) {
          newval = ((JLabel) o).getText();
        } else {
          newval = o.toString();
        }
        boolean validName = newval != null && newval.trim().length() > 0;
        if (validName) {
          if (!a.getName().equals(newval)) {
            a.setName(newval);
          }
        }
        updateSitesList();
      }
      adjustingControls = false;
    }
  };

  MouseAdapter mouseAdapter = new MouseAdapter() {
    // A click on an unchanged row compares the name value with cacheObject. A match scrolls the
    // cell into view and opens the editor; otherwise the value is remembered for the next click.
    public void mouseClicked(MouseEvent event) {
      if (adjustingControls) {
        event.consume();
        return;
      }
      adjustingControls = true;
      int r = sitesTable.getSelectedRow();
      Object o = sitesTable.getValueAt(r, 1);
      if (event.getClickCount() == 2) {
        if (o instanceof String) {
        }
      } else { // a second single click on the same row starts editing
        if (cacheObject == o) {
          scrollToVisible(sitesTable, r, 1);
          sitesTable.editCellAt(r, 1);
        } else {
          cacheObject = o;
        }
      }
      adjustingControls = false;
    }
  };
  ListSelectionListener listSelectionListener = new ListSelectionListener() {
    public void valueChanged(ListSelectionEvent e) {
      Object obj = e.getSource();
      if (obj == sitesTable.getSelectionModel()) {
        int r = sitesTable.getSelectedRow();
        if (r >= 0) {
          RemoteAccount curr = (RemoteAccount) sites.get(r);
          // Selecting the row that is already current does nothing, so typed values are kept.
          // Otherwise the fields are saved into the previous site before the new one is loaded,
          // except while code is changing controls.
          if (!curr.equals(currentSite)) {
            if (!adjustingControls && currentSite != null) {
              saveSite(currentSite);
            }
            currentSite = curr;
            loadSite(curr);
          }
        } else {
          // No row selected, for example after newSite clears the selection, so the editors are
          // disabled.
          setEditable(false);
        }
      }
    }
  };
  /**
   * Commits a name edit when focus leaves, then selects the row again, because committing rebuilds
   * the table and drops its selection.
   */
  FocusListener listFocusListener = new FocusListener() {
    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
      if (sitesTable.getCellEditor() != null) {
        int r = sitesTable.getSelectedRow();
        sitesTable.getCellEditor().stopCellEditing();
        sitesTable.setRowSelectionInterval(r, r);
      }
    }
  };

  /**
   * Created once when the class loads; each table row wraps it in a new ImageIcon.
   */
  private static BufferedImage FOLDER_IMAGE = ImageUtilities.createScaledImage(
      FileLabel.getDirectoryImage(null), 14, 14, true, false);

  /**
   * getCellRect returns table coordinates, so the view position is subtracted to get viewport
   * coordinates. A cell at y=300 with the view at y=200 becomes y=100 before scrolling.
   */
  public void scrollToVisible(JTable table, int rowIndex, int vColIndex) {
    if (!isCellVisible(table, rowIndex, vColIndex)) {
      if (!(table.getParent() instanceof JViewport)) {
        return;
      }
      JViewport viewport = (JViewport) table.getParent();
      Rectangle rect = table.getCellRect(rowIndex, vColIndex, true);
      Point pt = viewport.getViewPosition();
      rect.setLocation(rect.x - pt.x, rect.y - pt.y);
      viewport.scrollRectToVisible(rect);
    }
  }

  /**
   * Uses the same conversion as scrollToVisible. The whole cell must fit inside the visible
   * extent, so a cell only partly shown counts as not visible and is scrolled.
   */
  public boolean isCellVisible(JTable table, int rowIndex, int vColIndex) {
    if (!(table.getParent() instanceof JViewport)) {
      return false;
    }
    JViewport viewport = (JViewport) table.getParent();
    Rectangle rect = table.getCellRect(rowIndex, vColIndex, true);
    Point pt = viewport.getViewPosition();
    rect.setLocation(rect.x - pt.x, rect.y - pt.y);
    return new Rectangle(viewport.getExtentSize()).contains(rect);
  }

}
