package manager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import webstub.WebServer;

/**
 * A fresh app directory for each test, as `java -jar caterbook.jar` finds it beside the jar, the
 * web stand-in on stubs/web as the JVM's HTTP proxy, and answers to the program's dialogs.
 */
public class AppDir {

  private static final String[] PREFS = {"BROWSER=Mozilla", "BOOKMARKPATH=", "MINDELTA=1",
    "MAXDELTA=10", "LASTOPENED=", "LASTMONITORED= ", "TIMESTAMP=0", "KEY=key"};
  private static int webPort = -1;

  /**
   * Copies the shipped data files into a new directory and points java.class.path at a
   * caterbook.jar in it. Given no preferences, caterpref is the shipped one; otherwise it names
   * the Mozilla browser and a key, so that no dialog opens at start, and the given "NAME=value"
   * lines replace those of the same name.
   */
  public static String create(String... prefs) throws IOException {
    Path dir = Files.createTempDirectory(Files.createDirectories(Paths.get("target/apps")), "app");
    try (Stream<Path> files = Files.walk(Paths.get("src/main/app"))) {
      for (Path p : (Iterable<Path>) files::iterator) {
        Path to = dir.resolve(Paths.get("src/main/app").relativize(p).toString());
        if (!Files.isDirectory(p)) {
          Files.createDirectories(to.getParent());
          Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
    if (prefs.length > 0) {
      try (PrintWriter pw = new PrintWriter(dir.resolve("caterpref").toFile())) {
        pw.println("#");
        for (String line : PREFS) {
          for (String p : prefs) {
            if (p.startsWith(line.substring(0, line.indexOf('=') + 1))) {
              line = p;
            }
          }
          pw.println(line);
        }
      }
    }
    String appDir = dir.toAbsolutePath() + File.separator;
    System.setProperty("java.class.path", appDir + "caterbook.jar");
    startWeb();
    return appDir;
  }

  static synchronized void startWeb() throws IOException {
    if (webPort == -1) {
      webPort = WebServer.start(new File("stubs/web"), 0).getLocalPort();
      System.setProperty("http.proxyHost", "localhost");
      System.setProperty("http.proxyPort", String.valueOf(webPort));
      System.setProperty("google.search.index", "stubs/web/index.tsv");
    }
  }

  /** A test's steps, which may throw. */
  public interface Job {
    void run() throws Exception;
  }

  /** Runs the job with src/test/resources/web served as the web in place of stubs/web. */
  public static void withTestWeb(Job job) throws Exception {
    ServerSocket web = WebServer.start(new File("src/test/resources/web"), 0);
    startWeb();
    String proxyPort = System.getProperty("http.proxyPort");
    System.setProperty("http.proxyPort", String.valueOf(web.getLocalPort()));
    try {
      job.run();
    } finally {
      System.setProperty("http.proxyPort", proxyPort);
      web.close();
    }
  }

  /**
   * Waits up to twenty seconds for a dialog with this title to show and returns it, a moment after
   * it shows: a modal dialog hidden before its show() enters its event loop never returns.
   */
  public static JDialog awaitDialog(String title) throws InterruptedException {
    for (int i = 0; i < 200; i++) {
      for (Window w : Window.getWindows()) {
        if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
          Thread.sleep(300);
          return (JDialog) w;
        }
      }
      Thread.sleep(100);
    }
    throw new AssertionError("no dialog " + title);
  }

  /** Answers the option dialog with this title and returns its message. */
  public static String answer(String title, int option) throws InterruptedException {
    JOptionPane pane = (JOptionPane) find(awaitDialog(title), JOptionPane.class, null);
    pane.setValue(option);
    return pane.getMessage().toString();
  }

  /** Runs the job in a thread of its own, for a job that waits on a modal dialog. */
  public static Thread inThread(Runnable job) {
    Thread t = new Thread(job);
    t.start();
    return t;
  }

  /** The first component of this type, and with this text for a button, in the container. */
  public static Component find(Container c, Class type, String text) {
    for (Component child : c.getComponents()) {
      if (type.isInstance(child)
          && (text == null || text.equals(((AbstractButton) child).getText()))) {
        return child;
      }
      if (child instanceof Container) {
        Component found = find((Container) child, type, text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
