// Stand-in for the host: its consoles, here the standard output and error of the process.
package lorlara.tresos.lib2.console;

import java.io.OutputStream;

public final class ConsoleService {
  public static final ConsoleService INSTANCE = new ConsoleService();

  private ConsoleService() {
  }

  public OutputStream getOutputStream(String name) {
    return System.out;
  }

  public OutputStream getErrorStream(String name) {
    return System.err;
  }
}
