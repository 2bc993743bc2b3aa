// Stand-in for the host's library: an exception carrying an error status.
package lorlara.tresos.lib2.api.log;

public class APIException extends Exception {
  private static final long serialVersionUID = 1L;

  public APIException(APIOperationStatus status) {
    super(status.getErrorMessage(true));
  }
}
