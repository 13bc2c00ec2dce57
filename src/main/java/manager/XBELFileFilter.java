package manager;

/**
 * File chooser filter for the XBEL bookmark files the manager writes: folders and *.xml files.
 */
public class XBELFileFilter extends BookmarkFileFilter {

    public XBELFileFilter() {
        super(Preferences.KONQUEROR);
        desc = "XBEL bookmark files (*.xml)";
    }
}
