package manager;

import catr.Document;

import java.util.Collection;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

/**
 * Catr (Catizer) BookTableModel is table model for bookmarks.
 *
 * This class is an extension of AbstractTableModel.
 * Important is, that we have specified content of the table directly
 * as entries array (without Vector type and nest-like data types).
 *
 * @see       BookMan
 */
public class BookTableModel extends AbstractTableModel {

  /**
   * Columns are icon, title and URL; dataEntries rows follow this order.
   */
  static String[] columnTitles = {
    "", "Title", "URL"
  };

  private ImageIcon docIcon, childDocIcon, recommendIcon;

  private Object[][] dataEntries;

  int rowCount; // count of rows as required from a JTable
  /**
   * Rows list the folder's own documents first and the subtree documents after them; getDoc relies
   * on this order.
   */
  Object[] docs; // own folder Docs
  Object[] childDocs; // Docs from Folder subtree
  // + recommended Docs

  private List recDocs;  // Buffer of Docs of last recommended in the case 
                         // of bookmark dropping opration.

  public BookTableModel(String basePath) {
    docIcon =
      new ImageIcon(basePath+"images/pingreen.gif");
    childDocIcon =
      new ImageIcon(basePath+"images/pinblue.gif");
    recommendIcon =
      new ImageIcon(basePath+"images/pinred.gif");

    dataEntries = null;
    docs = null;
    childDocs = null;
    recDocs = null;
  }

  //--------------------------------------------------------------------------
  public int getRowCount() {
  //--------------------------------------------------------------------------
    if (dataEntries == null) return 0;

    return dataEntries.length;
  }

  //--------------------------------------------------------------------------
  public int getColumnCount() {
    return columnTitles.length;
  }

  //--------------------------------------------------------------------------
  public Object getValueAt(int row, int col) {
    if (dataEntries == null) return null;

    // A row or column out of range gives null instead of an exception.
    try {  // for scrolling through empty bookmark file
      return dataEntries[row][col];
    }
    catch (ArrayIndexOutOfBoundsException err) {
      return null;
    }
  }  
  
  //--------------------------------------------------------------------------
  public Document getDoc(int row) {
  //--------------------------------------------------------------------------
    if (row<docs.length)
      return (Document)docs[row]; // own folder Docs
    else
      return (Document)childDocs[row - docs.length]; // subtree Docs
  }

  //--------------------------------------------------------------------------
  public String getColumnName(int column) {
    return columnTitles[column];
  }

  //--------------------------------------------------------------------------
  public Class getColumnClass(int c) {
    if (dataEntries == null) return null; // empty file
    // The class is taken from row 0, so the ImageIcon in column 0 is drawn as an image rather than
    // as text.
    return getValueAt(0, c).getClass();
  }

  //--------------------------------------------------------------------------
  public boolean isCellEditable(int row, int col) {
  //--------------------------------------------------------------------------
    return false;
  }

  //--------------------------------------------------------------------------
  public void setValueAt(Object value, int row, int col) {
    // This writes straight into the row array even though isCellEditable refuses every edit.
    dataEntries[row][col] = value;
  }

  //--------------------------------------------------------------------------
  // Populate the table data from vectors of own folder Docs and of child Docs.
  void updateTable(Collection docColl, Collection childDocColl) {
    docs = docColl.toArray();

    // A null subtree collection is treated as empty.
    if (childDocColl == null)
      childDocs = new Document[0];
    else
      childDocs = childDocColl.toArray();
    // One row per document, for example 4 own plus 3 subtree documents give 7 rows.
    dataEntries = new Object[docs.length + childDocs.length][];
    

    Document doc;
    for (int i=0; i < docs.length; i++) {
      doc = (Document)docs[i];
      dataEntries[i] = new Object[columnTitles.length];
      dataEntries[i][0] = docIcon;
      dataEntries[i][1] = doc.getTitle();
      dataEntries[i][2] = doc.getURL();
    }

    for (int i=docs.length; i < docs.length+childDocs.length; i++) {
      doc = (Document)childDocs[i - docs.length];
      dataEntries[i] = new Object[columnTitles.length];
      dataEntries[i][0] = childDocIcon;
      dataEntries[i][1] = doc.getTitle();
      dataEntries[i][2] = doc.getURL();
    }
    fireTableDataChanged();
  }

  //--------------------------------------------------------------------------
  List getRecDocs() {
    return recDocs;
  }

  //--------------------------------------------------------------------------
  // Populate the table data from vectors of an recommended Docs.
  // Path head doc is considered a parent in recommended being dropping
  void updateTableRecomended(List recDocs) {
    // The list is kept so a later drop onto the tree can find recommended documents that are not
    // in the repository. The list must not be empty, because element 0 is read directly.
    this.recDocs = recDocs;
    docs = recDocs.toArray();
    Document doc = (Document)docs[0];
    // With no subtree docs, getDoc maps every row straight into docs.
    childDocs = new Document[0];
    dataEntries = new Object[docs.length][];

    // The first document gets the folder icon; all others get the recommendation icon.
    dataEntries[0] = new Object[columnTitles.length];
    dataEntries[0][0] = docIcon;
    dataEntries[0][1] = doc.getTitle();
    dataEntries[0][2] = doc.getURL();

    for (int i=1; i < docs.length; i++) {
      doc = (Document)docs[i];
      dataEntries[i] = new Object[columnTitles.length];
      dataEntries[i][0] = recommendIcon;
      dataEntries[i][1] = doc.getTitle();
      dataEntries[i][2] = doc.getURL();
    }
    fireTableDataChanged();
  }  
}
