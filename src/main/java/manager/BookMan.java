package manager;

import catr.Catizer;
import catr.Document;
import catr.Repository;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

/**
 * BookMan - class of the graphical application manager of Bookmark Manager.
 * 
 */
public class BookMan extends JFrame {

    static final boolean DEBUG = false;

    // Components of the Bookmark Manager
    Catizer catizer;
    Repository repos;
    BookTable table;
    BookTree tree;
    JScrollPane treeScrollPane;
    JScrollPane tableScrollPane;
    BookTableModel tableModel;
    BookTreeModel treeModel;
    JTextField urlField;
    JLabel statusLabel;
    ImageIcon statusBullet1;
    ImageIcon statusBullet2;
    JLabel countLabel;
    BookReader reader;
    BookWriter writer;
    BookFileChecker bookChecker;
    /**
     * Null while the bookmarks have no file yet; saving then asks for a file name.
     */
    String xbelFileName;

    // Preferences
    Preferences pref;

    // Importing
    ImportDlg importDlg;
    /**
     * True while each categorized bookmark is confirmed through dialogs; false while an import is
     * running.
     */
    private boolean verbose;

    public BookMan() {
	super("CaterBook");
	verbose = true;
	importDlg = null;

	// create preferences dialog box
	pref = new Preferences(this);

	// start catizer
	repos = new Repository(pref.getAppDir());
	reader = new BookReader(repos);
	writer = new BookWriter();
	// Catizer gets this frame so it can call back addBookmark and announceBookmark.
	catizer = new Catizer(repos, this);
	catizer.start();

	// BookFileChecker feeds newly found bookmarks to Catizer, so Catizer must exist first.
	bookChecker = new BookFileChecker(catizer);

	xbelFileName = null;
	addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		    closeApp();
		}
	    });
    }

    /**
     * Shows bookmark manager window.
     */
    public void start() {
	// Components must exist before openXBELfile, which installs its model into the tree.
	createComponents();
	// The last file is open before monitoring starts, so that new bookmarks go into its folders.
	openXBELfile(pref.getLastOpenedFile());

	// Starting check of the new bookmark files.
	File monBookmarks = pref.getBookmarkFile();
	if (monBookmarks != null) {
	    bookChecker.startCheck(monBookmarks, pref.getLastMonitoredURL(),
				   pref.getMonitorTimeStamp());
	}

	// An empty browser name means no browser was chosen yet, so the preferences dialog opens at
	// startup.
	if (pref.getBrowser().equals("")) {
	    pref.showDlg();
	}
    }

    /**
     * Operations performed before closing the application - checks if the
     * bookmarks were modified and asks the user for saving, closes the
     * repository of documents.
     *
     */
    void closeApp() {
	// The save prompt comes first, while the window is still visible as the dialog's parent.
	if (treeModel.isModified()) {
	    dlgSaveBook();
	}
	setVisible(false);
	// Monitoring state is read from BookFileChecker before finish() is called on it.
	pref.setLastMonitoredURL(bookChecker.getLastMonitoredURL());
	pref.setMonitorTimeStamp(bookChecker.getTimeStamp());
	pref.setLastOpenedFile(xbelFileName);
	pref.writeFile();
	bookChecker.finish();
	// The repository is saved before it is finished, and exit happens only after all preferences
	// are written.
	repos.save();
	repos.finish();
	System.exit(0);
    }

    /**
     * Creates graphical components of the application.
     */
    private void createComponents() {
	JPanel statusPanel = new JPanel(new BorderLayout());
	statusBullet1 = new ImageIcon(pref.getAppDir() +
				      "images/statusbullet1.gif");
	statusBullet2 = new ImageIcon(pref.getAppDir() +
				      "images/statusbullet2.gif");
	statusLabel = new JLabel("Ready", statusBullet1, SwingConstants.CENTER);
	countLabel = new JLabel();
	statusPanel.add(statusLabel, BorderLayout.WEST);
	statusPanel.add(countLabel, BorderLayout.EAST);

	JToolBar toolBar = createToolBar();
	// The table is built before the tree because BookTree needs the table model and count label.
	createTable();
	createTree();

	treeScrollPane = new JScrollPane(tree);
	tableScrollPane = new JScrollPane(table);
	treeScrollPane.setMinimumSize(new Dimension(200, 100));
	treeScrollPane.setPreferredSize(new Dimension(400, 180));

	// creates split pane
	JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
					      true, treeScrollPane,
					      tableScrollPane);

	Container contentPane = getContentPane();
	contentPane.setLayout(new BorderLayout());
	contentPane.add(toolBar, BorderLayout.NORTH);
	contentPane.add(statusPanel, BorderLayout.SOUTH);
	contentPane.add(splitPane, BorderLayout.CENTER);

	setJMenuBar(createMenuBar());
	setSize(500,250);
	pack();
	setLocation(100,100);
	setVisible(true);
    }

    /** Creates the JTree component. */
    protected void createTree() {
	Folder newRoot = new Folder("Top");
	treeModel = new BookTreeModel(newRoot, pref);
	tree =  new BookTree(treeModel, tableModel, countLabel, repos);
	treeModel.setTree(tree);
	DefaultTreeCellRenderer cellRenderer =
	    (DefaultTreeCellRenderer) tree.getCellRenderer();
	cellRenderer.setLeafIcon(cellRenderer.getClosedIcon());
	tree.getSelectionModel().setSelectionMode
	    (TreeSelectionModel.SINGLE_TREE_SELECTION);
	// The "Top" root is hidden and root handles are shown, so its child folders appear as the top
	// level.
	tree.setRootVisible(false);
	tree.setShowsRootHandles(true);
    }

    /** Creates menu bar for the application manager window. */
    protected JMenuBar createMenuBar() {
	JMenuBar menuBar = new JMenuBar();
	menuBar.add(createFileMenu());
	menuBar.add(createEditMenu());
	menuBar.add(createHelpMenu());
	return menuBar;
    }

    /** Creates file menu. */
    protected JMenu createFileMenu() {
	JMenu fileMenu = new JMenu("File");

	JMenuItem item = new JMenuItem("New");
	item.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    fileNewFired();
		}
	    });
	fileMenu.add(item);

	item = new JMenuItem("Open...");
	item.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    fileOpenFired();
		}
	    });
	fileMenu.add(item);

	item = new JMenuItem("Save");
	item.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    fileSaveFired();
		}
	    });
	fileMenu.add(item);
	item = new JMenuItem("Save as...");
	item.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    fileSaveAsFired();
		}
	    });
	fileMenu.add(item);
 	fileMenu.addSeparator();
	item = new JMenuItem("Exit");
	item.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    closeApp();
		}
	    });
	fileMenu.add(item);
	return fileMenu;
    }

    void openXBELfile(String filename) {
	// A null or empty name leaves the current bookmarks as they are.
	if (filename == null || filename.equals("")) {
	    return;
	}
	BookTreeModel newModel = reader.readFile(filename, pref);
	// If reading fails the current model stays; either way the current model is then marked
	// unmodified.
	if (newModel != null) {
	    treeModel = newModel;
	    tree.setModel(treeModel);
	    // Model and tree refer to each other, so the link is set again every time the model is
	    // replaced.
	    treeModel.setTree(tree);
	    xbelFileName = filename;
	}
	treeModel.setModificationFlag(false);
    }

    /** Creates edit menu. */
    protected JMenu createEditMenu() {
	JMenu editMenu = new JMenu("Edit");
	JMenuItem item = new JMenuItem("Preferences...");
	item.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    pref.showDlg();
		}
	    });
	editMenu.add(item);
	return editMenu;
    }

    /** Creates Help menu */
    protected JMenu createHelpMenu() {
	JMenu helpMenu = new JMenu("Help");
	JMenuItem helpItem = new JMenuItem("About...");
	helpItem.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    JOptionPane.showMessageDialog
			(BookMan.this,
			 "CaterBook v1.0\n" +
			 "Jane Sample\n" +
			 "(c) 2002\n" +
			 "Licensed only for academic purposes",
			 "About CaterBook",
			 JOptionPane.INFORMATION_MESSAGE);
		}
	    } );
	helpMenu.add(helpItem);

	helpItem = new JMenuItem("User's manual");
	helpItem.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    launchBrowser("http://docs.example/");
		}
	    } );
	helpMenu.add(helpItem);
	helpItem = new JMenuItem("Report a bug");
	helpItem.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    launchBrowser
			("http://docs.example/bugreport.html");
		}
	    } );
	helpMenu.add(helpItem);
	return helpMenu;
    }

    /** Creates table component. */
    protected void createTable() {
	tableModel = new BookTableModel(pref.getAppDir());
	table = new BookTable(tableModel, this);
	table.initDrag();
    }

    /** Creates application manager toolbar. */
    protected JToolBar createToolBar() {
	JToolBar toolBar = new JToolBar();
	JButton button = new JButton(
	    new ImageIcon(pref.getAppDir() +
			  "images/New24.gif"));
	button.setBorderPainted(false);
	button.setToolTipText("Create new bookmarks");
	button.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    fileNewFired();
		}
	    });
	toolBar.add(button);

	button = new JButton(
	    new ImageIcon(pref.getAppDir() +
			  "images/Open24.gif"));
	button.setBorderPainted(false);
	button.setToolTipText("Open bookmarks from a file");
	button.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    fileOpenFired();
		}
	    });
	toolBar.add(button);

	button = new JButton(
	    new ImageIcon(pref.getAppDir() +
			  "images/Save24.gif"));
	button.setBorderPainted(false);
	button.setToolTipText("Save bookmarks to a file");
	button.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    fileSaveFired();
		}
	    });
	toolBar.add(button);

	button = new JButton(
	    new ImageIcon(pref.getAppDir() +
			  "images/SaveAs24.gif"));
	button.setBorderPainted(false);
	button.setToolTipText("Save bookmarks to another file");
	button.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    fileSaveAsFired();
		}
	    });
	toolBar.add(button);

	toolBar.addSeparator();
	button = new JButton(
	    new ImageIcon(pref.getAppDir() +
			  "images/Preferences24.gif"));
	button.setBorderPainted(false);
	button.setToolTipText("User's preferences");
	button.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    pref.showDlg();
		}
	    });
	toolBar.add(button);

	toolBar.addSeparator();
	toolBar.addSeparator();	
	toolBar.addSeparator();

	toolBar.add(new JLabel("URL:"));

	urlField = new JTextField();
	toolBar.add(urlField);
	urlField.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    try {
			URL url = getURLFromField();
			// An unknown URL is sent for categorization; a URL already in the repository is opened
			// in the browser instead.
			if (repos.getDoc(url) == null) {
			    statusLabel.setText("Categorization of the " +
						url.toString() +
						" in progress");
			    statusLabel.setIcon(statusBullet2);
			    // The label becomes the icon's image observer so it repaints as the icon's image
			    // changes.
			    statusBullet2.setImageObserver(statusLabel);
			    catizer.add(url);
			} else {
			    launchBrowser(url.toString());
			}
		    } catch (MalformedURLException ex) {
			JOptionPane.showMessageDialog
			    (BookMan.this,
			     "The given URL is not a valid. Type a " +
			     "correct URL into the text field",
			     "Warning",
			     JOptionPane.WARNING_MESSAGE);
		    }
		}
	    });

	JButton showButton = new JButton("Show",
					 new ImageIcon(pref.getAppDir() +
						       "images/ShowURL24.gif"));
	showButton.setToolTipText("Launches the browser with the URL.");
	showButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    try {
			URL url = getURLFromField();
			launchBrowser(url.toString());
		    } catch (MalformedURLException ex) {
			JOptionPane.showMessageDialog
			    (BookMan.this,
			     "The given URL is not a valid. Type a " +
			     "correct URL into the text field",
			     "Warning",
			     JOptionPane.WARNING_MESSAGE);
		    }
		    
		}
	    });
	toolBar.add(showButton);

	JButton catButton = new JButton(
	    "Categorize",
	    new ImageIcon(pref.getAppDir() +
			  "images/Categorize24.gif"));
	catButton.setToolTipText("Starts the categorization process of the " +
				 "new bookmark.");
	catButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    try {
			URL url = getURLFromField();
			statusLabel.setText("Categorization of the " +
					    url.toString() +
					    " in progress");
			statusLabel.setIcon(statusBullet2);
			statusBullet2.setImageObserver(statusLabel);
			catizer.add(url);
		    } catch (MalformedURLException ex) {
			JOptionPane.showMessageDialog
			    (BookMan.this,
			     "The given URL is not a valid. Type a " +
			     "correct URL into the text field",
			     "Warning",
			     JOptionPane.WARNING_MESSAGE);
		    }
		}
	    });
	toolBar.add(catButton);

	JButton recButton = new JButton
	    ("Recommend", new ImageIcon(pref.getAppDir() +
					"images/Recommend24.gif"));
	recButton.setToolTipText
	    ("Recommends related Web pages to the selected bookmark.");
	recButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // The wait cursor is reset at the end of this handler.
		    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		    Recommender recommender = new Recommender();
		    Document doc = null;
		    try {
			doc = repos.getDoc(getURLFromField());
		    } catch (MalformedURLException ex) {
			JOptionPane.showMessageDialog
			    (BookMan.this,
			     "The given URL is not a valid. Type a " +
			     "correct URL into the text field",
			     "Warning",
			     JOptionPane.WARNING_MESSAGE);
			setCursor(null);
			return;
		    }
		    List recomendations = recommender.getRelated(doc);
		    // The table is updated only when a folder is selected in the tree; otherwise nothing
		    // is shown and no message appears.
		    if (recomendations != null &&
			recomendations.size() > 1) {
			if (tree.getSelectedFolder() != null) {
			    // Keep at most ten recommendations.
			    int count = 0;
			    // Keeps the first ten documents in list order and removes the rest through the
			    // iterator, e.g. 14 recommendations leave 10.
			    for (Iterator i = recomendations.iterator();
				 i.hasNext();) {
				i.next();
				if (count > 9) {
				    i.remove();
				}
				else {
				    count++;
				}
			    }
			    // Update the list of recommendations
			    tableModel.updateTableRecomended(recomendations);
			}
		    } else {
			JOptionPane.showMessageDialog
			    (BookMan.this,
			     "Sorry, there is no suggestion for related " +
			     "Web pages to this bookmark.",
			     "No recommendation",
			     JOptionPane.INFORMATION_MESSAGE);
		    }
		    setCursor(null);
		}
	    });
	toolBar.add(recButton);
	toolBar.setFloatable(false);
	return toolBar;
    }

    /**
     * Returns Google API Key from the preferences
     */
    public String getGooAPIKey() {
	return pref.getGooAPIKey();
    }

    /**
     * Set Google API Key for Catizer
     *
     * @param key License key for Google web services
     */
    public void setGooAPIKey(String key) {
	// The key is passed to Catizer only; it is not stored in the preferences here.
	catizer.setGooAPIKey(key);
    }

    /**
     * Parses URL from the URL-field
     */
    final URL getURLFromField() throws MalformedURLException {
	String text = urlField.getText().trim();
	URL address;
	if (text.startsWith("http")) {
	    address =  new URL(text);
	} else {
	    if (text.length() > 0) {
		address = new URL("http://" + text);
	    } else {
		// Empty or blank input raises MalformedURLException, so callers show the same warning as
		// for a bad URL.
		throw new MalformedURLException();
	    }
	}
	return address;
    }

    /**
     * Called by Catizer after the new suggested document is created.
     * If not importing, it asks user for the acceptance of the suggestion,
     * otherwise the bookmark is added without asking.
     */
    public void addBookmark(Document doc, int status) {
	// During an import verbose is false, so bookmarks are filed without asking and the import
	// dialog advances once per document.
	if (verbose) {
	    dlgAddBookmark(doc, status);
	} else {
	    noDlgAddBookmark(doc, status);
	}

        if (importDlg != null) {
	    importDlg.nextBookmark();
	} 
    }

    /**
     * Displays a bookmark announcement in the import dialog box if this
     * dialog box is shown.
     * 
     * @param announcement An announcement of a next bookmark for the
     *                     categorization.
     */
    public void announceBookmark(String announcement) {
        if (importDlg != null) {
	    importDlg.announceBookmark(announcement);
	}
    }

    /**
     * Opens message dialog boxes asking the user for bookmark categorization.
     *
     * @param doc Bookmarked document to categorize.
     * @param status Status of the bookmarked document.
     */
    protected void dlgAddBookmark(Document doc, int status) {
	// Status values select the matching dialog below; any other value is handled as an
	// uncategorized page.
	switch (status) {
	case Catizer.OK:
	    dlgOkDoc(doc);
	    break;
	case Catizer.NO_DOC:
	    dlgNoDoc(doc);
	    break;
	case Catizer.NON_ENGLISH:
	    dlgNonEnglishDoc(doc);
	    break;
	case Catizer.ALREADY_CATEGORIZED:
	    dlgCategorized(doc);
	    break;
	default:
	    dlgNoCat(doc);
	}
	// The status line is reset only after the user has answered the dialog.
	statusLabel.setText("Ready");
	statusLabel.setIcon(statusBullet1);
    }

    /**
     * Assigns the given bookmark document to a folder without asking the
     * user and reports the result in the status line.
     *
     * @param doc Bookmarked document to categorize.
     * @param status Status of the bookmarked document.
     */
    protected void noDlgAddBookmark(Document doc, int status) {
	String url = doc.getURL().toString();

	// Unlike the dialog path, the document is stored in the repository for every status, before
	// the folder is chosen.
	repos.addDoc(doc); // Add document to repository
	statusLabel.setIcon(statusBullet1);
	Folder folder;
	switch (status) {
	case Catizer.OK:
	    folder = treeModel.suggestFolder(doc.getCategory());
	    statusLabel.setText("The bookmark " + url +
				" was saved in the \"" +
				folder.getLabelPath() + "\" folder.");
	    // addDoc returns false when the folder is full; the folder is then split without asking
	    // the user.
	    if (!treeModel.addDoc(folder, doc)) {
		treeModel.splitFolder(folder);
	    }
	    break;
	case Catizer.NO_DOC:
	    treeModel.addDocToOthers(doc);
	    statusLabel.setText("The bookmark " + url +
				" was saved in the \"Others\" folder");
	    break;
	case Catizer.NON_ENGLISH:
	    treeModel.addDocToNonEnglish(doc);
	    statusLabel.setText("The bookmark " + url +
				" was saved in the \"Non-english\" folder.");
	    break;
	case Catizer.ALREADY_CATEGORIZED:
	    folder = treeModel.suggestFolder(doc.getCategory());
	    // A document already filed in its suggested folder is not added again.
	    if (folder.containsDoc(doc)) {
		statusLabel.setText("The bookmark " + url +
				    " was already saved.");
	    } else {
		if (!treeModel.addDoc(folder, doc)) {
		    treeModel.splitFolder(folder);
		}
	    }
	    break;
	default:
	    treeModel.addDocToOthers(doc);
	}
    }

    /**
     * Imports bookmarks from the specific file or directory. Retrieves the
     * number(count) of bookmarks, sets this number to the import dialog box
     * (if any bookmarks are found), starts the monitoring of the bookmark file
     * (for new bookmarks). A null file stops the monitoring.
     * 
     * @param file File or a directory with the bookmark files.
     */
    void importBookmarks(File file) {
        int count;
	// A null file only stops monitoring; the import dialog and verbose flag stay untouched.
	if (file == null) {
	    bookChecker.stopCheck();
	    return;
	}
	// Start an import dialog box
        verbose = false;
	// The import dialog must exist before the first catizer.add, since addBookmark and
	// announceBookmark report to it whenever it is not null.
	importDlg = new ImportDlg(this);
	importDlg.show();
        if (file.isDirectory()) {
	    count = importBookmarkDir(file);
	} else {
	    count = importBookmarkFile(file);
	}  
        // With nothing found, the import state is undone: the dialog is discarded and per-bookmark
        // dialogs are turned back on.
        if (count == 0) {
	    importDlg.setVisible(false);
	    importDlg.dispose();
	    importDlg = null;
            JOptionPane.showMessageDialog
		(this,
		 "Sorry, there are no bookmarks " +
		 "(except the defaults) for the categorization!",
		 "No bookmarks.",
		 JOptionPane.INFORMATION_MESSAGE);
	    verbose = true;
	} else {
	    importDlg.setNBooks(count);
	    // A null last URL and a zero time stamp make the monitor treat the imported file from
	    // scratch.
	    bookChecker.startCheck(file, null, 0L);
	}
    }

    /**
     * Operations performed after the import of the bookmarks was finished.
     * Saves repository content if requested, otherwise closes and restarts
     * Catizer and BookFileChecker.
     *
     * @param saveMonitoredURLs True if the repository should be saved. If false,
     *        the running categorizations are canceled and
     *        Catizer and BookFileChecker are restarted.
     */
    void finishBookmarkImport(boolean saveMonitoredURLs) {
        importDlg = null;
	verbose = true;
	if (saveMonitoredURLs) {
	    repos.save();
	} else {
	    // Dropping the import replaces Catizer, discarding its queued URLs; BookFileChecker is
	    // recreated too because it is bound to the old Catizer.
	    catizer.finish();
	    bookChecker.finish();
	    catizer = new Catizer(repos, this);
	    catizer.start();
	    bookChecker = new BookFileChecker(catizer);
	}
    }

    /**
     * Categorizes bookmark files (*.url) in the directory and its
     * subdirectories, skipping the default Microsoft redirect bookmarks.
     * Returns the number of bookmarks passed to the categorization.
     *
     * @param dir Bookmark directory.
     */
    protected int importBookmarkDir(File dir) {
	File[] files = dir.listFiles();
        int count = 0;
	for (int i = 0; i < files.length; i ++) {
	    if (files[i].canRead()) {
		// categorize URL in all files in directory
		if (files[i].isDirectory()) {
		    // Subdirectories are walked recursively and their counts are added to this one.
		    count += importBookmarkDir(files[i]);
		} else {
		    String filename = files[i].toString();
		    // IF *.url file - Internet Explorer bookmark
		    if (filename.lastIndexOf(".url") != -1) {
			URL url = bookChecker.extractURL(files[i]);
                        if (url != null &&
                            !url.toString().
                            startsWith("microsoft.com/isapi/redir.dll", 11)) {
			    catizer.add(url);
                            count ++;
                        }
		    }
		}
	    }
	}
        return count;
    }

    /**
     * Categorizes bookmarks in the file containing a list of URLs.
     * This could be a Netscape-type URL-bookmark file or any
     * textfile with a list of at least one URL.
     *
     * @param file Bookmark file.
     */
    protected int importBookmarkFile(File file) {
	String line;
        int count = 0;
	try {
	    BufferedReader in = new BufferedReader(new FileReader(file));
	    while ((line = in.readLine()) != null) {
		int si = line.indexOf("http://");
		int ei;
		if (si != -1) {
		    // A URL right after a quote, as in HREF="...", ends at the closing quote; otherwise it
		    // ends at the next space, or at the end of the line if there is none.
		    if (si > 0 && line.charAt(si - 1) == '"') {
			ei = line.indexOf('"', si + 7);
		    } else {
			ei = line.indexOf(' ', si + 7);
		    }
		    if (ei == -1) {
			ei = line.length();
		    }
		    if (!line.startsWith("home.netscape.com/bookmark/", si + 7)) {
			try {
			    // Malformed URLs are dropped silently and do not count towards the total.
			    URL url = new URL(line.substring(si, ei));
			    catizer.add(url);
                            count ++;
			} catch (MalformedURLException e) {}
		    }
		}
	    }  
	    in.close();
	} catch (Exception e) { }
        return count;

    }

    /** Brings up dialog box - document already in repository. */
    private void dlgCategorized(Document doc) {
	Folder folder = treeModel.suggestFolder(doc.getCategory());
	if (folder.containsDoc(doc)) {
	    JOptionPane.showMessageDialog
		(this,
		 "The bookmark is already categorized in the folder " +
		 folder.getLabelPath() + ".");
	} else {
	    dlgOkDoc(doc);
	}
    }

    /** Brings up dialog box - Document could not be downloaded. */
    private void dlgNoDoc(Document doc) {
	int answer = JOptionPane.showConfirmDialog
	    (this,
	     "Downloading of the bookmarked Web page " +
	     doc.getURL().toString() + " failed.\n" +
	     "The server is unreachable or the page was moved to " +
	     "another location.\n" +
	     "Do you want to  still have it among your bookmarks\n" +
	     "and categorize it into the folder \"Others\"?",
	     "Unreachable bookmark",
	     JOptionPane.YES_NO_OPTION,
	     JOptionPane.WARNING_MESSAGE);
	if (answer == JOptionPane.YES_OPTION) {
	    treeModel.addDocToOthers(doc);
	    repos.addDoc(doc);
	}
    }

    /** Brings up dialog box - Document is probably not written in English. */
    private void dlgNonEnglishDoc(Document doc) {
	int answer = JOptionPane.showConfirmDialog
	    (this,
	     "The Web page " + doc.getURL().toString() +
	     " is probably written in other language than " +
	     "English.\n" +
	     "Do you want to save the bookmark in the folder " +
	     "\"Non-english\"?",
	     "Non-english bookmark",
	     JOptionPane.YES_NO_OPTION,
	     JOptionPane.INFORMATION_MESSAGE);
	if (answer == JOptionPane.YES_OPTION) {
	    treeModel.addDocToNonEnglish(doc);
	    repos.addDoc(doc);
	}
    }

    /** Brings up dialog box - asks for confirmation of the suggested folder. */
    private void dlgOkDoc(Document doc) {
	Folder folder = treeModel.suggestFolder(doc.getCategory());
	int answer = JOptionPane.showConfirmDialog
	    (this,
	     "Would you like the bookmark " + doc.getURL().toString() +
	     " to be categorized in the folder " +
	     folder.getLabelPath() + "?",
	     "Bookmark categorization",
	     JOptionPane.YES_NO_OPTION,
	     JOptionPane.INFORMATION_MESSAGE);
	if (answer == JOptionPane.YES_OPTION) {
	    repos.addDoc(doc);
	    // A full folder is offered for splitting only after the document was stored in the
	    // repository.
	    if (!treeModel.addDoc(folder, doc)) {
		dlgSplitFolder(folder);
	    }
	}
    }

    /** Brings up dialog box - Can be the folder splitted? */
    private void dlgSplitFolder(Folder folder) {
	int answer = JOptionPane.showConfirmDialog
	    (this,
	     "The folder " + folder.getLabel() +
	     " is too full. Can it be splitted?",
	     "Folder splitting",
	     JOptionPane.YES_NO_OPTION,
	     JOptionPane.QUESTION_MESSAGE);
	if (answer == JOptionPane.YES_OPTION) {
	    treeModel.splitFolder(folder);
	}
    }

    /** Brings up dialog box - Document category was not found */
    private void dlgNoCat(Document doc) {
	int answer = JOptionPane.showConfirmDialog
	    (this,
	     "The application was not able to categorize the " +
	     "bookmarked Web page " +
	     doc.getURL().toString() + ".\n" +
	     "Do you want to place the bookmark to the folder " +
	     "\"Others\"?",
	     "Uncategorized bookmark",
	     JOptionPane.YES_NO_OPTION,
	     JOptionPane.WARNING_MESSAGE);
	if (answer == JOptionPane.YES_OPTION) {
	    treeModel.addDocToOthers(doc);
	    repos.addDoc(doc);
	}
    }

    /** Dialog box for the saving of the bookmarks. */
    private void dlgSaveBook() {
	int answer = JOptionPane.showConfirmDialog
	    (this,
	     "The bookmarks were modified. Do you want to save them?",
	     "Modified bookmarks",
	     JOptionPane.YES_NO_OPTION,
	     JOptionPane.QUESTION_MESSAGE);
	if (answer == JOptionPane.YES_OPTION) {
	    // Without a current file the user picks one; cancelling leaves the bookmarks unsaved and
	    // the file name unset.
	    if (xbelFileName == null) {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileFilter(new XBELFileFilter());
		if (fileChooser.showSaveDialog(this) ==
		    JFileChooser.APPROVE_OPTION) {
		    String filename = fileChooser.getSelectedFile().getPath();
		    writer.writeFile(treeModel, filename);
		    xbelFileName = filename;
		}
	    } else {
		writer.writeFile(treeModel, xbelFileName);
	    }
	}
    }

    /**
     * Opens the given URL in a browser in a new process
     * using command \"rundll32 url.dll,FileProtocolHandler url\" for
     * Windows and \"browser url\" for the chosen browser otherwise.
     */
    void launchBrowser(String url) {
	String os = System.getProperty("os.name");
	String browser = pref.getBrowser();
	try {
	    // On Windows the system handler opens the URL and the browser preference is ignored;
	    // elsewhere a browser name not listed here starts nothing.
	    if (os.startsWith("Win")) {
		// Passing the command as an array keeps a URL with spaces as one argument.
		Runtime.getRuntime().exec(new String[] {
		    "rundll32", "url.dll,FileProtocolHandler", url});
	    } else {
		if (browser.equals("Netscape Navigator")) {
		    Runtime.getRuntime().exec(new String[] {"netscape", url});
		} else if (browser.equals("Mozilla")) {
		    Runtime.getRuntime().exec(new String[] {"mozilla", url});
		} else if (browser.equals("Konqueror")) {
		    Runtime.getRuntime().exec(new String[] {"konqueror", url});
		} else if (browser.equals("Opera")) {
		    Runtime.getRuntime().exec(new String[] {"opera", url});
		}
	    }
	} catch (IOException e) {
	    JOptionPane.showMessageDialog
		(this,
		 "It is not possible to launch the " + browser + " browser.\n" +
		 "Please, choose another browser",
		 "Browser execution",
		 JOptionPane.WARNING_MESSAGE);
	}
    }

    /** Called after selection of new bookmark file */
    protected void fileNewFired() {
	if (treeModel.isModified()) {
	    dlgSaveBook();
	}
	xbelFileName = null;
	treeModel = new BookTreeModel(new Folder("Top"), pref);
	tree.setModel(treeModel);
	treeModel.setTree(tree);
    }

    /** Called after selection of open bookmark file. */
    protected void fileOpenFired() {
	JFileChooser fileChooser = new JFileChooser();
	// The save prompt for the current bookmarks comes before the open dialog.
	if (treeModel.isModified()) {
	    dlgSaveBook();
	}
	fileChooser.setFileFilter(new XBELFileFilter());
	if (fileChooser.showOpenDialog(this) ==
	    JFileChooser.APPROVE_OPTION) {
	    String filename = fileChooser.getSelectedFile().getPath();
	    openXBELfile(filename);
	}
    }

    /** Called after selection of save bookmark file. */
    protected void fileSaveFired() {
	if (xbelFileName == null) {
	    fileSaveAsFired();
	} else {
	    writer.writeFile(treeModel, xbelFileName);
	}
    }

    /** Called after selection of save to a new file bookmarks. */
    protected void fileSaveAsFired() {
	JFileChooser fileChooser = new JFileChooser();
	fileChooser.setFileFilter(new XBELFileFilter());
	if (fileChooser.showSaveDialog(this) ==
	    JFileChooser.APPROVE_OPTION) {
	    String filename = fileChooser.getSelectedFile().getPath();
	    // ".xml" is added when the file's own name has no dot.
	    if (fileChooser.getSelectedFile().getName().lastIndexOf('.') == -1) {
		xbelFileName = filename +".xml";
	    } else {
		xbelFileName = filename;
	    }
	    writer.writeFile(treeModel, xbelFileName);
	}
    }

    /** Displays table popup menu */
    void showPopupMenu(Document doc, int x, int y) {
	TablePopupMenu pm =
	    new TablePopupMenu(this, treeModel, tableModel,
			       tree.getSelectedFolder(), doc);
	pm.show(table, x, y);
	// The tree selection is refreshed after the popup menu is shown for the selected folder.
	tree.updateSelection(tree.getSelectedFolder());
    }

    /** URL text field getter. */
    JTextField getUrlField() {
	return urlField;
    }

    public static void main(String[] args) {
	BookMan gui = new BookMan();
	gui.start();
    }
}
