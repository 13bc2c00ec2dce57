package manager;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import javax.swing.JDialog;

import webstub.WebServer;

/**
 * A fresh app directory for each test, as `java -jar caterbook.jar` finds it beside the jar, and
 * the web stand-in on stubs/web as the JVM's HTTP proxy.
 */
public class AppDir {

  private static int webPort = -1;

  /**
   * Copies the shipped data files into a new directory and points java.class.path at a
   * caterbook.jar in it. With a key, caterpref names a browser (Mozilla) and that key, so no
   * dialog opens at start.
   */
  public static String create(String key) throws IOException {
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
    if (key != null) {
      try (PrintWriter pw = new PrintWriter(dir.resolve("caterpref").toFile())) {
        pw.print("#\nBROWSER=Mozilla\nBOOKMARKPATH=\nMINDELTA=1\nMAXDELTA=10\nLASTOPENED=\n"
            + "LASTMONITORED= \nTIMESTAMP=0\nKEY=" + key + "\n");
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

  /** Waits up to ten seconds for a dialog to show and returns it. */
  public static JDialog awaitDialog() throws InterruptedException {
    for (int i = 0; i < 100; i++) {
      for (Window w : Window.getWindows()) {
        if (w instanceof JDialog && w.isShowing()) {
          return (JDialog) w;
        }
      }
      Thread.sleep(100);
    }
    throw new AssertionError("no dialog showed");
  }
}
