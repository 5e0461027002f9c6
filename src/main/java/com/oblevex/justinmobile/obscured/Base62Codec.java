/*
 * Encodes bytes as base-62 text and back, using BitStream as the bit cursor. encode writes one
 * symbol per 6-bit group, but cuts groups that start with 11110 or 11111 to 5 bits so every index
 * stays below 62. decode rebuilds those bits and returns whole bytes, or an empty array on empty
 * or invalid input.
 */
package com.oblevex.justinmobile.obscured;

import com.google.common.primitives.UnsignedInteger;

public class Base62Codec
{
  private static String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

  public static String encode(byte[] data)
  {
    StringBuffer encoded = new StringBuffer();

    BitStream stream = new BitStream(data);
    UnsignedInteger[] chunk = new UnsignedInteger[1];

    int numberOfChunkBits = 6;
    int remainder = numberOfChunkBits;
    do
    {
      chunk[0] = UnsignedInteger.fromIntBits(0);
      remainder = stream.read(chunk, 0, numberOfChunkBits);

      if (remainder == numberOfChunkBits)
      {
        // The chunk fills the top six bits of a byte, so >> 3 keeps five of them. 11110 and 11111
        // become symbols 60 and 61, and the seek makes the sixth bit be read again; for example,
        // 111101 emits index 60 and the next read starts at its final 1.
        if (UnsignedInteger.fromIntBits(chunk[0].intValue() >> 3).byteValue() == 31)
        {
          encoded.append(alphabet.charAt(61));
          stream.seek(-1, BitStream.SeekOrigin.CUR);
        }
        else if (UnsignedInteger.fromIntBits(chunk[0].intValue() >> 3).byteValue() == 30)
        {
          encoded.append(alphabet.charAt(60));
          stream.seek(-1, BitStream.SeekOrigin.CUR);
        }
        else
        {
          int index = UnsignedInteger.fromIntBits(chunk[0].intValue() >> 2).intValue();
          encoded.append(alphabet.charAt(index));
        }
      }
    } while (remainder == numberOfChunkBits);
    if (remainder != 0)
    {
      // The r leftover bits sit at the top of the byte, and shifting right by 8 - r gives their
      // value; for example, r = 2 with bits 10 gives index 2.
      int index = UnsignedInteger.fromIntBits(chunk[0].intValue() >> UnsignedInteger.fromIntBits(8 - remainder).byteValue()).intValue();
      encoded.append(alphabet.charAt(index));
    }
    return encoded.toString();
  }

  public static byte[] decode(String token)
  {
    // Six bits per symbol, rounded down to whole bytes: 4 characters give 3 bytes.
    BitStream stream = new BitStream(new byte[token.length() * 6 / 8]);

    int i;
    if (token.length() >= 1)
    {
      for (i = 0; i < token.length(); ++i)
      {
        if (!alphabet.contains(token.subSequence(i, i + 1)))
        {
          return new byte[0];
        }
      }
      for (i = 0; i < token.length(); ++i)
      {
        char c = token.charAt(i);

        int index = alphabet.indexOf(c);
        if (index == -1)
        {
          return new byte[0];
        }
        if (i == token.length() - 1)
        {
          // The last symbol only completes the current byte. At position 18, two bits are already
          // in it, so the index must fit in six bits and is shifted left by two into the top bits.
          int relevantBitsWritten = stream.position() % 8;
          if (relevantBitsWritten == 0)
          {
            return new byte[0];
          }
          int bitsMissing = 8 - relevantBitsWritten;
          if (index >> bitsMissing > 0)
          {
            return new byte[0];
          }
          byte lastValue = (byte) (index << relevantBitsWritten);
          stream.write(new byte[]{lastValue}, 0, bitsMissing);
        }
        else
        {
          if (index == 60)
          {
            stream.write(new byte[]{-16}, 0, 5);
          }
          else
          {
            if (index == 61)
            {
              stream.write(new byte[]{-8}, 0, 5);
            }
            else
            {
              byte value = (byte) index;

              // Offset 2 skips the top two bits of the index byte, so only its low six bits are
              // written.
              stream.write(new byte[]{value}, 2, 6);
            }
          }
        }
      }
      int numBytes = stream.position() / 8;
      byte[] result = new byte[numBytes];

      UnsignedInteger[] bytes = new UnsignedInteger[numBytes];
      for (int j = 0; j < numBytes; ++j)
        bytes[j] = UnsignedInteger.fromIntBits(0);
      stream.seek(0, BitStream.SeekOrigin.SET);
      stream.read(bytes, 0, numBytes * 8);
      for (int j = 0; j < numBytes; ++j)
        result[j] = bytes[j].byteValue();
      return result;
    }
    return new byte[0];
  }
}
