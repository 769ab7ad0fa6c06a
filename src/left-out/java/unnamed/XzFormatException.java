package unnamed;

/** Thrown when input is not in the XZ format. */
public class XzFormatException extends XzException {
  /**
   * Carries a fixed message, with no cause or detail about the input.
   */
  public XzFormatException() {
    super("Input is not in the XZ format");
  }

  private static final long serialVersionUID = 3;
}
