package manager;

import catr.Document;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/* There are two collections of documents:
    1. Folder's own collection of docs - docs
    2. Folder's collection of docs that are members of its descendants - childDocs 
    
    terminology:
    - parent: uplink in the tree
    - child:  underlink in tree
    - family: all related artifacts: both parent and descendant ones
    */

public class Folder extends DefaultMutableTreeNode
{
  /**
   * docs holds the folder's own documents, and childDocs holds those of its descendants. addDoc
   * and addChildDoc check for duplicates; addDocs and addChildDocs append without checking.
   */
  private Collection docs = new ArrayList();
  private Collection childDocs = new ArrayList();
  private List recomURLs;

  public Folder(String label)
  {
    // Underscores become spaces so labels compare equal to category labels after the same
    // replacement.
    super(label.replace('_',' '));
  }

public boolean containsDoc(Document doc)
{
  return docs.contains(doc);
}

public boolean containsChildDoc(Document doc)
{
  return childDocs.contains(doc);
}


/** Modification of family
**/

/*  Adds doc to folder and its family (if not there)
    RV: number of the folder's own docs
 */
public int addDoc(Document doc)
{
  // A document already held by a descendant is not added as an own document.
  if(!childDocs.contains(doc))
  {
    if(!docs.contains(doc))
      docs.add(doc);
    Folder parent = (Folder)getParent();
    if(parent != null)
      parent.addChildDoc(doc);
  }
  
  return docs.size();
}
  

/*  Adds document only to family (for descendants)
 */
public void addChildDoc(Document doc)
{
    // Root, which has no parent, never records child documents. Propagation stops at the first
    // ancestor that already holds the document.
    Folder parent = (Folder) getParent();
    if(parent != null && !childDocs.contains(doc))
    {
      childDocs.add(doc);
      parent.addChildDoc(doc);
    }
}

public void addDocs(Collection newDocs)
{
  docs.addAll(newDocs);
}

public void addChildDocs(Collection newDocs)
{
  childDocs.addAll(newDocs);
}

public String getLabel()
{
  return (String)getUserObject();
}


public String getLabelPath()
{
  // Joins the labels below root with colons, so root > News > Sport gives "News:Sport". Root
  // itself returns its own label.
  Object objTab[] = getUserObjectPath();

  StringBuffer path= new StringBuffer();
  for(int i = 1; i < objTab.length; ++i)
  {
    path.append((String)objTab[i]);
    path.append(":");
  }

  if(path.length() == 0)
    return (String)getUserObject();

  return path.substring(0,path.length()-1);
}


/**
removes doc from folder. If doc isn't inside then tries to remove it from family.
 */
public void removeDoc(Document selDoc)
{
  if(docs.remove(selDoc))
  {
        Folder parent = (Folder)getParent();
        if(parent != null)
          parent.removeChildDoc(selDoc);
  }
  else      
    removeChildDoc(selDoc);  
  
}

public void removeChildDoc(Document selDoc)
{
  // Clears the document from the childDocs of every ancestor as well as this folder.
  Folder parent = (Folder)getParent();
  if(parent != null)
  {
    parent.removeChildDoc(selDoc);
  }
  childDocs.remove(selDoc);
}


/** blind gets
**/

public Collection getDocs()
{
  return docs;
}

public Collection getChildDocs()
{
  return childDocs;
}


public int getNDocs()
{
   return docs.size();
}


}
