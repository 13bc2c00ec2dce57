/*
 * Pop-up menu created for one document in one folder of the table; each action works on these
 * captured objects and then refreshes the table model from the folder's docs and child docs.
 * Deleting goes through the tree model, and recommending replaces the table contents with a list
 * from Recommender.
 */
package manager;

import catr.Document;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

// Popup menu for the folder table
// Starting the browser with the url of the document selected
// Renaming the page title
// Removing the page
public class TablePopupMenu
extends JPopupMenu {

  private BookMan bookMan;

  /**
   * Fixed at construction, so every action applies to the row that was selected when the menu was
   * opened.
   */
  private Document doc;

  private Folder folder;

  private BookTreeModel treeModel;

  private BookTableModel tableModel;

  public TablePopupMenu(BookMan bookMan,
                        BookTreeModel tree,
                        BookTableModel table,
                        Folder folder,
                        Document doc) {

    super();

    this.bookMan = bookMan;
    this.doc = doc;
    this.folder = folder;
    this.treeModel = tree;
    this.tableModel = table;

    // Opens the page in a browser:
    JMenuItem mi = new JMenuItem("Open in a browser");
    mi.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        TablePopupMenu.this.bookMan.launchBrowser(
            TablePopupMenu.this.doc.getURL().toString());
      }
    });
    add(mi);

    mi = new JMenuItem("Rename...");
    mi.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        String input = JOptionPane
            .showInputDialog("Insert a new title:",
                             TablePopupMenu.this.doc.getTitle());
        // Null means the dialog was cancelled; an empty title is accepted.
        if (input != null) {
          TablePopupMenu.this.doc.setTitle(input);
          tableModel.updateTable(TablePopupMenu.this.folder.getDocs(),
                                 TablePopupMenu.this.folder.getChildDocs());
        }
      }
    });
    add(mi);

    mi = new JMenuItem("Delete");
    mi.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        // The folder returned by removeDoc replaces the stored one and is the one used to refresh
        // the table.
        TablePopupMenu.this.folder = treeModel.removeDoc(
            TablePopupMenu.this.folder, TablePopupMenu.this.doc);
        tableModel.updateTable(TablePopupMenu.this.folder.getDocs(),
                               TablePopupMenu.this.folder.getChildDocs());
      }
    });
    add(mi);

    mi = new JMenuItem("Recommend related");
    mi.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        // A new Recommender is created on each click; a non-null list starts with the document
        // itself, followed by the related pages.
        List related = new Recommender().getRelated(TablePopupMenu.this.doc);
        if (related == null) {
          JOptionPane.showMessageDialog(TablePopupMenu.this.bookMan,
                                        "Sorry, there is no suggestion"
                                        +" for related Web pages to this"
                                        +" bookmark.",
                                        "No recommendation",
                                        JOptionPane.
                                        INFORMATION_MESSAGE);
        } else {
          tableModel.updateTableRecomended(related);
        }
      }
    });
    add(mi);

  }
}
