/*
 * ByteArray of key bytes built from raw bytes, a hex string, a single byte, or a byte placed in
 * front of an array; both argument orders put that byte first.
 */
package com.oblevex.justinmobile.obscured;

public class KeyBytes extends ByteArray {
  public KeyBytes(byte[] bytes) {
    super(bytes);
  }

  public KeyBytes(String hex) {
    this(HexUtils.hexToBytes(hex));
  }

  public KeyBytes(byte[] bytes, byte element) {
    this(element, bytes);
  }

  public KeyBytes(byte element, byte[] bytes) {
    super(ByteUtils.concat(element, bytes));
  }

  public KeyBytes() {
  }

  public KeyBytes(byte element) {
    super(new byte[] {
        element
    });
  }
}
