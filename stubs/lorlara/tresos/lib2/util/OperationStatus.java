// Stand-in for the host's library: a message with its severity.
package lorlara.tresos.lib2.util;

public class OperationStatus {
  public static final int OK = 0;
  public static final int INFO = 1;
  public static final int WARNING = 2;
  public static final int ERROR = 3;

  protected final int severity;
  protected final String message;

  protected OperationStatus(int severity, String message) {
    this.severity = severity;
    this.message = message;
  }

  public int getSeverity() {
    return severity;
  }

  public String getMessage(boolean details) {
    return message;
  }
}
