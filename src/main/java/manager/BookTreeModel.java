/*
 * Keeps the bookmark folder tree in step with document categories and a modified flag.
 * suggestFolder walks a document's category labels down the existing folders and returns either an
 * attached folder or a new detached one, leaving in tempFolder the parent to hang it under. addDoc
 * must follow it, since addDoc attaches a detached folder under tempFolder and resets tempFolder
 * to the root. addFolder inserts folders in label order, documents without a category go to a
 * shared Others folder, and removeDoc may merge a small leaf folder into its parent after asking
 * the user.
 */
package manager;

import catr.Category;
import catr.Document;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
Tree model of the bookmark folders; connects the tree, its model and the preferences.
Terminology for tree manipulation:  add{Concept}, remove{Concept}
**/
public class BookTreeModel extends DefaultTreeModel
{
  Preferences pref;
  BookTree tree;
  /**
   * Set to true by the adding and removing methods; cleared only by resetModifiedFlag or
   * setModificationFlag.
   */
  boolean bookModified;
  /**
   * Parent under which addDoc attaches a detached folder returned by suggestFolder; the root
   * otherwise.
   */
  Folder tempFolder;
  /**
   * Created detached; attached under the root on first use by addDocToOthers, and replaced by
   * checkDoubleOthers with an existing root child labeled Others.
   */
  Folder othersFolder;

  public BookTreeModel(TreeNode root, Preferences pref)
  {
    super(root);
    this.pref = pref;
    tempFolder = (Folder)root;
    othersFolder = new Folder("Others");
    bookModified = false;
  }

  public boolean isModified()
  {
    return bookModified;
  }
  
  public void resetModifiedFlag()
  {
    bookModified = false;
  }
  
  void setTree(BookTree tree)
  {
    this.tree = tree;
  }

  /**
   * Inserts folder before the first child whose label compares greater, else at the end, so
   * children added here stay in label order; e.g. children Arts and Sports plus a new News give
   * index 1. Every child must be a Folder.
   */
  void addFolder(Folder curTempFolder, Folder folder)
  {
    Enumeration children = curTempFolder.children();
    String title = folder.getLabel();
    int idx = 0;
    bookModified = true;
    
    while(children.hasMoreElements() )
    {
      Folder child = (Folder)children.nextElement();
    
      if(child.getLabel().compareTo(title) > 0)
      {
        insertNodeInto(folder, curTempFolder, idx);
        return;
      }
    
      ++idx;
    }
    
    insertNodeInto(folder, curTempFolder, idx);
  }

  /**
   * Follows category labels from level 1 downward, descending into the child whose label equals
   * the current one and restarting the scan on that child's children, until no child matches or
   * the labels run out. E.g. labels Arts, Music, Jazz: if Arts/Music has children but none is
   * Jazz, tempFolder becomes Music and a new detached Jazz is returned; if Music is a leaf, Music
   * itself is returned.
   */
  Folder suggestFolder(Category category)
  {
    if(category == null)
    {
      tempFolder = (Folder)root;
      return othersFolder;
    }
    
    String label = category.getLabel(1);
    Folder curTempFolder = (Folder)root;
    int idx = 1;

    for(Enumeration e = curTempFolder.children(); e.hasMoreElements() && label != null; )
    {
      label = label.replace('_', ' ');
      Folder folder = (Folder)e.nextElement();
    
      if(label.equals(folder.getLabel()))
      {
        curTempFolder = folder;
        ++idx;
        label = category.getLabel(idx);
        e = curTempFolder.children();
      }
    }
    
    // Labels are compared with '_' read as ' ', and new folders take them so too.
    if(label != null)
      label = label.replace('_', ' ');
    // Nothing matched, so the new folder takes the level-1 label and belongs under the root.
    if(curTempFolder == root) //no top-level folder matched the category
    {
      curTempFolder = new Folder(label);
      tempFolder = (Folder)root;
    }                    
    else if(!curTempFolder.isLeaf() && label != null)  
    {
      tempFolder = curTempFolder;
      curTempFolder = new Folder(label);
    }  

    return curTempFolder;
  }

  /**
   * Moves each document whose category has a label one level below this folder into a new
   * subfolder of that label, leaving documents without a category or deeper label in place; a
   * top-level folder has level 1, so labels are read at level 2.
   */
  void splitFolder(Folder curTempFolder)
  {
    LinkedList newFolders = new LinkedList(); //setOfFolders
    Iterator iter = curTempFolder.getDocs().iterator();
    int level = curTempFolder.getLevel()+1;
    Folder newFolder;
    String label;
    int idx;

    while(iter.hasNext())
    {
      Document doc = (Document)iter.next();
      if(doc.getCategory() == null)
        continue;
      label = doc.getCategory().getLabel(level);
      if(label != null)
      {
        label = label.replace('_',' ');
        getFolder(newFolders, label).addDoc(doc);
        // Removing through the iterator keeps the iteration over this folder's own docs valid.
        iter.remove();
      }
    }

    //the new subfolders are filled, now insert them into the tree
    idx = 0;
    for(Iterator iter2 = newFolders.iterator(); iter2.hasNext(); )
    {
      newFolder = (Folder)iter2.next();
      // The new folders go first, at indices 0 onward in label order, ahead of any existing
      // children.
      insertNodeInto(newFolder, curTempFolder, idx);
      // The new folders were filled while detached, so their docs are recorded here as this
      // folder's descendant docs.
      curTempFolder.addChildDocs(newFolder.getDocs());
      ++idx;
    }

    tree.updateSelection(curTempFolder);
  }


  /**
   * Keeps list sorted by label: returns the folder with that label, or inserts a new one before
   * the first greater label; previousIndex is the index of the element just read, so Jazz, Rock
   * and label Pop insert at 1. Returning right after the add keeps the iterator from being used
   * again.
   */
  private Folder getFolder(LinkedList list, String label)
  {
    ListIterator iter = list.listIterator(0);
    Folder folder;
    int compResult;

    while(iter.hasNext())
    {
      folder = (Folder)iter.next();
      compResult = folder.getLabel().compareTo(label);
      
      if(compResult == 0)
        return folder;
      else if (compResult > 0)
      {
        folder = new Folder(label);
        list.add(iter.previousIndex(), folder);
        return folder;
      }
    }

    folder = new Folder(label);
    list.add(folder);
    return folder;

  }

  void addDocToOthers(Document newDoc)
  {
    bookModified = true;
    othersFolder.addDoc(newDoc);
    // Attached to the root in label order only while it has no parent.
    if (othersFolder.getParent() == null)
      addFolder((Folder)root, othersFolder);
    tree.updateSelection(othersFolder);
  }

  void addDocToNonEnglish(Document newDoc)
  {
    Folder curTempFolder = null;
    bookModified = true;
    
    // Reuses a top-level folder labeled Non-english, creating and inserting one only if none
    // exists.
    for(Enumeration enums = root.children(); enums.hasMoreElements(); )
    {
      Folder folder = (Folder)enums.nextElement();
      if(folder.getLabel().equals("Non-english"))
      {
        curTempFolder = folder;
        break;
      }
    }
    
    if(curTempFolder == null)
    {
      curTempFolder = new Folder("Non-english");    
      addFolder((Folder)root, curTempFolder);
    }

    curTempFolder.addDoc(newDoc);
    tree.updateSelection(curTempFolder);
  }

  /**
   * A null doc changes nothing and returns true. Returns false once the folder holds more own docs
   * than pref.getMaxDelta(); with 20, adding the 21st gives false.
   */
  boolean addDoc(Folder curTempFolder, Document newDoc)
  {
    if(newDoc == null)
      return true;
    
    bookModified = true;
      
    // A detached folder comes from suggestFolder; attaching it consumes tempFolder, which is reset
    // to the root.
    if(curTempFolder.getParent() == null)
    {
      addFolder(tempFolder, curTempFolder);
      tempFolder =  (Folder)root;
    }
    
    curTempFolder.addDoc(newDoc);
    tree.updateSelection(curTempFolder);

    if(curTempFolder.getNDocs() > pref.getMaxDelta())
      return false;
    
    return true;
  }

  Folder removeDoc(Folder curTempFolder, Document selDoc)
  {
    if(selDoc == null)
      return curTempFolder;

    Folder parent = (Folder)curTempFolder.getParent();    
    bookModified = true;
    
    curTempFolder.removeDoc(selDoc);
    nodeChanged(curTempFolder);
    
    // Only a leaf below a top-level folder with fewer than getMinDelta own docs is offered for
    // merging; top-level folders and folders with subfolders stay.
    if(curTempFolder.isLeaf() && 
        curTempFolder.getNDocs() < pref.getMinDelta() && 
        parent != root &&
        parent != null)
    {
      if(JOptionPane.showConfirmDialog(null,
        "The folder "+curTempFolder.getLabelPath()+
          " has less than "+pref.getMinDelta()+
          " bookmarks.\n"+
          " Do you want to delete this folder and the rest bookmarks move to the upper folder?",
        "Folder deletion",
        JOptionPane.YES_NO_OPTION,
        JOptionPane.WARNING_MESSAGE)==JOptionPane.YES_OPTION)
      {
      
        // The docs leave the parent's descendant docs before becoming its own, so they are not
        // held in both collections.
        parent.getChildDocs().removeAll(curTempFolder.getDocs());
        parent.addDocs(curTempFolder.getDocs());
        // The node is removed directly, so nodeStructureChanged must tell the tree afterwards.
        parent.remove(curTempFolder);
        nodeStructureChanged(parent);
        return parent;
      }
    }
        
    return curTempFolder;
  }


  /**
   * Adopts a root child labeled Others that differs from othersFolder, so addDocToOthers fills it
   * instead of adding a second Others; with several, the last one scanned wins.
   */
  void checkDoubleOthers()
  {
    Folder folder;
    for(Enumeration enums = root.children(); enums.hasMoreElements(); )
    {
      folder = (Folder)enums.nextElement();
      if(folder.getLabel().equals("Others") && othersFolder != folder)
      {
        othersFolder = folder;
      }
    }
  }
  
  void setModificationFlag(boolean newFlag)
  {
    bookModified = newFlag;
  }
  
}
