/*
 * A JTree over the bookmark folder model that drives the bookmark table and accepts dropped URLs.
 * Selecting a folder loads the table with that folder's own documents and its subtree documents
 * and updates the count label. A drop of a URL string onto a folder looks the document up in the
 * repository first, then among the table's last recommended documents, and adds it to the target
 * folder. selectedFolder is shared state: it is set by valueChanged and, on a move drop, serves as
 * the folder the document is removed from.
 */
package manager;

import catr.Document;
import catr.Repository;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/** Based on JTree class.
  * BookTree is a bookmark double Tree.
  */

public class BookTree extends JTree implements TreeSelectionListener {
  /**
   * Dropped URL strings are resolved to Documents here first.
   */
  Repository repos; 

  // Table Model showing the content of the selected folder.
  protected BookTableModel tableModel;

  // What folder was selected at last?
  protected Folder selectedFolder=null;

  private JLabel countLabel;

  private DropTarget dropTarget;
  private DropTargetListener dtListener;
  /**
   * Drops whose source offers neither copy nor move are rejected outright.
   */
  private int acceptableActions;

  //--------------------------------------------------------------------------
  public BookTree(BookTreeModel tm, BookTableModel bctm,
      JLabel countLabel, Repository r) {

    super(tm);
    repos = r; 
    tableModel = bctm; 

    this.countLabel = countLabel;

    addTreeSelectionListener(this);

    acceptableActions = DnDConstants.ACTION_COPY_OR_MOVE;
    dtListener = new DTListener();
    // The final true makes the tree an active drop target from construction on.
    dropTarget = new DropTarget(this, acceptableActions, dtListener, true);
  }

  /**
   * Only drop does any work; the drag-over callbacks accept everything.
   */
  class DTListener implements DropTargetListener {
  //--------------------------------------------------------------------------
    public void dragEnter(DropTargetDragEvent dtde) {
    }

    public void dragOver(DropTargetDragEvent dtde) {
    }
 
    public void dropActionChanged(DropTargetDragEvent dtde) {
    }
 
    public void dragExit(DropTargetEvent dte) {
    }
 
    public void drop(DropTargetDropEvent dtde) {
      Transferable dt;
      Object data=null;

      // The user's chosen action is kept so that a move, unlike a copy, later removes the document
      // from the previously selected folder.
      int dropActionDetail = dtde.getDropAction();

      if ( (dtde.getSourceActions() & acceptableActions) == 0) {
        dtde.rejectDrop();
        return;
      }  

      try { 
        dtde.acceptDrop(acceptableActions); 

        dt = dtde.getTransferable();
        DataFlavor[] df = dt.getTransferDataFlavors();

        // The flavors are tried in order and the loop stops at the first String; any non-String
        // data is reset to null, so data stays null unless some flavor gave a String.
        for (int i=0; i<df.length; i++) {
          data = dt.getTransferData(df[i]);
          if (data != null) {
            if (data instanceof String) {  // Test for String type
              break;    // We want String type only
            }
            else {
              data = null;
            }
          } 
        }

        // Having no String, like any transfer failure, leads to the catch below and reports the
        // drop as failed.
        if (data == null) throw(new NullPointerException());
      }
      catch (Throwable t) {
        dtde.dropComplete(false);
        return;
      }

      // Success is reported to the source before the URL is parsed or the target folder is found.
      dtde.dropComplete(true); 

      Point p = dtde.getLocation();
      TreePath tp; 

      tp = getPathForLocation(p.x, p.y);

      // The source folder is read now because setSelectionPath below changes selectedFolder
      // through valueChanged.
      Folder lastFolder = selectedFolder; // remember for removing
      // Drops on empty tree space have no path and change nothing.
      if (tp == null) return;  // dropped outside of any folder
      Folder targetFolder = (Folder)tp.getLastPathComponent();
      
      // We now have String<data> and <targetFolder>

      Document doc;
      try {
        // First we look the document in repository
        doc = repos.getDoc(new URL((String)data));

        // A URL not in the repository can only come from the recommended list shown in the table;
        // it is matched by its string form.
        if (doc == null) { 
          // This document wasn't categorized, so it still belongs,
          // to tableModel
          // We look in the correct table model...
          List recDocs = tableModel.getRecDocs();
          if (recDocs != null) {
            Iterator dit = recDocs.iterator();
            Document d;
            while (dit.hasNext()) {
              d = (Document)dit.next();
              if (d.getURL().toString().equals((String)data)) {
                doc = d;
                break;
              }
              // Each mismatch resets doc, so doc is still null when no recommended document
              // matches.
              doc = null;
            }
          }
        }
        else
          if (dropActionDetail == DnDConstants.ACTION_MOVE)             
            // Now we delete DnD document from original folder  
            ((BookTreeModel)treeModel).removeDoc(lastFolder, doc); 

        // ...and add it to the new folder or split it, if not succeeded.
        if (!((BookTreeModel)treeModel).addDoc(targetFolder, doc))
          ((BookTreeModel)treeModel).splitFolder(targetFolder);
        // Selecting the target folder fires valueChanged, which reloads the table and the count
        // for that folder.
        setSelectionPath(new TreePath(targetFolder.getPath()));
        
      } 
      catch (MalformedURLException me) {
      } 

    }
  }

  //--------------------------------------------------------------------------
  public Folder getSelectedFolder() { return selectedFolder; }

  //--------------------------------------------------------------------------
  void updateSelection(Folder f) {
  //--------------------------------------------------------------------------
    clearSelection();

    // Clearing first makes setSelectionPath a real change, so valueChanged refreshes the table
    // even for the same folder.
    TreePath tp = new TreePath(f.getPath());
    setSelectionPath(tp);
    expandPath(tp);
  }

  //--------------------------------------------------------------------------
  // TreeSelectionListener methods for refresh of bookTable content
  public void valueChanged(TreeSelectionEvent e) {
  //--------------------------------------------------------------------------
    selectedFolder = (Folder)getLastSelectedPathComponent();

    Collection docs, childDocs;

    // When the selection is cleared, the last selected component is null and the table and count
    // are emptied.
    if (selectedFolder != null) {
      docs = (selectedFolder).getDocs();  // get our doc content from folder
      childDocs = (selectedFolder).getChildDocs();  
    }  
    else {
      docs = new ArrayList();
      childDocs = new ArrayList();
    }

    // The count adds the folder's own and subtree documents, for example 3 own and 5 below gives
    // "In the subtree: 8".
    countLabel.setText("In the subtree: "+
        ( docs.size() + childDocs.size() ) );

    tableModel.updateTable(docs, childDocs);
  }
}
