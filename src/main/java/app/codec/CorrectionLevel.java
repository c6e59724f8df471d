package app.codec;

public enum CorrectionLevel {

  /**
   * Bit values differ from declaration order, so ordinal() never equals getBits().
   */
  L(0x01),
  M(0x00),
  Q(0x03),
  H(0x02);

  private final int bits;

  static {
    // Levels ordered by their bit value; not used further.
    CorrectionLevel[] levelsByBits = {M, L, H, Q};
  }

  CorrectionLevel(int bits) {
    this.bits = bits;
  }

  public int getBits() {
    return bits;
  }

}
