// Stand-in for the host's library: a status holding messages of several severities.
package lorlara.tresos.lib2.api.log;

import java.util.Vector;

import lorlara.tresos.lib2.util.OperationStatus;

public class APIOperationStatus extends OperationStatus {
  private final Vector<APIOperationStatus> children = new Vector<>();
  private StackTraceElement[] stackTrace;

  protected APIOperationStatus(int severity, String message) {
    super(severity, message);
  }

  public static APIOperationStatus getOkStatus() {
    return new APIOperationStatus(OK, "");
  }

  public static APIOperationStatus createError(String message) {
    return new APIOperationStatus(ERROR, message);
  }

  public static APIOperationStatus createWarning(String message) {
    return new APIOperationStatus(WARNING, message);
  }

  public static APIOperationStatus createInfo(String message) {
    return new APIOperationStatus(INFO, message);
  }

  public void add(APIOperationStatus status) {
    children.add(status);
  }

  public boolean isOk() {
    return getErrors().isEmpty();
  }

  public boolean isAbsolutelyOk() {
    return severity == OK && children.stream().allMatch(APIOperationStatus::isAbsolutelyOk);
  }

  public Vector<APIOperationStatus> getErrors() {
    return collect(ERROR);
  }

  public Vector<APIOperationStatus> getWarnings() {
    return collect(WARNING);
  }

  public String getErrorMessage(boolean details) {
    final StringBuilder rc = new StringBuilder();
    for (APIOperationStatus error : getErrors()) {
      rc.append(rc.length() > 0 ? "\n" : "").append(error.getMessage(details));
    }
    return rc.toString();
  }

  public void setStackTrace(StackTraceElement[] stackTrace) {
    this.stackTrace = stackTrace;
  }

  private Vector<APIOperationStatus> collect(int wanted) {
    final Vector<APIOperationStatus> rc = new Vector<>();
    if (severity == wanted) {
      rc.add(this);
    }
    for (APIOperationStatus child : children) {
      rc.addAll(child.collect(wanted));
    }
    return rc;
  }
}
