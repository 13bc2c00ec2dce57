/*
 * A JTable over a BookTableModel that shows folder documents and ties them to BookMan. A right
 * click hands the document under the pointer to BookMan's popup menu, and a row selection writes
 * that row's URL into BookMan's URL field. After initDrag is called, the selected URL can be
 * dragged out as plain text, which BookTree's drop handler accepts. getDocURLstr is the shared
 * lookup behind both the selection listener and the drag.
 */
package manager;

import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Catr (Catizer) BookTable is modified JTable.
 *
 * This awt Component class is based on the Java Swing API.
 * 
 * @see       BookMan
 */

public class BookTable extends JTable {
  BookMan bookMan;

  private DragSource dragSource;
  private DragGestureListener dgListener;
  private DragSourceListener dsListener;

  //--------------------------------------------------------------------------
  public BookTable(BookTableModel tm, BookMan bm) {
    super(tm);
    bookMan = bm;

    // Column 0 holds the pin icon, so it is kept to a 5-pixel strip.
    getColumnModel().getColumn(0).setMaxWidth(5);
    getColumnModel().getColumn(0).setPreferredWidth(5);

    addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {

        if (SwingUtilities.isRightMouseButton(e)) {
          // The row under the click is turned into a Document through the model, which counts the
          // folder's own documents first and then the subtree documents.
          int r = rowAtPoint(e.getPoint());
          BookTableModel mod = (BookTableModel)getModel();
          bookMan.showPopupMenu(mod.getDoc(r),
                                e.getX(),
                                e.getY() );
        }
      }
    });       

    // ListSelectionListener for syncronization with URL address
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // With a single selection, getSelectedRow names the one document that the URL field and a drag
    // refer to.
    setColumnSelectionAllowed(false);

    ListSelectionModel rowSM = getSelectionModel();
    rowSM.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // Ignore extra messages.
        if (e.getValueIsAdjusting()) return;

        ListSelectionModel lsm = (ListSelectionModel)e.getSource();
        if (!lsm.isSelectionEmpty()) {
          // This runs only for final, non-empty selections, so getDocURLstr sees a selected row
          // here.
          bookMan.getUrlField().setText(getDocURLstr());
        } 
      }   
    });
  }  

  //--------------------------------------------------------------------------
  // Initialise the drag of the selected document URL out of this table.
  public void initDrag() {
    // The constructor does not set up dragging; it only works once this has been called.
    dragSource = DragSource.getDefaultDragSource();
    dgListener = new DGListener();
    dsListener = new DSListener();
    dragSource.createDefaultDragGestureRecognizer(this,
      DnDConstants.ACTION_COPY_OR_MOVE,
      dgListener);
  }

  //--------------------------------------------------------------------------
  public String getDocURLstr() {
  //--------------------------------------------------------------------------
    int r = getSelectedRow();
    // With no selected row, the method returns null instead of a URL.
    if (r == -1) return null;

    return ((BookTableModel)getModel()).getDoc(r).getURL().toString();
  }

  /**
   * On a drag gesture, the selected URL string is wrapped in a StringSelection and offered with
   * the copy-drop cursor.
   */
  class DGListener implements DragGestureListener {
  //--------------------------------------------------------------------------
    public void dragGestureRecognized(DragGestureEvent e) {
      String s = getDocURLstr();

      StringSelection text = new StringSelection(s);

      dragSource.startDrag(e, DragSource.DefaultCopyDrop, text, dsListener);
    }
  }

  /**
   * Every drag-source callback is empty; all handling of the result happens at the drop target.
   */
  class DSListener implements DragSourceListener {
  //--------------------------------------------------------------------------
    public void dragDropEnd(DragSourceDropEvent dsde) {
    }

    public void dragEnter(DragSourceDragEvent dsde) {
    }

    public void dragOver(DragSourceDragEvent dsde) {
    }

    public void dragExit(DragSourceEvent dsde) {
    }

    public void dropActionChanged(DragSourceDragEvent dsde) {
    }  
  }
}
