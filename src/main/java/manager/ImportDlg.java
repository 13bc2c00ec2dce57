/*
 * Non-modal progress dialog for bookmark categorization. The caller sets the total with setNBooks
 * and calls nextBookmark once per bookmark; the dialog closes itself and reports success to its
 * BookMan when the count is reached, or reports failure when Cancel is pressed.
 */
package manager;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class ImportDlg extends JDialog implements ActionListener
{
  private BookMan bookMan;
  private JProgressBar bar;
  private JLabel percLabel;
  private JLabel announcedBook;

  public ImportDlg(BookMan owner)
  {
    super(owner,"Import of the bookmarks", false);
    bookMan = owner;
    JLabel msLabel = new JLabel("<html><p>The bookmarks are now being categorized."+
      "<p>It can take a really long time, so don't worry."+
      "<p>Please, don't cancel the categorization proces "+
      "<p>unless it is absolutely necessary.<html>");
    JButton cancelButton = new JButton("Cancel");
    JLabel msLabel2 = new JLabel("The bookmark being now categorized:");
    // The bar starts at its minimum of 1, so the first nextBookmark shows 0 %.
    bar = new JProgressBar(1,100);

    cancelButton.addActionListener(this);
    percLabel = new JLabel("0 % bookmarks categorized.");
    announcedBook = new JLabel("              ");
    Container content = getContentPane();
    Box newBox = Box.createVerticalBox();
    content.add(newBox);
    newBox.add(msLabel);
    newBox.add(bar);
    newBox.add(percLabel);
    newBox.add(msLabel2);
    newBox.add(announcedBook);
    newBox.add(cancelButton);
    newBox.add(Box.createVerticalGlue());
    this.setLocation(150,150);
    pack();
  }

  //cancel button
  public void actionPerformed(ActionEvent event)
  {
    // Cancel closes the dialog and reports the import as not completed.
    dispose();
    bookMan.finishBookmarkImport(false);
  }


  public void setNBooks(int nBooks)
  {
    // If progress already equals the new total, the import is finished at once.
    if(bar.getValue() == nBooks)
    {
      dispose();
      bookMan.finishBookmarkImport(true);
      return;
    }
    bar.setMaximum(nBooks);
  }
  
  //when we've got a next bookmark
  public void nextBookmark()
  {
    int currVal = bar.getValue();
    // The percentage is computed before the increment; with 3 bookmarks the calls show 0, 50 and
    // 100 %, and the third call finishes the import.
    percLabel.setText(""+(int)(100*bar.getPercentComplete())+" % bookmarks categorized.");
    if(currVal == bar.getMaximum())
    {
      dispose();
      bookMan.finishBookmarkImport(true);
      return;
    }
    bar.setValue(currVal+1);
  }
  
  public void announceBookmark(String title)
  {
    announcedBook.setText(title);
  }
  

}
